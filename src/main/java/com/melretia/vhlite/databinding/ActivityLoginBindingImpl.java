/*
 * Concrete binding for the login layout, which has no variables or includes. mapBindings walks the
 * root and fills 21 slots, slot 0 for the root and slots 1 to 20 from viewIdMap. The private
 * constructor casts 17 of them into the base class fields, marks the binding dirty and requests a
 * rebind. executeBindings has nothing to apply, so it only clears dirtyFlags.
 */
package com.melretia.vhlite.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;

import com.melretia.vhlite.R;
import com.melretia.vhlite.common.customviews.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Bindings
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding{

    /**
     * Slots 1 to 3 hold the guidelines; mapBindings locates them, but no field keeps them.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.guidelineHorizontal, 1);
        viewIdMap.put(R.id.guidelineStart, 2);
        viewIdMap.put(R.id.guidelineEnd, 3);
        viewIdMap.put(R.id.imgLogo, 4);
        viewIdMap.put(R.id.appCompatTextView, 5);
        viewIdMap.put(R.id.txtLoginLabel, 6);
        viewIdMap.put(R.id.txtLoginSubLabel, 7);
        viewIdMap.put(R.id.txtServerSelect, 8);
        viewIdMap.put(R.id.txtLocationRadius, 9);
        viewIdMap.put(R.id.txtInputUserName, 10);
        viewIdMap.put(R.id.txtUserName, 11);
        viewIdMap.put(R.id.txtInputPassword, 12);
        viewIdMap.put(R.id.txtPassword, 13);
        viewIdMap.put(R.id.txtHubMacAddress, 14);
        viewIdMap.put(R.id.txtResetPassword, 15);
        viewIdMap.put(R.id.btnLogin, 16);
        viewIdMap.put(R.id.txtLoginButtonHint, 17);
        viewIdMap.put(R.id.txtChangeLanguageLabel, 18);
        viewIdMap.put(R.id.txtChangeLanguage, 19);
        viewIdMap.put(R.id.txtVersion, 20);
    }
    // dirty flag
    public long dirtyFlags;

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 21 is one more than the highest slot in viewIdMap, which leaves slot 0 for
        // the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, viewIdMap));
    }

    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: slot 16, the
        // login button, comes first, followed by slots 5, 6, 7, 10, 12 and so on. The user name
        // and password fields in slots 11 and 13 are CustomEditText instances, so they block
        // pasting and selection.
        this(bindingComponent, root, (AppCompatButton) bindings[16], (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[7], (TextInputLayout) bindings[10], (TextInputLayout) bindings[12], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[14], (AppCompatTextView) bindings[15], (CustomEditText) bindings[11], (AppCompatTextView) bindings[18], (AppCompatTextView) bindings[19], (CustomEditText) bindings[13], (AppCompatTextView) bindings[20], (ImageView) bindings[4], (AppCompatTextView) bindings[17]);
        setRootTag(root);
        invalidateAll();
    }

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, AppCompatButton btnLogin, AppCompatTextView appCompatTextView, AppCompatTextView txtLoginLabel, AppCompatTextView txtLoginSubLabel, TextInputLayout txtInputUserName, TextInputLayout txtInputPassword, AppCompatTextView txtServerSelect, AppCompatTextView txtLocationRadius, AppCompatTextView txtHubMacAddress, AppCompatTextView txtResetPassword, CustomEditText txtUserName, AppCompatTextView txtChangeLanguageLabel, AppCompatTextView txtChangeLanguage, CustomEditText txtPassword, AppCompatTextView txtVersion, ImageView imgLogo, AppCompatTextView txtLoginButtonHint) {
        super(bindingComponent, root, btnLogin, appCompatTextView, txtLoginLabel, txtLoginSubLabel, txtInputUserName, txtInputPassword, txtServerSelect, txtLocationRadius, txtHubMacAddress, txtResetPassword, txtUserName, txtChangeLanguageLabel, txtChangeLanguage, txtPassword, txtVersion, imgLogo, txtLoginButtonHint);
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }

    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending only through dirtyFlags, because there are no child bindings to check.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Setting a non-zero flag before requestRebind keeps hasPendingBindings true until
            // executeBindings runs.
            dirtyFlags = 0x1L;
        }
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
