package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;
import com.melretia.vhlite.common.customviews.CustomEditText;

/**
 * Bindings
 */
public class ActivityConfigBindingImpl extends ActivityConfigBinding{

    /**
     * Slot numbers 1 to 4 for the layout views; the order must stay as it is.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.txtLabelRSSIRange, 1);
        viewIdMap.put(R.id.rssi_range, 2);
        viewIdMap.put(R.id.setting_apply_config, 3);
        viewIdMap.put(R.id.cancel_cancel, 4);
    }

    // dirty flag
    public long dirtyFlags;

    public ActivityConfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Button btnLogin, CustomEditText txtPassword, Button btnLogin1, TextView txtInputPassword) {
        super(bindingComponent, root, btnLogin, txtPassword, btnLogin1, txtInputPassword);
    }

    @Override
    public void a() {
        synchronized(this) {
            dirtyFlags = 0;
        }

    }

    @Override
    public boolean d() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void e() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        h();
    }
}
