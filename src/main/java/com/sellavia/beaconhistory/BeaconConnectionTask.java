/*
 * Runs one connection session to a beacon on whatever thread executes run(). It first checks
 * through ConcurrentResolver that no other listed app is already downloading from this beacon,
 * then connects and authenticates through SyncGatt. It then pulls DownloadTask objects from the
 * Callback and runs each in turn against the same connection. The instance passes itself to
 * SyncGatt as the GATT callback, and the notifications it receives are forwarded to whichever task
 * is current. Progress text, completion and errors all go back through the Callback.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.SyncGatt;
import com.zaldaro.utils.SyosDescriptor;

import java.util.ArrayList;
import java.util.UUID;

class BeaconConnectionTask extends BluetoothGattCallback implements Runnable {

    private static final UUID HIST_SERVICE_UUID = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private static final UUID AUTH_CHAR_UUID = UUID.fromString("00001627-1212-efde-1623-785feabcd127");

    private SyncGatt mGatt;
    private Callback callback;
    private Context ctx;
    /**
     * Set only by run() and read by onCharacteristicChanged, so that notifications reach the task
     * that is downloading. It is null before the first task and after the last one.
     */
    private DownloadTask currentTask;
    private EncryptionManager encManager;
    private SyosDescriptor descriptor;
    private String mac;

    interface Callback
    {
        void onDownloadError(Exception e);
        void onDownloadComplete();
        void onLogMessage(String msg);
        void onConnectionStarted();
        DownloadTask getNextTask();
    }

    BeaconConnectionTask(SyosDescriptor descriptor, EncryptionManager encManager, Context ctx, String mac, Callback callback) {
        this.callback = callback;
        this.mGatt = new SyncGatt(ctx, mac, this);
        this.descriptor = descriptor;
        this.encManager = encManager;
        this.ctx = ctx;
        this.mac = mac;
    }

    private void updateState(String s) {
        callback.onLogMessage(s);
    }

    String getMac()
    {
        return mac;
    }

    void interrupt() {
        mGatt.interrupt();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Copied into a local so the null check and the call use the same task even if run()
        // replaces the field in between.
        DownloadTask currentTask = this.currentTask;
        if(currentTask == null) {
            return;
        }
        currentTask.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void run() {
        try {
            updateState("Connecting");
            callback.onConnectionStarted();

            // Runs before connecting. Any exception it throws lands in the catch below and is
            // reported as a download error.
            ConcurrentResolver.checkDownloadPossible(ctx, mac, descriptor);

            mGatt.connect(40000);

            updateState("Discovering services");
            mGatt.discoverServices();

            BluetoothGattService beaconHistoryService = mGatt.getGatt().getService(HIST_SERVICE_UUID);

            if(beaconHistoryService == null) {
                throw new SyncGatt.Exception("Service not found");
            }

            BluetoothGattCharacteristic authChar = beaconHistoryService.getCharacteristic(AUTH_CHAR_UUID);
            if (authChar == null) {
                throw new SyncGatt.Exception("Characteristic not found");
            }
            updateState("Authenticating");
            // The value read here is passed to encManager.signData with the descriptor, and the
            // result is written back to the same characteristic.
            mGatt.readCharacteristic(authChar);
            authChar.setValue(encManager.signData(descriptor, authChar.getValue()));
            mGatt.writeCharacteristic(authChar);

            updateState("Changing priority");
            mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 40000);
            updateState("Updating MTU");
            mGatt.requestMtu(517);

            currentTask = callback.getNextTask();

            // Errors are collected rather than thrown, so one failing task does not stop the
            // remaining tasks. Only the first is rethrown, once getNextTask returns null.
            ArrayList<Exception> errors = new ArrayList<>();
            while (currentTask != null)
            {
                try {
                    currentTask.downloadData(mGatt);
                } catch (Exception e) {
                    errors.add(e);
                }
                currentTask = callback.getNextTask();
            }
            if(!errors.isEmpty())
            {
                throw errors.get(0);
            }

            callback.onDownloadComplete();
            mGatt.close();
        } catch (Exception e) {
            // On any failure the message is logged and the connection closed before
            // onDownloadError is called, so the callback sees the error after the close.
            updateState(e.getMessage());
            mGatt.close();
            callback.onDownloadError(e);
        }
    }


}
