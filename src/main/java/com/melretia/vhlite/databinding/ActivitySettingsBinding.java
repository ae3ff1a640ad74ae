/*
 * Holds typed references to the views of the activity_settings layout, so callers can reach each
 * control without a findViewById lookup. It also supplies static factories that either inflate
 * that layout or attach to a view already inflated from it. The overloads without a component
 * fetch DataBindingUtil's default component and forward to the overloads that take one. Those
 * overloads pass R.layout.activity_settings to ViewDataBinding. A subclass fills every field once,
 * through the protected constructor, and the fields are final, so they never point at different
 * views afterwards.
 */
package com.melretia.vhlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.R;
import com.melretia.vhlite.common.customviews.CustomEditText;

/**
 * Abstract so that instances only come from inflate or bind, which return the concrete subclass
 * for this layout.
 */
public abstract class ActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClockInTime;

  @NonNull
  public final Button btnClockOutTime;

  @NonNull
  public final CheckBox byPassDozeMode;

  @NonNull
  public final CheckBox chkAutoStart;

  @NonNull
  public final CheckBox chkVHStopCounter;

  @NonNull
  public final CheckBox enableNotification;

  @NonNull
  public final RadioButton fastRadioButton;

  @NonNull
  public final RadioButton gpsBaseLocation;

  @NonNull
  public final LinearLayout llayRunOnlyInWorkingHours;

  @NonNull
  public final LinearLayout llayScanTime;

  @NonNull
  public final LinearLayout llayVHStopCounter;

  @NonNull
  public final Button logpathSaveButton;

  @NonNull
  public final RadioButton mediumRadioButton;

  @NonNull
  public final RadioButton networkBaseLocation;

  @NonNull
  public final CheckBox qaMode;

  @NonNull
  public final CheckBox runAsService;

  @NonNull
  public final CheckBox runForegroundMode;

  @NonNull
  public final CheckBox runOnlyInWorkingHours;

  @NonNull
  public final RadioGroup scanModeRadioGroup;

  @NonNull
  public final CustomEditText serviceFrequency;

  @NonNull
  public final Button settingApply;

  @NonNull
  public final Button settingCancel;

  @NonNull
  public final RadioButton slowRadioButton;

  @NonNull
  public final TextView txtScanTime;

  @NonNull
  public final TextView txtVHStopCounter;

  @NonNull
  public final CheckBox useNotificationSound;

  @NonNull
  public final CheckBox useNotificationVibration;

  @NonNull
  public final CheckBox wellingtonConnectionRetryEnable;

  /**
   * Stores each view argument in the field of the same name. Several parameters share a type, such
   * as Button, CheckBox or RadioButton, so a caller that passes views out of this order still
   * compiles but wires the wrong controls.
   */
  protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnClockInTime, Button btnClockOutTime, CheckBox byPassDozeMode,
      CheckBox chkAutoStart, CheckBox chkVHStopCounter, CheckBox enableNotification,
      RadioButton fastRadioButton, RadioButton gpsBaseLocation,
      LinearLayout llayRunOnlyInWorkingHours, LinearLayout llayScanTime,
      LinearLayout llayVHStopCounter, Button logpathSaveButton, RadioButton mediumRadioButton,
      RadioButton networkBaseLocation, CheckBox qaMode, CheckBox runAsService,
      CheckBox runForegroundMode, CheckBox runOnlyInWorkingHours, RadioGroup scanModeRadioGroup,
      CustomEditText serviceFrequency, Button settingApply, Button settingCancel,
      RadioButton slowRadioButton, TextView txtScanTime, TextView txtVHStopCounter,
      CheckBox useNotificationSound, CheckBox useNotificationVibration,
      CheckBox wellingtonConnectionRetryEnable) {
    // The subclass passes 0 here, so ViewDataBinding keeps no listeners for observable fields of
    // this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClockInTime = btnClockInTime;
    this.btnClockOutTime = btnClockOutTime;
    this.byPassDozeMode = byPassDozeMode;
    this.chkAutoStart = chkAutoStart;
    this.chkVHStopCounter = chkVHStopCounter;
    this.enableNotification = enableNotification;
    this.fastRadioButton = fastRadioButton;
    this.gpsBaseLocation = gpsBaseLocation;
    this.llayRunOnlyInWorkingHours = llayRunOnlyInWorkingHours;
    this.llayScanTime = llayScanTime;
    this.llayVHStopCounter = llayVHStopCounter;
    this.logpathSaveButton = logpathSaveButton;
    this.mediumRadioButton = mediumRadioButton;
    this.networkBaseLocation = networkBaseLocation;
    this.qaMode = qaMode;
    this.runAsService = runAsService;
    this.runForegroundMode = runForegroundMode;
    this.runOnlyInWorkingHours = runOnlyInWorkingHours;
    this.scanModeRadioGroup = scanModeRadioGroup;
    this.serviceFrequency = serviceFrequency;
    this.settingApply = settingApply;
    this.settingCancel = settingCancel;
    this.slowRadioButton = slowRadioButton;
    this.txtScanTime = txtScanTime;
    this.txtVHStopCounter = txtVHStopCounter;
    this.useNotificationSound = useNotificationSound;
    this.useNotificationVibration = useNotificationVibration;
    this.wellingtonConnectionRetryEnable = wellingtonConnectionRetryEnable;
  }

  /**
   * Uses the default component, so the result matches DataBindingUtil.inflate with the same
   * arguments. With attachToRoot true and a non-null root, the inflated layout is added to root.
   * With attachToRoot false, root only supplies layout parameters.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_settings, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id picks which concrete binding is built. The cast is carried by the generic type
    // argument rather than an explicit cast.
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must add getRoot() to a view hierarchy itself, for
   * example through Activity.setContentView.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_settings, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false for attachToRoot mean no parent layout parameters are applied to the
    // root view.
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, null, false, component);
  }

  /**
   * For a view already inflated from activity_settings: it binds with the default component
   * instead of inflating again.
   */
  public static ActivitySettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which layout's views to map. The result is cast because
    // the inherited bind returns the base binding type.
    return (ActivitySettingsBinding)bind(component, view, R.layout.activity_settings);
  }
}
