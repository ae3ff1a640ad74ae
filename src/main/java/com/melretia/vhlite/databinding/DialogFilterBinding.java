/*
 * Exposes the views of the dialog_filter layout as typed final fields, and offers static inflate
 * and bind factories for that layout. The overloads without a component take DataBindingUtil's
 * default component and delegate. Those overloads give R.layout.dialog_filter to ViewDataBinding,
 * which returns the concrete binding. The fields cover checkboxes, radio groups with their
 * buttons, date buttons, an EditText, ConstraintLayout guidelines and a Group, and three plain
 * View references. The protected constructor assigns them once from views the subclass finds in
 * the layout.
 */
package com.melretia.vhlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.R;

/**
 * Not created directly: callers get an instance from inflate or bind.
 */
public abstract class DialogFilterBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox advanceFilterCheckbox;

  @NonNull
  public final TextView advanceFilterLabel;

  @NonNull
  public final RadioButton allUserButton;

  @NonNull
  public final Button applyFilterButton;

  @NonNull
  public final ImageView arrowRightImageview;

  @NonNull
  public final RadioGroup ascDescRadioGroup;

  @NonNull
  public final RadioButton ascRadioButton;

  @NonNull
  public final RadioButton currentUserButton;

  @NonNull
  public final TextView dateFilterLabel;

  @NonNull
  public final RadioButton descRadioButton;

  @NonNull
  public final TextView downloadStartTimeTextview;

  @NonNull
  public final Button endDateButton;

  @NonNull
  public final Group group;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final EditText macAndSerialEdittext;

  @NonNull
  public final RadioButton macRadioButton;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final RadioGroup selectSerialMacRadioGroup;

  @NonNull
  public final RadioButton serialRadioButton;

  @NonNull
  public final TextView smartDeviceLabel;

  @NonNull
  public final Button startDateButton;

  @NonNull
  public final CheckBox sellaviaCheckbox;

  @NonNull
  public final TextView titleTextview;

  @NonNull
  public final TextView toLabel;

  @NonNull
  public final TextView userLabel;

  @NonNull
  public final RadioGroup userRadioGroup;

  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final CheckBox wellingtonCheckbox;

  /**
   * Assigns each view argument to the matching field in the order listed. Many arguments share a
   * type, such as TextView, RadioButton, Button, CheckBox, Guideline or View, so passing them in
   * the wrong order would still compile but bind the wrong views.
   */
  protected DialogFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox advanceFilterCheckbox, TextView advanceFilterLabel, RadioButton allUserButton,
      Button applyFilterButton, ImageView arrowRightImageview, RadioGroup ascDescRadioGroup,
      RadioButton ascRadioButton, RadioButton currentUserButton, TextView dateFilterLabel,
      RadioButton descRadioButton, TextView downloadStartTimeTextview, Button endDateButton,
      Group group, Guideline guideline, Guideline guideline2, Guideline guideline3,
      EditText macAndSerialEdittext, RadioButton macRadioButton, Button resetButton,
      RadioGroup selectSerialMacRadioGroup, RadioButton serialRadioButton,
      TextView smartDeviceLabel, Button startDateButton, CheckBox sellaviaCheckbox,
      TextView titleTextview, TextView toLabel, TextView userLabel, RadioGroup userRadioGroup,
      View view, View view2, View view3, CheckBox wellingtonCheckbox) {
    // The subclass passes 0 local fields, so the base class tracks no observable properties for
    // this layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.advanceFilterCheckbox = advanceFilterCheckbox;
    this.advanceFilterLabel = advanceFilterLabel;
    this.allUserButton = allUserButton;
    this.applyFilterButton = applyFilterButton;
    this.arrowRightImageview = arrowRightImageview;
    this.ascDescRadioGroup = ascDescRadioGroup;
    this.ascRadioButton = ascRadioButton;
    this.currentUserButton = currentUserButton;
    this.dateFilterLabel = dateFilterLabel;
    this.descRadioButton = descRadioButton;
    this.downloadStartTimeTextview = downloadStartTimeTextview;
    this.endDateButton = endDateButton;
    this.group = group;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.macAndSerialEdittext = macAndSerialEdittext;
    this.macRadioButton = macRadioButton;
    this.resetButton = resetButton;
    this.selectSerialMacRadioGroup = selectSerialMacRadioGroup;
    this.serialRadioButton = serialRadioButton;
    this.smartDeviceLabel = smartDeviceLabel;
    this.startDateButton = startDateButton;
    this.sellaviaCheckbox = sellaviaCheckbox;
    this.titleTextview = titleTextview;
    this.toLabel = toLabel;
    this.userLabel = userLabel;
    this.userRadioGroup = userRadioGroup;
    this.view = view;
    this.view2 = view2;
    this.view3 = view3;
    this.wellingtonCheckbox = wellingtonCheckbox;
  }

  /**
   * Delegates with the default component. When attachToRoot is true the inflated layout becomes a
   * child of root. Otherwise root, which may be null, only influences the layout parameters.
   */
  @NonNull
  public static DialogFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_filter, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // R.layout.dialog_filter decides the layout that is inflated and the concrete binding class
    // that is returned.
    return ViewDataBinding.<DialogFilterBinding>inflateInternal(inflater, R.layout.dialog_filter, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, suited to code that attaches the root view itself, such as setting
   * it as a dialog's content.
   */
  @NonNull
  public static DialogFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_filter, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false for attachToRoot, so the root view gets no parent layout parameters.
    return ViewDataBinding.<DialogFilterBinding>inflateInternal(inflater, R.layout.dialog_filter, null, false, component);
  }

  /**
   * Binds a view that was already inflated from dialog_filter, using the default component.
   */
  public static DialogFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DialogFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the dialog_filter layout id so the view is mapped against that layout's ids. The cast
    // narrows the inherited return type.
    return (DialogFilterBinding)bind(component, view, R.layout.dialog_filter);
  }
}
