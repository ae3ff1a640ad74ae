package com.torneren.permissionutil;

import com.torneren.permissionutil.model.PermissionModel;

import java.util.Map;

/**
 * A screen that asks for permissions through {@link CheckPermission}: it lists them and is told
 * when they are granted, or that the user refused a required one.
 */
public interface CPCallback {

    /**
     * Called once every required permission is granted.
     */
    void isGranted();

    /**
     * The permissions to ask for, keyed by manifest name. A model with an empty name is asked for
     * along with the others but does not hold the screen back when refused.
     */
    Map<String, PermissionModel> getPermissionModelList();

    /**
     * Called when the user refuses a required permission and chooses to leave.
     */
    void onStopApp();
}
