/*
 * Keeps one BLE GATT client link to a controller, together with the state its GATT callback and
 * timer tasks share. connect posts the connection timeout before it opens the client, and
 * closeConnection cancels both tasks, closes the client and clears the receive state. The
 * characteristic helpers return false while there is no client, so they are harmless to call after
 * closeConnection.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;

/**
 * One GATT link to a controller: BrivotecGattCallback drives it and assembles the received frames
 * in buffer.
 */
public class BrivotecBluetoothLeService {
    /**
     * A connection attempt that has not found the services by then is abandoned.
     */
    public static final int CONNECTION_TIMEOUT_MILLIS = 10000;

    public BluetoothAdapter adapter;
    public BrivotecBLEListener listener;
    public BrivotecBLEStatusListener statusListener;
    public BrivotecBLEDevice device;
    /**
     * Main-looper handler, so the timeout and monitor tasks run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ConnectionTimeoutTask timeoutTask = new ConnectionTimeoutTask(this);
    public final ConnectionMonitorTask connectionMonitor = new ConnectionMonitorTask(this);
    public BluetoothGatt gatt;
    /**
     * Fixed-size receive buffer. bufferLength counts the valid bytes in it and is reset to 0 on
     * connect and close.
     */
    public final byte[] buffer = new byte[BrivotecBLEConstants.BRIVOTEC_BLE_BUFFER_SIZE];
    public int bufferLength = 0;
    public boolean servicesReady = false;

    public BrivotecBluetoothLeService() {
    }

    public void initialize(BluetoothAdapter adapter, BrivotecBLEListener listener, BrivotecBLEStatusListener statusListener) {
        this.adapter = adapter;
        this.listener = listener;
        this.statusListener = statusListener;
    }

    public boolean connect(BrivotecBLEDevice device) {
        this.device = device;
        // Drops any partial frame left over from an earlier link.
        bufferLength = 0;
        // Posted before connectGatt, so the timeout also covers the time spent in that call.
        handler.postDelayed(timeoutTask, CONNECTION_TIMEOUT_MILLIS);
        // autoConnect is false, so this is a direct connection attempt over the LE transport.
        gatt = device.device.connectGatt(statusListener.getContext(), false, new BrivotecGattCallback(this), BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            // No client was created, so the timeout is cancelled.
            handler.removeCallbacks(timeoutTask);
            return false;
        }
        return true;
    }

    public boolean discoverServices() {
        return gatt != null && gatt.discoverServices();
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void closeConnection() {
        servicesReady = false;
        // Both tasks are cancelled, so neither runs against a closed link.
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(connectionMonitor);
        if (gatt != null) {
            gatt.close();
            // Nulling the client makes every helper below return false until the next connect.
            gatt = null;
        }
        bufferLength = 0;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt != null && gatt.readCharacteristic(characteristic);
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Disabling writes the same {0, 0} value for notifications and indications.
        return writeConfig(characteristic, enabled, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    public boolean setCharacteristicInd(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return writeConfig(characteristic, enabled, enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    /**
     * Changes only the local routing, with no descriptor write to the device.
     */
    public boolean setLocalCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return gatt != null && gatt.setCharacteristicNotification(characteristic, enabled);
    }

    public boolean writeToCharacteristic(byte[] value, BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            return false;
        }
        // The value is stored in the characteristic object, and writeCharacteristic sends that
        // stored value.
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    public boolean setMTUForDevice(int mtu) {
        return gatt != null && gatt.requestMtu(mtu);
    }

    /**
     * Local routing plus the remote client characteristic configuration (0x2902) write.
     */
    private boolean writeConfig(BluetoothGattCharacteristic characteristic, boolean enabled, byte[] value) {
        // Local routing is changed first. If it fails, nothing is written to the device.
        if (gatt == null || !gatt.setCharacteristicNotification(characteristic, enabled)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BrivotecBLEConstants.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            // Without the descriptor, false is returned, but the local routing change made above
            // is kept.
            return false;
        }
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }
}
