/*
 * Stand-in for the Nexo vendor SDK's device connection (no registry serves it), written from its
 * caller (DordelixUtils). Its GATT protocol is invented for this stand-in and the simulated device
 * (stubs/test/java/standin/nexo/NexoDevice), the vendor's being unknown:
 *   service SERVICE: ID (read: the device's Dordelix id, UTF-8), COMMAND (write), DATA (notify).
 *   advertisement: SERVICE among its service UUIDs and the Dordelix id as its name (the scan's
 *     OtherDeviceCheck knows a Nexo device by them).
 *   connectDevice: permission check, connect, discover, read ID, enable DATA notifications, then
 *     onDeviceConnected; no link within CONNECT_TIMEOUT_MS ends in onDeviceDisconnected.
 *   downloadData: writes REQUEST_EVENTS; the device notifies START (0x01, then the length of its
 *     events as a big-endian int) and CHUNKs (0x02, then bytes) of its events, a JSON array (UTF-8).
 * Once all bytes came, the events go to the "Vision" server (DordelixServerAPI: alarms kept, all
 * uploaded), then onDataDownloaded(id, uploaded, events) and the link is closed.
 */
package com.dordelix.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bugfender.sdk.MyLog;

import com.dordelix.sdk.callback.DordelixCallback;
import com.dordelix.sdk.exception.DordelixBleError;
import com.dordelix.sdk.exception.DordelixBleError.DordelixBleErrorType;
import com.dordelix.sdk.exception.DordelixErrorException;
import com.dordelix.sdk.model.DordelixIdentifier;
import com.dordelix.usecase.CheckPermissionsUseCase;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DordelixDeviceConnect {
    private static final String TAG = "DordelixDeviceConnect";
    public static final UUID SERVICE = UUID.fromString("7a4e0001-5c1d-4b2a-9f3e-0d0e1e0c0a01");
    public static final UUID ID = UUID.fromString("7a4e0002-5c1d-4b2a-9f3e-0d0e1e0c0a01");
    public static final UUID COMMAND = UUID.fromString("7a4e0003-5c1d-4b2a-9f3e-0d0e1e0c0a01");
    public static final UUID DATA = UUID.fromString("7a4e0004-5c1d-4b2a-9f3e-0d0e1e0c0a01");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final byte REQUEST_EVENTS = 0x01, START = 0x01, CHUNK = 0x02;
    public static final long CONNECT_TIMEOUT_MS = 10_000;

    private final Context context;
    private final BluetoothDevice device;
    private final DordelixCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> {
        MyLog.Log.e(TAG, "connect timeout");
        disconnectDevice();
    };
    private BluetoothGatt gatt;
    private String dordelixId;
    private ByteArrayOutputStream received;
    private int expected;

    /** The two flags (the caller passes true, true; their meaning is not known from it) are unused. */
    public DordelixDeviceConnect(Context context, boolean flag1, boolean flag2, BluetoothDevice device, DordelixCallback callback) {
        this.context = context.getApplicationContext();
        this.device = device;
        this.callback = callback;
    }

    public boolean isDisconnected() {
        return gatt == null;
    }

    public void connectDevice() {
        try {
            CheckPermissionsUseCase.getInstance(context).execute();
        } catch (DordelixErrorException e) {
            MyLog.Log.e(TAG, e);
            callback.onError(identifier(), new DordelixBleError(DordelixBleErrorType.NOT_ABLE_TO_CONNECT));
            return;
        }
        main.postDelayed(timeout, CONNECT_TIMEOUT_MS);
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) disconnectDevice();
    }

    public void downloadData() {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE);
        if (service == null) {
            fail(DordelixBleErrorType.DATA_SOURCE_NOT_FOUND);
            return;
        }
        received = new ByteArrayOutputStream();
        expected = -1;
        BluetoothGattCharacteristic command = service.getCharacteristic(COMMAND);
        command.setValue(new byte[]{REQUEST_EVENTS});
        if (!gatt.writeCharacteristic(command)) fail(DordelixBleErrorType.DATA_SOURCE_NOT_FOUND);
    }

    /** Closes the link (or the attempt) and reports onDeviceDisconnected once. */
    public void disconnectDevice() {
        main.removeCallbacks(timeout);
        if (gatt == null) return;
        BluetoothGatt closing = gatt;
        gatt = null;
        closing.disconnect();
        closing.close();
        callback.onDeviceDisconnected(identifier());
    }

    private DordelixIdentifier identifier() {
        return new DordelixIdentifier(dordelixId, device.getAddress());
    }

    private void fail(DordelixBleErrorType type) {
        callback.onError(identifier(), new DordelixBleError(type));
        disconnectDevice();
    }

    private void onEvents(String json) {
        DordelixServerAPI.WORKER.execute(() -> {
            boolean uploaded = false;
            try {
                uploaded = new DordelixServerAPI(context).saveDownload(dordelixId, new JSONArray(json));
            } catch (Exception e) {
                MyLog.Log.e(TAG, e);
            }
            boolean completed = uploaded;
            main.post(() -> {
                callback.onDataDownloaded(identifier(), completed, json);
                disconnectDevice();
            });
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) return;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) disconnectDevice();
            } else {
                disconnectDevice();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null || !g.readCharacteristic(service.getCharacteristic(ID))) {
                fail(DordelixBleErrorType.DATA_SOURCE_NOT_FOUND);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (!ID.equals(c.getUuid())) return;
            dordelixId = new String(value, StandardCharsets.UTF_8);
            BluetoothGattCharacteristic data = c.getService().getCharacteristic(DATA);
            BluetoothGattDescriptor cccd = data.getDescriptor(CCCD);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (status != BluetoothGatt.GATT_SUCCESS || !g.setCharacteristicNotification(data, true) || !g.writeDescriptor(cccd)) {
                fail(DordelixBleErrorType.DATA_SOURCE_NOT_FOUND);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(DordelixBleErrorType.DATA_SOURCE_NOT_FOUND);
                return;
            }
            main.removeCallbacks(timeout);
            callback.onDeviceConnected(identifier());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) fail(DordelixBleErrorType.DATA_SOURCE_NOT_FOUND);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            if (!DATA.equals(c.getUuid()) || received == null || value.length == 0) return;
            if (value[0] == START && value.length == 5) {
                expected = ByteBuffer.wrap(value, 1, 4).getInt();
                received.reset();
            } else if (value[0] == CHUNK && expected >= 0) {
                received.write(value, 1, value.length - 1);
            } else {
                return;
            }
            callback.onDataProgress(identifier(), expected == 0 ? 100 : received.size() * 100 / expected, "Downloading");
            if (received.size() >= expected) {
                String json = new String(received.toByteArray(), StandardCharsets.UTF_8);
                received = null;
                onEvents(json);
            }
        }
    };
}
