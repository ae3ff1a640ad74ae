/*
 * Caches one BluetoothManager and one BluetoothAdapter in static fields and wraps them in helpers
 * that check LE support, read the on/off state, and turn Bluetooth on or off, either directly or
 * by asking the user. Each helper that needs the adapter goes through getBluetoothAdapter, which
 * fills the manager cache on first use, so both caches are shared by every caller. onDestroy
 * clears both caches so the next lookup fetches them again.
 */
package com.zendeto.androidlelibrary.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class BluetoothUtils {

    /**
     * Request code passed to startActivityForResult; the activity's result callback receives this
     * same code for the enable prompt.
     */
    public static final int REQUEST_ENABLE_BT = 2001;

    /**
     * Shared caches, filled by the getters below and reset by onDestroy; volatile so that a read
     * outside the class lock sees the latest write.
     */
    public static volatile BluetoothManager bluetoothManager;
    public static volatile BluetoothAdapter bluetoothAdapter;


    /**
     * With forceCreate true the system service is fetched again on every call; otherwise it is
     * fetched only while the cache is null. A null from getSystemService is stored and returned,
     * and getBluetoothAdapter then falls back to the default adapter.
     */
    public static synchronized BluetoothManager getBluetoothManager(Context context, boolean forceCreate) {
        if (forceCreate) {
            bluetoothManager =
                    (BluetoothManager)
                            context.getSystemService(Context.BLUETOOTH_SERVICE);
        } else {
            if (bluetoothManager == null) {
                bluetoothManager =
                        (BluetoothManager)
                                context.getSystemService(Context.BLUETOOTH_SERVICE);
            }
        }
        return bluetoothManager;
    }

    /**
     * Shows the system enable dialog only when LE is supported and Bluetooth is off; any exception
     * is printed and swallowed, so the caller gets no sign of failure.
     */
    public static synchronized void askUserToEnableBluetoothIfNeeded(Activity activity) {
        try {
            if (isBluetoothLeSupported(activity.getApplicationContext()) &&
                    !isBluetoothOn(activity.getApplicationContext())) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the adapter's disable() result, or false when LE is unsupported, Bluetooth is
     * already off, there is no adapter, or an exception occurs.
     */
    public static synchronized boolean disableBluetoothIfNeeded(Context context) {
        try {
            if (isBluetoothLeSupported(context.getApplicationContext()) &&
                    (isBluetoothOn(context.getApplicationContext()))) {
                if (getBluetoothAdapter(context.getApplicationContext(), false) != null) {
                    return getBluetoothAdapter(context.getApplicationContext(), false).disable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static synchronized boolean enableBluetoothIfNeeded(Context context) {
        try {
            if (isBluetoothLeSupported(context.getApplicationContext()) &&
                    (!isBluetoothOn(context.getApplicationContext()))) {
                if (getBluetoothAdapter(context.getApplicationContext(), false) != null) {
                    // Without the BLUETOOTH_CONNECT grant the adapter is not touched and false is
                    // returned.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        return getBluetoothAdapter(context.getApplicationContext(), false).enable();
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With forceCreate true, both the manager and the adapter are refreshed on every call.
     * Otherwise a cached adapter is returned as is, and the lookup runs only while the adapter is
     * null.
     */
    public static synchronized BluetoothAdapter getBluetoothAdapter(Context context,
                                                             boolean forceCreate) {
        if (forceCreate) {
            bluetoothManager = BluetoothUtils.getBluetoothManager(context, forceCreate);
            if (bluetoothManager == null) {
                bluetoothAdapter =
                        BluetoothAdapter.getDefaultAdapter();
            } else {
                bluetoothAdapter =
                        bluetoothManager.getAdapter();
            }
        } else {
            if (bluetoothAdapter == null) {
                bluetoothManager = BluetoothUtils.getBluetoothManager(context, forceCreate);
                if (bluetoothManager == null) {
                    bluetoothAdapter =
                            BluetoothAdapter.getDefaultAdapter();
                } else {
                    bluetoothAdapter =
                            bluetoothManager.getAdapter();
                }
            }
        }

        return bluetoothAdapter;
    }

    public static synchronized boolean isBluetoothLeSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }


    /**
     * Reports false rather than failing when there is no adapter or isEnabled throws.
     */
    public static synchronized boolean isBluetoothOn(Context context) {
        try {
            if (getBluetoothAdapter(context, false) != null) {
                return getBluetoothAdapter(context, false).isEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears both caches without taking the class lock; the next getter call fetches them again
     * from the context it is passed.
     */
    public static void onDestroy() {
        try {
            bluetoothManager = null;
            bluetoothAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
