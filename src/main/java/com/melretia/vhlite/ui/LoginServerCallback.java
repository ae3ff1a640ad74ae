/*
 * Serves two unrelated callbacks from one class by storing either a Login screen or a side sheet
 * behaviour in target. The constructor used decides which callback may fire. perform casts target
 * to SideSheetBehavior and sets the action as its state, while getServerList casts target to Login
 * and forwards the list.
 */
package com.melretia.vhlite.ui;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.zendeto.androidlelibrary.config.ServerConfig;

import java.util.List;

public final class LoginServerCallback implements ServerConfig.ServerListCallBack, AccessibilityViewCommand {
    public final int action;
    public final Object target;

    public LoginServerCallback(int action, Login login) {
        this.action = action;
        this.target = login;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        sideSheetBehavior.setState(this.action);
        // Returning true reports the accessibility command as handled.
        return true;
    }

    @Override
    public void getServerList(List list) {
        Login login = (Login) this.target;
        Login.onServerListReceived(this.action, login, list);
    }

    public LoginServerCallback(SideSheetBehavior sideSheetBehavior, int action) {
        this.target = sideSheetBehavior;
        this.action = action;
    }
}
