/*
 * Base binding for a history list layout. It exposes an image button, a recycler view, a status
 * text view and a total-items text view as public final fields, and stores the constructor
 * arguments unchanged with a local field count of 0.
 */
package com.melretia.vhlite.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class HistoryLayoutBinding extends ViewDataBinding {

    public final androidx.appcompat.widget.AppCompatImageButton historyButton;
    public final RecyclerView historyRecyclerView;
    public final TextView statusText;
    public final androidx.appcompat.widget.AppCompatTextView totalItemsText;

    public HistoryLayoutBinding(DataBindingComponent bindingComponent, View root,
                                   final AppCompatImageButton historyButton, final RecyclerView historyRecyclerView, final TextView statusText, final AppCompatTextView totalItemsText
    ) {
        super(bindingComponent, root, 0
        );
        // Stored without null checks; the subclass decides which view reaches each field.
        this.historyButton = historyButton;
        this.historyRecyclerView = historyRecyclerView;
        this.statusText = statusText;
        this.totalItemsText = totalItemsText;
    }


}
