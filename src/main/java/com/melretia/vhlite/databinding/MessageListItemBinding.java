package com.melretia.vhlite.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for a message list item; it declares no members here.
 */
public final class MessageListItemBinding implements ViewBinding {
}
