package com.melretia.vhlite.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for a message list item; it holds only the root view.
 */
public final class MessageListItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private MessageListItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageListItemBinding bind(@NonNull View rootView) {
        return new MessageListItemBinding(rootView);
    }
}
