/*
 * Resolves Android data-binding requests for the app's sixteen layouts. getDataBinder finds the
 * layout id's position in LAYOUT_IDS, checks the root view's tag against the name at the same
 * position in LAYOUT_NAMES, and builds that layout's binding class. getLayoutId goes the other
 * way, from a tag to a layout id, and convertBrIdToString names binding variable ids. The two
 * layout arrays and the switch in getDataBinder are parallel, so adding, removing or reordering an
 * entry in one means changing all three.
 */
package com.melretia.vhlite;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.databinding.ActivityAssetTypeSelectionBindingImpl;
import com.melretia.vhlite.databinding.ActivityConfigBindingImpl;
import com.melretia.vhlite.databinding.ActivityForgotPassword1BindingImpl;
import com.melretia.vhlite.databinding.ActivityHistoryBindingImpl;
import com.melretia.vhlite.databinding.ActivityHomeBindingImpl;
import com.melretia.vhlite.databinding.ActivityLoginBindingImpl;
import com.melretia.vhlite.databinding.ActivitySplashBindingImpl;
import com.melretia.vhlite.databinding.AdvanceSettingLayoutBindingImpl;
import com.melretia.vhlite.databinding.DialogAssetDetailsBindingImpl;
import com.melretia.vhlite.databinding.FilterLayoutBindingImpl;
import com.melretia.vhlite.databinding.FragmentHomeBindingImpl;
import com.melretia.vhlite.databinding.FragmentSettingsBindingImpl;
import com.melretia.vhlite.databinding.HistoryLayoutBindingImpl;
import com.melretia.vhlite.databinding.ItemHistoryBindingImpl;
import com.melretia.vhlite.databinding.ScanItemBindingImpl;
import com.melretia.vhlite.databinding.ToolbarBindingImpl;

/**
 * Maps each data-binding layout to its binding class. A layout's root view carries the tag
 * "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Position i here and in LAYOUT_IDS describe the same layout; the name builds the expected
     * root tag, so position 1 expects "layout/activity_config_0".
     */
    private static final String[] LAYOUT_NAMES = {"activity_asset_type_selection", "activity_config",
            "activity_forgot_password_1", "activity_history", "activity_home", "activity_login",
            "activity_splash", "advance_setting_layout", "dialog_asset_details", "filter_layout",
            "fragment_home", "fragment_settings", "history_layout", "item_history", "scan_item", "toolbar"};
    private static final int[] LAYOUT_IDS = {R.layout.activity_asset_type_selection, R.layout.activity_config,
            R.layout.activity_forgot_password_1, R.layout.activity_history, R.layout.activity_home,
            R.layout.activity_login, R.layout.activity_splash, R.layout.advance_setting_layout,
            R.layout.dialog_asset_details, R.layout.filter_layout, R.layout.fragment_home,
            R.layout.fragment_settings, R.layout.history_layout, R.layout.item_history, R.layout.scan_item,
            R.layout.toolbar};
    /**
     * Indexed by binding variable id: 0 gives "_all", 1 "logHistory" and 2 "showCooler".
     */
    private static final String[] BR_NAMES = {"_all", "logHistory", "showCooler"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Linear search over at most 16 entries; an id not in the table leaves index equal to
        // LAYOUT_IDS.length.
        int index = 0;
        while (index < LAYOUT_IDS.length && LAYOUT_IDS[index] != layoutId) {
            index++;
        }
        // Not one of this mapper's layouts, so returning null tells the caller this mapper has no
        // binding for it.
        if (index == LAYOUT_IDS.length) {
            return null;
        }
        // The tag is checked only after the id matched, so an unknown layout returns null instead
        // of throwing.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // The tag must name the same layout as the id; for example, R.layout.toolbar with the tag
        // "layout/scan_item_0" throws here rather than binding the wrong class.
        if (!("layout/" + LAYOUT_NAMES[index] + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + LAYOUT_NAMES[index] + " is invalid. Received: " + tag);
        }
        // Cases follow the array order; default covers index 15 (toolbar), the only value left
        // once the search has found a match.
        switch (index) {
            case 0: return new ActivityAssetTypeSelectionBindingImpl(component, view);
            case 1: return new ActivityConfigBindingImpl(component, view);
            case 2: return new ActivityForgotPassword1BindingImpl(component, view);
            case 3: return new ActivityHistoryBindingImpl(component, view);
            case 4: return new ActivityHomeBindingImpl(component, view);
            case 5: return new ActivityLoginBindingImpl(component, view);
            case 6: return new ActivitySplashBindingImpl(component, view);
            case 7: return new AdvanceSettingLayoutBindingImpl(component, view);
            case 8: return new DialogAssetDetailsBindingImpl(component, view);
            case 9: return new FilterLayoutBindingImpl(component, view);
            case 10: return new FragmentHomeBindingImpl(component, view);
            case 11: return new FragmentSettingsBindingImpl(component, view);
            case 12: return new HistoryLayoutBindingImpl(component, view);
            case 13: return new ItemHistoryBindingImpl(component, view);
            case 14: return new ScanItemBindingImpl(component, view);
            default: return new ToolbarBindingImpl(component, view);
        }
    }

    /**
     * No layout of the app has a merge root, so none binds several views.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Compares the tag with each built name in order; a null tag matches none, since
        // String.equals(null) is false.
        for (int i = 0; i < LAYOUT_NAMES.length; i++) {
            if (("layout/" + LAYOUT_NAMES[i] + "_0").equals(tag)) {
                return LAYOUT_IDS[i];
            }
        }
        // 0 is returned for a tag that matches none of the sixteen names.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The bounds check turns a negative or too large id into null instead of an exception.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
