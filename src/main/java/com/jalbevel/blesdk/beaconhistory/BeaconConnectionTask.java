/*
 * Runs one beacon's history session on its own thread. It asks ConcurrentResolver whether another
 * app is already downloading, then connects, finds the history service, answers the authentication
 * challenge, raises priority and MTU, and drains the download tasks that the Callback hands out.
 * It also serves as the GATT callback passed to SyncGatt and forwards notifications to whichever
 * DownloadTask is current. run starts with onConnectionStarted and ends by reporting
 * onDownloadComplete or onDownloadError.
 */
package com.jalbevel.blesdk.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.jalbevel.blesdk.utils.EncryptionManager;
import com.jalbevel.blesdk.utils.SyncGatt;
import com.jalbevel.blesdk.utils.SyosDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class BeaconConnectionTask extends BluetoothGattCallback implements Runnable {
    private final static UUID HIST_SERVICE_UUID = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private final static UUID AUTH_CHAR_UUID = UUID.fromString("00001627-1212-efde-1623-785feabcd127");

    private SyncGatt mGatt;
    private EncryptionManager encManager;
    private SyosDescriptor descriptor;

    private Context ctx;
    private Callback callback;
    private String mac;
    /**
     * Null until the first getNextTask and again after the loop ends, so notifications outside a
     * download are dropped.
     */
    private DownloadTask currentTask;

    public BeaconConnectionTask(@NonNull SyosDescriptor descriptor, @NonNull EncryptionManager encManager, @NonNull Context ctx, @NonNull String mac, @NonNull Callback callback) {
        this.callback = callback;
        mGatt = new SyncGatt(ctx, mac, this);
        this.descriptor = descriptor;
        this.encManager = encManager;
        this.ctx = ctx;
        this.mac = mac;
    }

    private void updateState(String status) {
        callback.onLogMessage(status);
    }

    public String getMac() {
        return mac;
    }

    /**
     * getNextTask is polled after each task, and returning null ends the session.
     */
    public interface Callback {
        void onConnectionStarted();

        DownloadTask getNextTask();

        void onDownloadError(Exception e);

        void onDownloadComplete();

        void onLogMessage(String log);
    }

    public void interrupt() {
        mGatt.interrupt();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Read once: the task may be replaced by the download thread meanwhile
        DownloadTask task = currentTask;
        if (task == null) return;
        task.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void run() {
        try {
            updateState("Connecting");
            callback.onConnectionStarted();
            // Throws if another app reports it is busy, is too old or does not answer in time; the
            // catch below then reports the error before any connection is attempted.
            ConcurrentResolver.checkDownloadPossible(ctx, mac, descriptor);
            mGatt.connect(40000);
            updateState("Discovering services");
            mGatt.discoverServices();

            // getService returns null when discovery did not find the service, and that case is
            // turned into an error here.
            BluetoothGattService mService = mGatt.getGatt().getService(HIST_SERVICE_UUID);
            if (mService == null) throw new SyncGatt.Exception("Service not found", null);
            BluetoothGattCharacteristic authChar = mService.getCharacteristic(AUTH_CHAR_UUID);
            if (authChar == null) throw new SyncGatt.Exception("Characteristic not found", null);

            updateState("Authenticating");
            // Reads the challenge, signs it through EncryptionManager for this descriptor, and
            // writes the signature back into the same characteristic.
            mGatt.readCharacteristic(authChar);
            byte[] signedData = encManager.signData(descriptor, authChar.getValue());
            authChar.setValue(signedData);
            mGatt.writeCharacteristic(authChar);

            updateState("Changing priority");
            mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 40000);

            updateState("Updating MTU");
            mGatt.requestMtu(517);

            currentTask = callback.getNextTask();
            List<Exception> exceptions = new ArrayList<>();
            // Each task runs even if an earlier one failed, and only the first failure is rethrown
            // once the queue is empty; for tasks A (fails), B (ok) and C (fails), C still runs and
            // A's exception is reported.
            while (currentTask != null) {
                try {
                    currentTask.downloadData(mGatt);
                } catch (Exception e) {
                    exceptions.add(e);
                }
                currentTask = callback.getNextTask();
            }

            if (!exceptions.isEmpty()) {
                throw exceptions.get(0);
            }

            // The connection is closed on both paths before the owner is told the outcome.
            mGatt.close();
            callback.onDownloadComplete();
        } catch (Exception e) {
            // getMessage may be null, and it is passed to onLogMessage as it is.
            updateState(e.getMessage());
            mGatt.close();
            callback.onDownloadError(e);
        }
    }
}
