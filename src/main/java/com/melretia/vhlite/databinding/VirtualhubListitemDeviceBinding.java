package com.melretia.vhlite.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for a virtual hub device list item; it declares no members here.
 */
public final class VirtualhubListitemDeviceBinding implements ViewBinding {
}
