/*
 * Base binding for a filter layout that exposes 31 view references as public final fields. Its
 * constructor only stores what it is given, so the subclass that maps the layout decides which
 * view lands in each field.
 */
package com.melretia.vhlite.databinding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract, so a concrete subclass must supply the views and the binding cycle: executeBindings,
 * hasPendingBindings, invalidateAll, setVariable and onFieldChange.
 */
public abstract class FilterLayoutBinding extends ViewDataBinding {

    public final Group filterGroup;
    public final AppCompatButton filterButton;
    /**
     * The numbered names carry no meaning in this class. Which view each field holds is fixed only
     * by its argument position in the constructor call.
     */
    public final AppCompatCheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    public final AppCompatEditText editText;
    public final AppCompatRadioButton radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7, radioButton8;
    public final RadioGroup radioGroup1, radioGroup2, radioGroup3, radioGroup4;
    public final AppCompatTextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11;

    public FilterLayoutBinding(DataBindingComponent bindingComponent, View root,
                                  final Group filterGroup, final AppCompatButton filterButton, final AppCompatCheckBox checkBox1, final AppCompatCheckBox checkBox2, final AppCompatCheckBox checkBox3, final AppCompatCheckBox checkBox4, final AppCompatCheckBox checkBox5, final AppCompatEditText editText, final AppCompatRadioButton radioButton1, final AppCompatRadioButton radioButton2, final AppCompatRadioButton radioButton3, final AppCompatRadioButton radioButton4, final AppCompatRadioButton radioButton5, final AppCompatRadioButton radioButton6, final AppCompatRadioButton radioButton7, final AppCompatRadioButton radioButton8, final RadioGroup radioGroup1, final RadioGroup radioGroup2, final RadioGroup radioGroup3, final RadioGroup radioGroup4, final AppCompatTextView textView1, final AppCompatTextView textView2, final AppCompatTextView textView3, final AppCompatTextView textView4, final AppCompatTextView textView5, final AppCompatTextView textView6, final AppCompatTextView textView7, final AppCompatTextView textView8, final AppCompatTextView textView9, final AppCompatTextView textView10, final AppCompatTextView textView11
    ) {
        // A local field count of 0 means the base class tracks no observable fields for this
        // layout.
        super(bindingComponent, root, 0
        );
        // Fields are assigned straight from the arguments with no null checks, so a null argument
        // leaves its field null for the life of the binding.
        this.filterGroup = filterGroup;
        this.filterButton = filterButton;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.editText = editText;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.radioButton3 = radioButton3;
        this.radioButton4 = radioButton4;
        this.radioButton5 = radioButton5;
        this.radioButton6 = radioButton6;
        this.radioButton7 = radioButton7;
        this.radioButton8 = radioButton8;
        this.radioGroup1 = radioGroup1;
        this.radioGroup2 = radioGroup2;
        this.radioGroup3 = radioGroup3;
        this.radioGroup4 = radioGroup4;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.textView9 = textView9;
        this.textView10 = textView10;
        this.textView11 = textView11;
    }


}
