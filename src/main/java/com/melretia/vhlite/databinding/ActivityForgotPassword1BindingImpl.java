/*
 * Concrete binding for the forgot-password layout, which nests the toolbar layout's binding.
 * mapBindings fills thirteen slots from the root using both the include table and viewIdMap, and
 * the constructor keeps the toolbar, the button and the two fields. executeBindings,
 * hasPendingBindings and invalidateAll each forward to the toolbar binding, so the child is
 * rebound, checked and invalidated together with this one.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melretia.vhlite.R;

/**
 * Bindings
 */
public class ActivityForgotPassword1BindingImpl extends ActivityForgotPassword1Binding{

    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(13);
    public static final SparseIntArray viewIdMap;
    static {
        // Records that the view at index 0, the root, contains an include tagged toolbar, built
        // from R.layout.toolbar, whose binding goes into slot 1.
        includes.setIncludes(0,
                new String[] {"toolbar"},
                new int[] {1},
                new int[] {R.layout.toolbar});
        // Slots 2 to 12 hold the guidelines, logo, input layouts and other views, but only slots
        // 8, 11 and 12 are kept as fields.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.guidelineStart, 2);
        viewIdMap.put(R.id.guidelineEnd, 3);
        viewIdMap.put(R.id.guidelineHorizontal, 4);
        viewIdMap.put(R.id.guidelineHorizontal1, 5);
        viewIdMap.put(R.id.logo, 6);
        viewIdMap.put(R.id.txtInputUserName, 7);
        viewIdMap.put(R.id.txtUserName, 8);
        viewIdMap.put(R.id.txtOr, 9);
        viewIdMap.put(R.id.txtInputEmail, 10);
        viewIdMap.put(R.id.txtEmailAddress, 11);
        viewIdMap.put(R.id.btnLogin, 12);
    }
    // dirty flag
    public long dirtyFlags;

    public ActivityForgotPassword1BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, viewIdMap));
    }

    private ActivityForgotPassword1BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (ToolbarBinding) bindings[1], (AppCompatButton) bindings[12], (EditText) bindings[8], (EditText) bindings[11]);
        setRootTag(root);
        invalidateAll();
    }

    public ActivityForgotPassword1BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, ToolbarBinding toolbar, AppCompatButton btnLogin, EditText usernameInput, EditText emailInput) {
        super(bindingComponent, root, toolbar, btnLogin, usernameInput, emailInput);
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
        executeBindingsOn(toolbar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The binding counts as pending while the toolbar still has bindings to execute, even when
        // this binding's own flag is clear.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value marks the binding dirty, because hasPendingBindings only tests
            // for zero.
            dirtyFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
