/*
 * Gives the login screen direct references to its views in final fields, each set once by the
 * constructor. The screen can then read and change its views without looking them up. The class is
 * abstract, so a concrete subclass supplies the views.
 */
package com.melretia.vhlite.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.melretia.vhlite.common.customviews.CustomEditText;

/**
 * Bindings
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatButton btnLogin;
    @NonNull
    public final AppCompatTextView appCompatTextView;
    @NonNull
    public final AppCompatTextView txtLoginLabel;
    @NonNull
    public final AppCompatTextView txtLoginSubLabel;
    @NonNull
    public final TextInputLayout txtInputUserName;
    @NonNull
    public final TextInputLayout txtInputPassword;
    @NonNull
    public final AppCompatTextView txtServerSelect;
    @NonNull
    public final AppCompatTextView txtLocationRadius;
    @NonNull
    public final AppCompatTextView txtHubMacAddress;
    @NonNull
    public final AppCompatTextView txtResetPassword;
    /**
     * txtUserName and txtPassword are CustomEditText, the app's own edit text class, not AppCompat
     * widgets like the fields around them.
     */
    @NonNull
    public final CustomEditText txtUserName;
    @NonNull
    public final AppCompatTextView txtChangeLanguageLabel;
    @NonNull
    public final AppCompatTextView txtChangeLanguage;
    @NonNull
    public final CustomEditText txtPassword;
    @NonNull
    public final AppCompatTextView txtVersion;
    @NonNull
    public final ImageView imgLogo;
    @NonNull
    public final AppCompatTextView txtLoginButtonHint;


    /**
     * Most parameters share the type AppCompatTextView. Swapping two of them still compiles but
     * binds each field to the wrong view, so callers must pass views in exactly this order.
     */
    public ActivityLoginBinding(DataBindingComponent bindingComponent, View root, AppCompatButton btnLogin, AppCompatTextView appCompatTextView, AppCompatTextView txtLoginLabel, AppCompatTextView txtLoginSubLabel, TextInputLayout txtInputUserName, TextInputLayout txtInputPassword, AppCompatTextView txtServerSelect, AppCompatTextView txtLocationRadius, AppCompatTextView txtHubMacAddress, AppCompatTextView txtResetPassword, CustomEditText txtUserName, AppCompatTextView txtChangeLanguageLabel, AppCompatTextView txtChangeLanguage, CustomEditText txtPassword, AppCompatTextView txtVersion, ImageView imgLogo, AppCompatTextView txtLoginButtonHint) {
        // No observed fields: nothing in this layout is watched for changes, so the base class
        // keeps no change listeners for it.
        super(bindingComponent, root, 0);
        this.btnLogin = btnLogin;
        this.appCompatTextView = appCompatTextView;
        this.txtLoginLabel = txtLoginLabel;
        this.txtLoginSubLabel = txtLoginSubLabel;
        this.txtInputUserName = txtInputUserName;
        this.txtInputPassword = txtInputPassword;
        this.txtServerSelect = txtServerSelect;
        this.txtLocationRadius = txtLocationRadius;
        this.txtHubMacAddress = txtHubMacAddress;
        this.txtResetPassword = txtResetPassword;
        this.txtUserName = txtUserName;
        this.txtChangeLanguageLabel = txtChangeLanguageLabel;
        this.txtChangeLanguage = txtChangeLanguage;
        this.txtPassword = txtPassword;
        this.txtVersion = txtVersion;
        this.imgLogo = imgLogo;
        this.txtLoginButtonHint = txtLoginButtonHint;
    }
}
