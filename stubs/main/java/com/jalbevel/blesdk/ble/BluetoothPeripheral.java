/*
 * Stand-in for the renamed outside BLE library (com.jalbevel.blesdk.ble), which no registry serves:
 * only the members HistoryManager, HistoryDownloadTask and the frame classes call, written from
 * their calls, over android.bluetooth.
 */
package com.jalbevel.blesdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * One remote device. GATT allows one operation at a time, so reads, writes and notification
 * changes wait in a queue and each starts when the one before it has completed. Everything,
 * the queue and the callback, runs on the callback handler.
 */
public class BluetoothPeripheral {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothDevice device;
    private final Handler handler;
    private final ArrayDeque<Runnable> commands = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private boolean busy;
    private BluetoothPeripheralCallback callback = new BluetoothPeripheralCallback() {};

    BluetoothPeripheral(Context context, BluetoothDevice device, Handler handler) {
        this.context = context;
        this.device = device;
        this.handler = handler;
    }

    public void setPeripheralCallback(BluetoothPeripheralCallback callback) {
        this.callback = Objects.requireNonNull(callback);
    }

    public void connect() {
        handler.post(() -> gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE));
    }

    public List<BluetoothGattService> getServices() {
        return gatt == null ? Collections.emptyList() : gatt.getServices();
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return enqueue(() -> gatt.readCharacteristic(characteristic));
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, WriteType writeType) {
        byte[] copy = value.clone();
        return enqueue(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                return gatt.writeCharacteristic(characteristic, copy, writeType.writeType) == BluetoothGatt.GATT_SUCCESS;
            characteristic.setWriteType(writeType.writeType);
            characteristic.setValue(copy);
            return gatt.writeCharacteristic(characteristic);
        });
    }

    /** Throws IllegalArgumentException for a characteristic that can neither notify nor indicate. */
    public boolean startNotify(BluetoothGattCharacteristic characteristic) {
        int props = characteristic.getProperties();
        if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0)
            throw new IllegalArgumentException("Characteristic " + characteristic.getUuid() + " has no notify or indicate property");
        boolean notify = (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        return enqueue(() -> setNotify(characteristic, true,
                notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE));
    }

    public boolean stopNotify(BluetoothGattCharacteristic characteristic) {
        return enqueue(() -> setNotify(characteristic, false, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
    }

    /** Turns notifications on or off locally, then writes the CCCD; true while a write is pending. */
    private boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable, byte[] cccdValue) {
        BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
        if (!gatt.setCharacteristicNotification(characteristic, enable) || cccd == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return gatt.writeDescriptor(cccd, cccdValue) == BluetoothGatt.GATT_SUCCESS;
        cccd.setValue(cccdValue);
        return gatt.writeDescriptor(cccd);
    }

    /** A command returns true when its GATT operation started and will complete through the callback. */
    private interface Command {
        boolean start();
    }

    private boolean enqueue(Command command) {
        return handler.post(() -> {
            commands.add(() -> {
                if (!command.start()) completed();
            });
            next();
        });
    }

    private void next() {
        if (busy || gatt == null || commands.isEmpty()) return;
        busy = true;
        commands.poll().run();
    }

    private void completed() {
        busy = false;
        next();
    }

    private void update(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        callback.onCharacteristicUpdate(this, value == null ? new byte[0] : value, characteristic, GattStatus.fromValue(status));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt = g;
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    commands.clear();
                    busy = false;
                    g.close();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onServicesDiscovered(BluetoothPeripheral.this);
                    next();
                } else {
                    g.disconnect();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> {
                update(c, value, status);
                completed();
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(BluetoothPeripheral.this::completed);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(BluetoothPeripheral.this::completed);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            byte[] copy = value.clone();
            handler.post(() -> update(c, copy, BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue());
        }
    };
}
