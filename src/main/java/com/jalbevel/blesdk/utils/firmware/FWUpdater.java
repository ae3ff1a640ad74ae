/*
 * Updates a BLE device's firmware in two phases. A worker thread connects to the running
 * application and writes a one-byte advertisement checksum to a characteristic, which asks the
 * device to enter its bootloader. Five seconds later, on the main thread, doUpgrade connects to
 * the bootloader at the device address plus one and hands a zip image to the DFU library's
 * service. Each time the library reports completion, the next image URI is cleared and doUpgrade
 * runs again, so the images go softdevice, then bootloader, then main firmware. All state and
 * progress reports are posted to the main thread; restoreUpdate skips the first phase.
 */
package com.jalbevel.blesdk.utils.firmware;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalbevel.blesdk.utils.Logger;
import com.jalbevel.blesdk.utils.SyncGatt;
import com.jalbevel.blesdk.utils.Util;

import java.nio.ByteBuffer;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FWUpdater extends BaseFWUpdater {

    /**
     * Service and characteristic looked up on the running application's GATT table to send the
     * bootloader request.
     */
    private final static UUID SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private final static UUID FMW_CHAR_UUID = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    private final static UUID AUTH_CHAR_UUID = UUID.fromString("0000152A-1212-efde-1523-785feabcd127");

    private Logger log = Logger.getLogger(this);

    private ScanRecord scanRecord;
    private String mac;
    private SyncGatt mGatt;
    private Uri fwFile;
    private Uri blFile;
    private Uri sdFile;
    private String name;
    private Context ctx;
    private Class<? extends DfuBaseService> dfuService;

    /**
     * Connection to the bootloader address; a new one is made on every doUpgrade call and closed
     * on completion, error or timeout.
     */
    private SyncGatt dfuGatt;

    /**
     * Bootloader address computed in the constructor; also used to filter DFU library events.
     */
    private String dfuMac;
    private DFUState currentState = DFUState.idle;
    /**
     * The DFU library reports events for any device, so every callback returns early unless the
     * address matches dfuMac.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            if (!dfuMac.equals(deviceAddress))
                return;
            updateState(DFUState.connecting);
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
            if (!dfuMac.equals(deviceAddress))
                return;
            updateState(DFUState.starting_update);
            log.v("Updater connected");
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            if (!dfuMac.equals(deviceAddress))
                return;
            updateState(DFUState.updating);
            log.v("DFU started");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed,
                                      final float avgSpeed, final int currentPart, final int partsTotal) {
            if (!dfuMac.equals(deviceAddress))
                return;

            updateProgress(percent, speed, avgSpeed);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            if (!dfuMac.equals(deviceAddress))
                return;

            // Flash the next image (softdevice, then bootloader, then main firmware)
            if (sdFile != null) {
                // Clearing the URI before re-running doUpgrade makes its setZip chain pick the
                // next image; the 5-second delay gives the device time to restart into its
                // bootloader.
                sdFile = null;
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(FWUpdater.this::doUpgrade, 5000);
                return;
            } else if (blFile != null) {
                blFile = null;
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(FWUpdater.this::doUpgrade, 5000);
                return;
            }
            // Reached only after the last image, the main firmware: the listener is removed and
            // the bootloader connection closed.
            DfuServiceListenerHelper.unregisterProgressListener(ctx, mDfuProgressListener);
            updateState(DFUState.completed);
            dfuGatt.close();
            log.v("DFU completed");
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            if (!dfuMac.equals(deviceAddress))
                return;
            DfuServiceListenerHelper.unregisterProgressListener(ctx, mDfuProgressListener);
            dfuGatt.close();
            // The reported code is errorType, not the error argument.
            updateState(DFUState.error, String.format("%s. Code: %d", message, errorType));
            log.v("DFU error: " + String.format("%s. Code: %d", message, errorType));
        }
    };


    public FWUpdater(ScanRecord scanRecord, String mac, String name, Uri mainFile, Uri bootloaderFile, Uri softdeviceFile, Context ctx, Class<? extends DfuBaseService> dfuService) {
        this.scanRecord = scanRecord;
        this.mac = mac;
        this.name = mac;
        this.ctx = ctx;
        this.dfuService = dfuService;
        mGatt = new SyncGatt(ctx, mac);
        fwFile = mainFile;
        blFile = bootloaderFile;
        sdFile = softdeviceFile;
        // Two leading zero bytes let the six address bytes fill the low end of a long, so the
        // increment carries across bytes.
        byte[] macBytes = new byte[8];

        // The bootloader advertises with the device address incremented by one
        String[] mac_s = mac.split(":");
        for(int i = 0; i < mac_s.length; i++) {
            macBytes[i + 2] = Integer.decode("0x" + mac_s[i]).byteValue();
        }
        // Example: "AA:BB:CC:DD:EE:FF" becomes the long 0x0000AABBCCDDEEFF; adding one gives
        // 0x0000AABBCCDDEF00, so the carry reaches the fifth byte.
        macBytes = ByteBuffer.allocate(8).putLong(ByteBuffer.wrap(macBytes).getLong() + 1).array();
        // The regex puts a colon after every two hex characters, and substring(0, 17) drops the
        // trailing colon, giving the XX:XX:XX:XX:XX:XX form.
        dfuMac = Util.arrayToHexString(Util.toUnsignedIntArray(macBytes), 2, 6).replaceAll("(.{2})", "$1:").substring(0, 17);
        log.v("Initialized for " + mac);
    }

    /**
     * Runs on the main looper. The error callback only logs, so a failed connection surfaces
     * through the 30-second handler, which calls runTimeout unless success cancels it first.
     */
    private void doUpgrade() {
        updateState(DFUState.connecting_bootloader);
        final Handler timeout = new Handler(Looper.getMainLooper());
        dfuGatt = new SyncGatt(ctx, dfuMac);
        timeout.postDelayed(this::runTimeout, 30000); //Bootloader connection timeout
        log.v("Connecting to DFU BL");

        dfuGatt.connectAsync(new SyncGatt.Callback() {
            @Override
            public boolean error(SyncGatt gatt, SyncGatt.Exception e, boolean isTimeout) {
                log.e(e.getMessage());
                return false;
            }

            @Override
            public void success(SyncGatt gatt) {
                log.v("Connected to DFU BL");
                timeout.removeCallbacksAndMessages(null); //Connection done
                updateState(DFUState.waiting_bootloader);
                DfuServiceInitiator starter = new DfuServiceInitiator(dfuMac).setDeviceName(name).setForceDfu(true).setKeepBond(false);
                // The image is chosen by which URIs are still set; onDfuCompleted clears them in
                // this same order.
                if (sdFile != null) {
                    starter.setZip(sdFile);
                } else if (blFile != null) {
                    starter.setZip(blFile);
                } else {
                    starter.setZip(fwFile);
                }
                // The notification channel has to exist before the service starts, so that the
                // service can show its notification on newer Android versions.
                DfuServiceInitiator.createDfuNotificationChannel(ctx);
                DfuServiceListenerHelper.registerProgressListener(ctx, mDfuProgressListener);
                starter.start(ctx, dfuService);
            }
        }, 30000);
    }

    /**
     * Runs on the main thread 30 seconds after doUpgrade if the bootloader connection never
     * succeeded.
     */
    private void runTimeout() {
        dfuGatt.close();
        updateState(DFUState.error, "Timeout reached");
    }

    /**
     * Runs on the worker thread because SyncGatt calls block; the connect call waits up to 40
     * seconds. Any failure, including a missing service or characteristic, ends in the error state
     * with an "FMW: " prefix.
     */
    private void runStartUpdate() {
        try {
            mGatt.connect(40000);
            log.v("Connected");
            mGatt.discoverServices();
            log.v("SD complete");
            BluetoothGattService service = mGatt.getGatt().getService(SERVICE_UUID);
            if (service == null) throw new SyncGatt.Exception("Service not found", null);
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(FMW_CHAR_UUID);
            if (characteristic == null)
                throw new SyncGatt.Exception("Charactecristic not found", null);
            // At most two write attempts, one second apart. The first accepted write schedules
            // doUpgrade and returns.
            for (int i = 0; i < 2; i++) {
                characteristic.setValue(new byte[]{getAdvertisementCRC()});
                try {
                    log.v("Writing magic");
                    mGatt.writeCharacteristic(characteristic);
                    log.v("Waiting for BL");
                    updateState(DFUState.enter_in_dfu);

                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(FWUpdater.this::doUpgrade, 5000);
                    // The application connection is closed once the write succeeds; the bootloader
                    // is reached through a separate connection.
                    mGatt.close();
                    return; //Done
                } catch (SyncGatt.Exception e) {
                    log.v("Device is not accepted code. Retrying...");
                    try {
                        Thread.sleep(1000);
                    }catch(InterruptedException ex) {

                    }
                }
            }
            // Reached only when both writes were rejected.
            throw new Exception("Device is not accepted code");
        } catch (Exception e) {
            log.e(e.getMessage());
            mGatt.close();
            updateState(DFUState.error, "FMW: " + e.getMessage());
        }
    }

    void notifyProgress(int progress, float speed, float avgSpeed) {
        if (listener != null)
            listener.onProgressChanged(progress, speed, avgSpeed);
    }

    private void notifyStatus(DFUState status, String info) {
        if (listener != null)
            listener.onStatusChanged(status, info);
    }

    /**
     * Posting to the main looper means the listener is always called on the main thread, whether
     * the caller is the worker thread or a DFU callback.
     */
    private void updateProgress(int progress, float speed, float avgSpeed) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> notifyProgress(progress, speed, avgSpeed));
    }

    private void updateState(DFUState nextState) {
        updateState(nextState, null);
    }

    private void updateState(DFUState nextState, String info) {
        // A repeated state is dropped along with its info, so a second error after the first is
        // not reported.
        if (nextState == currentState) return;
        currentState = nextState;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> notifyStatus(nextState, info));
    }

    /**
     * Adds every byte from index 7 to the end into a byte, so the sum wraps modulo 256. For
     * example, 0x80 and 0x90 give 0x110, which wraps to 0x10. Records shorter than 8 bytes, or
     * null ones, give 0.
     */
    public byte getAdvertisementCRC() {
        final byte[] buff = scanRecord.getBytes();
        byte sum = 0;
        if (buff == null || buff.length == 0 || buff.length < 8)
            return sum;
        for (int i = 7; i < buff.length; sum += buff[i++]);
        return sum;
    }

    /**
     * For a device already in its bootloader: the application-side request is skipped and
     * doUpgrade runs after 5 seconds. The state goes straight to connecting_bootloader without
     * passing through connecting.
     */
    public BaseFWUpdater restoreUpdate() {
        log.v("Starting update");
        updateProgress(0, 0, 0);
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(FWUpdater.this::doUpgrade, 5000);
        return this;
    }

    @Override
    public BaseFWUpdater startUpdate() {
        log.v("Starting update");
        updateProgress(0, 0, 0);
        updateState(DFUState.connecting);
        Thread updateThread = new Thread(this::runStartUpdate);
        updateThread.start();
        return this;
    }

}
