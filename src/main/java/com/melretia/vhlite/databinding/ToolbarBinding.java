/*
 * Abstract holder that exposes a toolbar layout's title and subtitle text views and the Toolbar
 * itself as final fields. They are set once in the constructor, and ToolbarBindingImpl supplies
 * them.
 */
package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding extends ViewDataBinding {
    public final androidx.appcompat.widget.AppCompatTextView subTitle;
    public final androidx.appcompat.widget.AppCompatTextView title;
    public final androidx.appcompat.widget.Toolbar toolbar;

    public ToolbarBinding(DataBindingComponent bindingComponent, View root,
            androidx.appcompat.widget.AppCompatTextView subTitle,
            androidx.appcompat.widget.AppCompatTextView title,
            androidx.appcompat.widget.Toolbar toolbar) {
        // The 0 tells ViewDataBinding there are no observable local fields to track.
        super(bindingComponent, root, 0);
        this.subTitle = subTitle;
        this.title = title;
        this.toolbar = toolbar;
    }
}
