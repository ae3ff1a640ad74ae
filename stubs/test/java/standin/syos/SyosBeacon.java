/*
 * Stand-in for a SYOS beacon (the device). It advertises frames built from its state (manufacturer
 * id 0x59) as ScanResults, and answers the history protocol over GATT from its own records, clock
 * and key, through Robolectric's Bluetooth shadows: the shadow's callbacks pass through a relay that
 * computes each answer and hands it on to the app's callback on the main looper.
 */
package standin.syos;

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

import com.jalbevel.blesdk.utils.Util;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class SyosBeacon {
    public static final int MANUFACTURER_ID = 0x59;
    public static final int BEACON_MARKER = 0xA3;
    static final UUID HISTORY_SERVICE = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    static final UUID TOTAL = history(0x1624), DATA = history(0x1626), AUTH = history(0x1627),
            SEQREAD = history(0x1628), READFLAG = history(0x1629), SEARCH = history(0x162A);
    static final UUID CONFIG_SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    static final UUID TIME = UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** One logged interval: beacon-clock seconds, temperatures in degrees, door count, battery mV. */
    public static class Record {
        public final int eventId, seconds, intervalLength, doorCount, batteryMv;
        public final float last, avg, max, min;

        public Record(int eventId, int seconds, int intervalLength, float last, float avg, float max, float min, int doorCount, int batteryMv) {
            this.eventId = eventId;
            this.seconds = seconds;
            this.intervalLength = intervalLength;
            this.last = last;
            this.avg = avg;
            this.max = max;
            this.min = min;
            this.doorCount = doorCount;
            this.batteryMv = batteryMv;
        }

        /** The 20-byte log entry: id, seconds, interval, two 12-bit temperature pairs (0.05 degree), doors, battery. */
        byte[] bytes() {
            ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
            b.putShort((short) eventId).putInt(seconds).putShort((short) intervalLength);
            putPair(b, last, avg);
            putPair(b, max, min);
            return b.putInt(doorCount).putShort((short) batteryMv).array();
        }

        private static void putPair(ByteBuffer b, float low, float high) {
            int v = (Math.round(low / 0.05f) & 0xFFF) | (Math.round(high / 0.05f) & 0xFFF) << 12;
            b.put((byte) v).put((byte) (v >> 8)).put((byte) (v >> 16));
        }
    }

    public final String mac;
    public final String namespaceId, instanceId;
    /** Adverts are encrypted with the key when true; the key always checks the GATT signature. */
    public boolean encryptFrames = true;
    private final byte[] key;
    private final long clockStart = System.currentTimeMillis() - 86_400_000L;
    private final List<Record> records = new ArrayList<>();
    private final Random random = new Random();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic total, data, auth, seqRead, readFlag, search, time;
    private byte[] challenge = new byte[0];
    private boolean authenticated, notifying, historyRead;
    private int logType, cursor, sequence;

    /** key: the namespace key the beacon checks signatures with (null: it takes them unencrypted). */
    public SyosBeacon(String mac, String namespaceId, String instanceId, byte[] key) {
        this.mac = mac;
        this.namespaceId = namespaceId;
        this.instanceId = instanceId;
        this.key = key;
        int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        total = characteristic(TOTAL, rw);
        data = characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        auth = characteristic(AUTH, rw);
        seqRead = characteristic(SEQREAD, BluetoothGattCharacteristic.PROPERTY_WRITE);
        readFlag = characteristic(READFLAG, BluetoothGattCharacteristic.PROPERTY_WRITE);
        search = characteristic(SEARCH, rw);
        time = characteristic(TIME, BluetoothGattCharacteristic.PROPERTY_READ);
    }

    public void addRecord(Record record) {
        records.add(record);
        historyRead = false;
    }

    /** Phone time (epoch ms) of a beacon-clock second. */
    public long epochMsOf(int seconds) {
        return clockStart + seconds * 1000L;
    }

    public boolean isHistoryRead() {
        return historyRead;
    }

    /** Makes the beacon answer connections to its MAC on the default adapter. */
    public SyosBeacon attach() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        BluetoothGattService history = new BluetoothGattService(HISTORY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : Arrays.asList(total, data, auth, seqRead, readFlag, search))
            history.addCharacteristic(c);
        BluetoothGattService config = new BluetoothGattService(CONFIG_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        config.addCharacteristic(time);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            sg.addDiscoverableService(history);
            sg.addDiscoverableService(config);
            sg.allowCharacteristicNotification(data);
            sg.setGattCallback(new Relay(sg.getGattCallback()));
            authenticated = false;
            notifying = false;
            main.post(() -> sg.notifyConnection(mac));
        });
        return this;
    }

    /** What a scan sees now: flags plus the beacon frame built from the newest record. */
    public ScanResult scanResult() {
        Record r = records.isEmpty() ? new Record(0, 0, 0, 20, 20, 20, 20, 0, 1630) : records.get(records.size() - 1);
        ByteBuffer p = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN);
        p.put((byte) ((r.batteryMv - 1630) / 8));
        p.putInt((r.doorCount & 0xFFFFF) << 12 | Math.round(r.last / 0.05f) & 0xFFF);
        p.put(halfDegrees(r.avg)).put(halfDegrees(r.min)).put(halfDegrees(r.max));
        p.position(14);
        p.put((byte) sequence++);
        return scanResult(mac, frame(BEACON_MARKER, 1, historyRead, namespaceId, instanceId, p.array(), mac, encryptFrames ? key : null), -60);
    }

    private static byte halfDegrees(float t) {
        return (byte) Math.round((t - 20) * 2);
    }

    /**
     * A manufacturer-data frame: the LE header (marker bits 0-1/10-13/30-31, crc bits 2-9,
     * historyRead bit 14, encrypted bit 15, version from bit 16), namespace, instance, payload.
     * The crc is crc8(MAC reversed) ^ crc8(payload); with a key, [crc][payload] is encrypted.
     */
    public static byte[] frame(int marker, int version, boolean historyRead, String namespaceId, String instanceId, byte[] payload, String mac, byte[] key) {
        byte[] block = new byte[payload.length + 1];
        block[0] = (byte) (Util.crc8(Util.macToArray(mac)) ^ Util.crc8(payload));
        System.arraycopy(payload, 0, block, 1, payload.length);
        if (key != null) block = Util.encryptData(block, key);
        int h = marker & 0x03 | (marker & 0x3C) << 8 | (marker & 0xC0) << 24 | (block[0] & 0xFF) << 2
                | (historyRead ? 1 << 14 : 0) | (key != null ? 1 << 15 : 0) | (version & 0x3FFF) << 16;
        ByteBuffer b = ByteBuffer.allocate(9 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(h).putShort((short) Integer.parseInt(namespaceId, 16));
        int instance = Integer.parseInt(instanceId, 16);
        b.put((byte) instance).put((byte) (instance >> 8)).put((byte) (instance >> 16));
        return b.put(block, 1, payload.length).array();
    }

    /** A ScanResult carrying the frame as manufacturer data 0x59. */
    public static ScanResult scanResult(String mac, byte[] frame, int rssi) {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(2); adv.write(0x01); adv.write(0x06);
        adv.write(frame.length + 3); adv.write(0xFF); adv.write(MANUFACTURER_ID); adv.write(0);
        adv.write(frame, 0, frame.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    private static UUID history(int id) {
        return UUID.fromString(String.format("0000%04x-1212-efde-1623-785feabcd127", id));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, 0);
        c.setValue(new byte[0]);
        return c;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The answer to a read: the bytes, or null when refused. */
    private byte[] read(UUID uuid) {
        if (uuid.equals(TIME)) {
            long now = System.currentTimeMillis() - clockStart;
            return le(16).putLong(now).putLong(now).array();
        }
        if (uuid.equals(AUTH)) {
            challenge = new byte[8];
            random.nextBytes(challenge);
            return challenge.clone();
        }
        if (!authenticated) return null;
        if (uuid.equals(TOTAL)) return le(2).putShort((short) (logType == 0 ? records.size() : 0)).array();
        if (uuid.equals(SEARCH)) return le(4).putInt(records.size() - cursor).array();
        if (uuid.equals(DATA)) return cursor < records.size() ? records.get(cursor++).bytes() : new byte[0];
        return null;
    }

    /** Takes a write; false when refused. Follow-up notifications go through notify. */
    private boolean write(UUID uuid, byte[] v) {
        if (uuid.equals(AUTH)) {
            byte[] plain = key == null ? v : Util.decryptData(v, key);
            authenticated = plain.length == 16 && challenge.length == 8 && Arrays.equals(Arrays.copyOf(plain, 8), challenge);
            return authenticated;
        }
        if (!authenticated || v.length == 0) return false;
        ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(v, 4)).order(ByteOrder.LITTLE_ENDIAN);
        if (uuid.equals(TOTAL)) {
            logType = v[0];
            cursor = 0;
        } else if (uuid.equals(SEARCH)) {
            long from = b.getInt() & 0xFFFFFFFFL;
            cursor = 0;
            while (cursor < records.size() && records.get(cursor).seconds < from) cursor++;
        } else if (uuid.equals(READFLAG)) {
            if (v[0] == 1) historyRead = true;
        } else if (!uuid.equals(SEQREAD)) {
            return false;
        }
        return true;
    }

    /** Sends the next count records from the cursor as DATA notifications (after a SEQREAD write). */
    private void stream(BluetoothGatt g, BluetoothGattCallback app, int count) {
        for (int i = 0; i < count && notifying && cursor < records.size(); i++) {
            byte[] value = records.get(cursor++).bytes();
            main.post(() -> app.onCharacteristicChanged(g, data, value));
        }
    }

    /** Sits between the shadow and the app's callback: answers from the beacon's state, then hands on. */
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
            byte[] answer = read(c.getUuid());
            int st = answer == null ? BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION : BluetoothGatt.GATT_SUCCESS;
            main.post(() -> app.onCharacteristicRead(g, c, answer == null ? new byte[0] : answer, st));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            boolean ok = write(c.getUuid(), v);
            main.post(() -> app.onCharacteristicWrite(g, c, ok ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION));
            if (ok && c.getUuid().equals(SEQREAD))
                stream(g, app, ByteBuffer.wrap(Arrays.copyOf(v, 2)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD) && d.getCharacteristic() == data)
                notifying = d.getValue() != null && d.getValue().length > 0 && (d.getValue()[0] & 0x01) != 0;
            main.post(() -> app.onDescriptorWrite(g, d, BluetoothGatt.GATT_SUCCESS));
        }
    }
}
