/*
 * Abstract binding for the forgot-password screen that exposes the included toolbar's own binding,
 * the submit button, and the username and email fields.
 */
package com.melretia.vhlite.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Bindings
 */
public abstract class ActivityForgotPassword1Binding extends ViewDataBinding {
    @NonNull
    public final ToolbarBinding toolbar;
    /**
     * The submit button (id btnLogin).
     */
    @NonNull
    public final AppCompatButton btnLogin;
    /**
     * The username field (id txtUserName).
     */
    @NonNull
    public final EditText usernameInput;
    /**
     * The email field (id txtEmailAddress).
     */
    @NonNull
    public final EditText emailInput;


    public ActivityForgotPassword1Binding(DataBindingComponent bindingComponent, View root, ToolbarBinding toolbar, AppCompatButton btnLogin, EditText usernameInput, EditText emailInput) {
        // Reserves one local field slot in ViewDataBinding, whereas the config and asset type
        // bindings pass 0.
        super(bindingComponent, root, 1);
        this.toolbar = toolbar;
        this.btnLogin = btnLogin;
        this.usernameInput = usernameInput;
        this.emailInput = emailInput;
    }
}
