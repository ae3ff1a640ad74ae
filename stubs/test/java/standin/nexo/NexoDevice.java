/*
 * Stand-in for a Nexo (Dordelix) device: it holds its Dordelix id and its events (JSON objects,
 * chosen by the test), advertises the SDK's SERVICE with its Dordelix id as its name, and answers the GATT protocol of the Nexo SDK's stand-in
 * (com.dordelix.sdk.DordelixDeviceConnect; both stand-ins, the protocol is invented) through
 * Robolectric's Bluetooth shadows: ID read, DATA notifications, and on REQUEST_EVENTS written to
 * COMMAND the events as one JSON array, a START frame with its length, then CHUNK frames. The
 * shadow's callbacks pass through a relay that hands them on to the app's callback on the main
 * looper. It can drop the link once a download has started (dropMidDownload).
 */
package standin.nexo;

import static com.dordelix.sdk.DordelixDeviceConnect.CCCD;
import static com.dordelix.sdk.DordelixDeviceConnect.CHUNK;
import static com.dordelix.sdk.DordelixDeviceConnect.COMMAND;
import static com.dordelix.sdk.DordelixDeviceConnect.DATA;
import static com.dordelix.sdk.DordelixDeviceConnect.ID;
import static com.dordelix.sdk.DordelixDeviceConnect.REQUEST_EVENTS;
import static com.dordelix.sdk.DordelixDeviceConnect.SERVICE;
import static com.dordelix.sdk.DordelixDeviceConnect.START;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NexoDevice {
    private static final int CHUNK_SIZE = 180;

    public final String mac, dordelixId;
    private final JSONArray events = new JSONArray();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic id, command, data;
    private boolean notifying;
    /** When set, the device drops the link after the START frame of a download. */
    public boolean dropMidDownload;

    public NexoDevice(String mac, String dordelixId) {
        this.mac = mac;
        this.dordelixId = dordelixId;
        id = new BluetoothGattCharacteristic(ID, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        id.setValue(dordelixId.getBytes(StandardCharsets.UTF_8));
        command = new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    public NexoDevice addEvent(JSONObject event) {
        events.put(event);
        return this;
    }

    /** Makes the device answer connections to its MAC on the default adapter. */
    public NexoDevice attach() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(id);
        service.addCharacteristic(command);
        service.addCharacteristic(data);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            sg.addDiscoverableService(service);
            sg.allowCharacteristicNotification(data);
            sg.setGattCallback(new Relay(sg.getGattCallback()));
            notifying = false;
            main.post(() -> sg.notifyConnection(mac));
        });
        return this;
    }

    /** What a scan sees: flags, SERVICE (128-bit, little-endian) and the Dordelix id as the name. */
    public ScanResult scanResult(int rssi) {
        byte[] name = dordelixId.getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(23 + name.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{2, 0x01, 0x06, 17, 0x07})
                .putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits())
                .put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** The events as START and CHUNK frames. */
    private void send(BluetoothGatt g, BluetoothGattCallback app) {
        byte[] bytes = events.toString().getBytes(StandardCharsets.UTF_8);
        byte[] start = ByteBuffer.allocate(5).put(START).putInt(bytes.length).array();
        main.post(() -> app.onCharacteristicChanged(g, data, start));
        for (int at = 0; at < bytes.length; at += CHUNK_SIZE) {
            byte[] part = Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + CHUNK_SIZE));
            byte[] frame = ByteBuffer.allocate(part.length + 1).put(CHUNK).put(part).array();
            if (dropMidDownload) {
                main.post(() -> shadowOf(g).notifyDisconnection(mac));
                return;
            }
            main.post(() -> app.onCharacteristicChanged(g, data, frame));
        }
    }

    /** Sits between the shadow and the app's callback: answers from the device's state, then hands on. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD) && d.getCharacteristic() == data)
                notifying = d.getValue() != null && d.getValue().length > 0 && (d.getValue()[0] & 0x01) != 0;
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            boolean request = c.getUuid().equals(COMMAND) && v != null && v.length == 1 && v[0] == REQUEST_EVENTS;
            main.post(() -> app.onCharacteristicWrite(g, c, request ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED));
            if (request && notifying) send(g, app);
        }
    }
}
