/*
 * Runs the runtime-permission flow for one CPCallback screen. IsPermissionsGranted checks each key
 * of getPermissionModelList and requests the missing ones under PERMISSION_REQUEST_CODE, through
 * the fragment when one was given and otherwise through the activity. The screen must forward its
 * onRequestPermissionsResult and onActivityResult calls here. The first counts refusals on the
 * models, then either reports success or shows the refused dialog; the second runs the check again
 * when the settings screen returns. After onDestroy the callback is null, so every public entry
 * point returns without acting.
 */
package com.torneren.permissionutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torneren.permissionutil.model.PermissionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for the permissions of a {@link CPCallback} screen. When all are granted the screen's
 * isGranted() runs; when a required one is refused a dialog offers the app settings (checked
 * again on return) or leaving the screen (onStopApp()).
 */
public class CheckPermission {
    public static final int PERMISSION_REQUEST_CODE = 7001;
    public static final int SETTINGS_REQUEST_CODE = 7002;

    private final Activity activity;
    private final Fragment fragment;
    private CPCallback callback;
    private AlertDialog refusedDialog;

    public CheckPermission(Activity activity, Fragment fragment, CPCallback callback) {
        // The activity may be null only when a fragment is given; requireActivity throws if that
        // fragment is not attached.
        this.activity = activity != null ? activity : fragment.requireActivity();
        this.fragment = fragment;
        this.callback = callback;
    }

    /**
     * Calls isGranted() at once when nothing is missing; otherwise asks for what is missing.
     */
    public void IsPermissionsGranted() {
        if (callback == null) return;
        List<String> missing = new ArrayList<>();
        for (String permission : callback.getPermissionModelList().keySet()) {
            // Only the map's keys, the manifest names, are checked here; the models are not read.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.isGranted();
        } else if (fragment != null) {
            // A fragment request delivers its result to the fragment's onRequestPermissionsResult,
            // which must forward it here.
            fragment.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || callback == null) return;
        // Android delivers empty arrays when the request is interrupted; the flow then stops
        // without a callback.
        if (permissions.length == 0 || grantResults.length == 0) return;
        Map<String, PermissionModel> models = callback.getPermissionModelList();
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            PermissionModel model = models.get(permissions[i]);
            // Permissions not in the map are skipped, and granted ones leave their model
            // untouched.
            if (model != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                model.setDeniedCount(model.getDeniedCount() + 1);
                // Only required models are listed, once per name: two refused permissions sharing
                // the model name "Location" give one entry.
                if (model.isRequired() && !refused.contains(model.getName())) {
                    refused.add(model.getName());
                }
            }
        }
        // This is also reached when only non-required permissions were refused, so isGranted runs
        // even though some are denied.
        if (refused.isEmpty()) {
            callback.isGranted();
        } else {
            showRefusedDialog(refused);
        }
    }

    /**
     * On return from the app settings the permissions are checked again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the new check reads the current grant state directly.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            IsPermissionsGranted();
        }
    }

    public void onDestroy() {
        if (refusedDialog != null && refusedDialog.isShowing()) {
            refusedDialog.dismiss();
        }
        refusedDialog = null;
        // With the callback gone, later results and checks return at once.
        callback = null;
    }

    private void showRefusedDialog(List<String> refused) {
        // When the activity is finishing, no dialog appears and neither callback method is called.
        if (activity.isFinishing()) return;
        refusedDialog = new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage(TextUtils.join(", ", refused) + " permission is required to use this app. Please allow it in the app settings.")
                .setCancelable(false)
                .setPositiveButton("Settings", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                    // Started from the activity even in the fragment case, so the activity's
                    // onActivityResult must forward the result here.
                    activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                })
                .setNegativeButton("Exit", (dialog, which) -> {
                    // onDestroy may already have cleared the callback.
                    if (callback != null) callback.onStopApp();
                })
                .show();
    }
}
