/*
 * Checks that the app holds the location and Bluetooth runtime permissions it needs, and throws a
 * DordelixErrorException with SECURITY_ERROR when any one is missing. Callers get the shared
 * instance and call execute before work that relies on those permissions.
 */
package com.dordelix.usecase;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dordelix.sdk.exception.DordelixError;
import com.dordelix.sdk.exception.DordelixErrorException;

public class CheckPermissionsUseCase {

    private static CheckPermissionsUseCase sInstance;
    private Context mContext;

    /**
     * The first call fixes the instance, so any context passed on later calls is ignored.
     */
    public static CheckPermissionsUseCase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CheckPermissionsUseCase(context);
        }

        return sInstance;
    }

    private CheckPermissionsUseCase(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public void execute() throws DordelixErrorException {
        // From API 23 all four of these must be granted; from API 31 the scan and connect
        // permissions are also required, so such a device must pass both checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH)) {
            throw new DordelixErrorException(DordelixError.NexoErrorType.SECURITY_ERROR);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasPermissions(mContext,
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT")) {
            throw new DordelixErrorException(DordelixError.NexoErrorType.SECURITY_ERROR);
        }
    }

    /**
     * Returns false at the first denied permission; below API 23, or with no permissions given, it
     * returns true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }

        return true;
    }
}
