/*
 * Base for firmware update flows built on a Bluetooth GATT callback: it inspects an update zip to
 * classify the image, and holds an update listener and a notification Activity class for
 * subclasses. setListener and startUpdate return this so the calls can chain; here startUpdate
 * does nothing.
 */
package com.jalbevel.blesdk.utils.firmware;

import android.app.Activity;
import android.bluetooth.BluetoothGattCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class BaseFWUpdater extends BluetoothGattCallback {
    protected UpdateListener listener;
    protected Class<? extends Activity> notificationTarget;

    /**
     * Checks each entry named manifest.json, ignoring case, in order; the first manifest naming a
     * known key decides, with application taking precedence over the bootloader keys and those
     * over softdevice. No match, a missing manifest object or any exception gives unknown, and the
     * stream is closed in every case.
     */
    public static ImageType checkZip(InputStream inputStream) {
        ZipInputStream zIs = null;
        try {
            zIs = new ZipInputStream(inputStream);

            // the image type is taken from the package's manifest.json
            ZipEntry ze;
            while ((ze = zIs.getNextEntry()) != null) {
                if ("manifest.json".equalsIgnoreCase(ze.getName())) {
                    // If the zip records no size, getSize returns -1, the allocation throws and
                    // the catch yields unknown.
                    byte[] manifest = new byte[(int)ze.getSize()];
                    zIs.read(manifest);
                    zIs.closeEntry();
                    JSONObject manifestObj = new JSONObject(new String(manifest));
                    manifestObj = manifestObj.optJSONObject("manifest");
                    if (manifestObj == null) return ImageType.unknown;
                    if (manifestObj.has("application")) return ImageType.app;
                    if (manifestObj.has("bootloader") || manifestObj.has("softdevice_bootloader")) return ImageType.bootloader;
                    if (manifestObj.has("softdevice")) return ImageType.softdevice;
                }
            }
            return ImageType.unknown;
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if( zIs != null) {
                try {
                    zIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ImageType.unknown;
    }

    public BaseFWUpdater startUpdate(){
        return this;
    }

    public enum ImageType {
        /**
         * Only app and bootloader carry raw codes, so fromRaw returns null for any other byte and
         * never yields softdevice or unknown.
         */
        app(Byte.valueOf((byte) 1)),
        bootloader(Byte.valueOf((byte) 0)),
        softdevice,
        unknown;

        public Byte raw;

        public static ImageType fromRaw(byte rawValue) {
            for (ImageType type : ImageType.values()) {
                if (type.raw != null && type.raw.byteValue() == rawValue) {
                    return type;
                }
            }
            return null;
        }
        ImageType() {
            this(null);
        }

        ImageType(Byte raw) {
            this.raw = raw;
        }

    }

    /**
     * Values of the type passed to UpdateListener.onStatusChanged along with a message.
     */
    public enum DFUState {
        idle,
        error,
        enter_in_dfu,
        connecting_bootloader,
        waiting_bootloader,
        connecting,
        starting_update,
        updating,
        completed,
        checkingState,
        uploadingData,
        restartingBeacon
    }

    public Class<? extends Activity> getNotificationTarget() { return this.notificationTarget; }

    public interface UpdateListener {
        void onProgressChanged(int progress, float speed, float avgspeed);

        void onStatusChanged(DFUState state, String message);
    }

    public BaseFWUpdater setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

}
