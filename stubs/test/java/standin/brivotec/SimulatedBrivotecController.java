package standin.brivotec;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a Brivotec refrigeration controller (device types 0 PJBT, 1 PJBTM2, 2 IJBT,
 * 3 IJBTM2) seen through Robolectric's Bluetooth shadows. It offers the UART service (TX/RX) and
 * the configuration service, negotiates an MTU of at most 300, accepts bonding, checks the access
 * key (EFAD0005/0006) and the password (EFAD0007/0009, new password EFAD0008/000A), and answers
 * Modbus requests written to TX with RX notifications computed from its own registers, clock and
 * log memory. Notifications come from its own radio thread, as a real link's callbacks do.
 */
public final class SimulatedBrivotecController {
    public static final int MAX_MTU = 300;
    private static final UUID S1 = BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1;
    private static final UUID S2 = BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2;
    private static final int FILE_BYTES = 20000;

    public final BluetoothDevice device;
    public final int deviceType;
    public byte[] accessKey = new byte[16];
    public String password = "12345678";
    public short temperatureTenths = 45;
    public short setpointTenths = 30;
    public boolean rtcFail = false;
    public int fwType, fwRelease = 0x0105, hwCode = 0x0022, projectVersion = 7;
    public UUID projectGuid = UUID.fromString("6a0f1c2e-3b4d-4e5f-8a9b-0c1d2e3f4a5b");
    public long cuid = 0x0011223344556677L;
    public int eepromCommits = 0;
    public final Map<UUID, byte[]> advertising = new HashMap<>();

    private final Map<Integer, Integer> holding = new HashMap<>();
    private final List<Log> logs = new ArrayList<>();
    private boolean coil0, resetArmed, clockPending;
    private int clockBase = (int) (System.currentTimeMillis() / 1000);
    private long clockSetAt = System.currentTimeMillis();

    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic rx;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "brivotec-radio");
        t.setDaemon(true);
        return t;
    });
    private boolean keyOk, passwordOk, notifying;
    private int mtu = 23;

    public SimulatedBrivotecController(Context context, String mac, int deviceType) {
        this.deviceType = deviceType;
        this.fwType = isPj() ? 0x0101 : 0x0201;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(isPj() ? "PJ-BLE" : "IJ-BLE");

        BluetoothGattService uart = new BluetoothGattService(S1, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(characteristic(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_TX, BluetoothGattCharacteristic.PROPERTY_WRITE));
        rx = characteristic(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        rx.addDescriptor(new BluetoothGattDescriptor(BrivotecBLEConstants.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        BluetoothGattService config = new BluetoothGattService(S2, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // A PJBT has the short configuration service; the other types carry the password and
        // advertising characteristics too.
        @SuppressWarnings("unchecked")
        List<UUID> chars = (List<UUID>) (deviceType == 0 ? BrivotecBLEConstants.nameLookup : BrivotecBLEConstants.uuidLookup).get(S2);
        for (UUID uuid : chars) {
            boolean read = uuid.equals(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY)
                    || uuid.equals(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD)
                    || uuid.equals(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD);
            config.addCharacteristic(characteristic(uuid, read ? BluetoothGattCharacteristic.PROPERTY_READ : BluetoothGattCharacteristic.PROPERTY_WRITE));
        }
        services.add(uart);
        services.add(config);

        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public boolean isPj() {
        return deviceType < 2;
    }

    /** What a scan sees: flags and the controller's name. */
    public ScanResult scanResult(int rssi) {
        byte[] name = (isPj() ? "PJ-BLE" : "IJ-BLE").getBytes(StandardCharsets.US_ASCII);
        ByteBuffer adv = ByteBuffer.allocate(5 + name.length).put(new byte[]{2, 0x01, 0x06, (byte) (name.length + 1), 0x09}).put(name);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    private boolean needsPassword() {
        return deviceType != 0;
    }

    // ---- clock and logs, as the controller keeps them ----

    public synchronized int clock() {
        return clockBase + (int) ((System.currentTimeMillis() - clockSetAt) / 1000);
    }

    public synchronized void setClock(int utc) {
        clockBase = utc;
        clockSetAt = System.currentTimeMillis();
    }

    public synchronized String timezone() {
        int first = isPj() ? 10040 : 2;
        StringBuilder sb = new StringBuilder();
        for (int a = first; a < first + 40; a++) {
            int v = holding.getOrDefault(a, 0);
            sb.append((char) (v & 0xFF)).append((char) (v >> 8));
        }
        return sb.toString().replace("\0", "");
    }

    public synchronized int logCount() {
        return logs.size();
    }

    public synchronized void addPeriodicLog(int id, int sampleLength, int capacity, int sampleTime, int startUtc) {
        Log log = new Log(id, 0, sampleLength, capacity);
        log.sampleTime = sampleTime;
        log.start = startUtc;
        logs.add(log);
    }

    /**
     * Stores the next periodic sample, one sample time after the previous one.
     */
    public synchronized void recordSample(int id, byte[] sample) {
        Log log = log(0, id);
        log.lastIndex = (log.lastIndex + 1) % log.capacity;
        System.arraycopy(sample, 0, log.data, log.lastIndex * log.length, log.length);
        log.powerOn.set(log.lastIndex);
        log.last = log.current == 0 ? log.start : log.last + log.sampleTime;
        log.current = Math.min(log.current + 1, log.capacity);
    }

    public synchronized void addEventLog(int id, int recordLength, int capacity) {
        logs.add(new Log(id, 1, recordLength, capacity));
    }

    public synchronized void recordEvent(int id, int utc, byte[] record) {
        Log log = log(1, id);
        log.lastIndex = (log.lastIndex + 1) % log.capacity;
        log.times[log.lastIndex] = utc;
        System.arraycopy(record, 0, log.data, log.lastIndex * log.length, log.length);
        log.current = Math.min(log.current + 1, log.capacity);
    }

    private Log log(int type, int id) {
        for (Log log : logs) {
            if (log.type == type && log.id == id) {
                return log;
            }
        }
        throw new IllegalArgumentException("no log " + id);
    }

    /**
     * The log memory as files 1000.. of 20000 bytes: a 16-byte directory (log count at bytes 3-4),
     * then each log's header and body back to back.
     */
    private ByteBuffer logMemory() {
        ByteBuffer m = ByteBuffer.allocate(2 * FILE_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        m.putShort(3, (short) logs.size());
        m.position(16);
        for (Log log : logs) {
            int headerStart = m.position();
            int headerSize = log.type == 0 ? 48 : 36;
            for (int i = 0; i < 8; i++) {
                m.put(headerStart + i, (byte) (cuid >> (8 * i)));
            }
            m.position(headerStart + 8);
            m.put((byte) log.type).put((byte) 1).putShort((short) headerSize).putShort((short) log.id)
                    .putInt(log.capacity).putInt(log.length).putInt(log.current).putInt(log.lastIndex);
            if (log.type == 0) {
                m.putInt(log.sampleTime).putInt(log.start).putInt(log.last).putInt(0);
            } else {
                m.putInt(0);
            }
            byte[] header = new byte[headerSize - 2];
            m.position(headerStart);
            m.get(header);
            m.put(BrivotecBLEUtils.crc16CCITT(header, header.length));
            if (log.type == 0) {
                byte[] bitmap = Arrays.copyOf(log.powerOn.toByteArray(), (log.capacity + 7) / 8);
                m.put(bitmap);
            } else {
                for (int t : log.times) {
                    m.putInt(t);
                }
            }
            m.put(log.data);
        }
        return m;
    }

    // ---- the Modbus responder ----

    private synchronized byte[] answer(byte[] req) {
        if (req.length < 4 || !Arrays.equals(BrivotecBLEUtils.crc16CCITT(req, req.length - 2),
                Arrays.copyOfRange(req, req.length - 2, req.length))) {
            return null; // a damaged request gets no answer
        }
        // Every frame with a valid CRC is answered, whatever its first byte holds. The server
        // address is never compared with BRIVOTEC_MODBUS_ADDRESS, and address 0 gets a reply too,
        // whereas a Modbus server answers only its own address and never replies to a broadcast.
        int fc = req[1] & 0xFF;
        if (!keyOk || (needsPassword() && !passwordOk)) {
            return exception(fc, 1);
        }
        ByteBuffer in = ByteBuffer.wrap(req);
        switch (fc) {
            case 0x01: {
                // Any other start or quantity, a quantity of 0 included, gives exception 2. Modbus
                // would answer a quantity outside 1 to 2000 coils with exception 3, illegal data
                // value.
                if (in.getShort(2) != 0 || in.getShort(4) != 1 || isPj()) return exception(fc, 2);
                return response(fc, new byte[]{(byte) (coil0 ? 1 : 0)});
            }
            case 0x03:
            case 0x04: {
                // The quantity is not held to the Modbus range of 1 to 125 registers, which would
                // give exception 3. A quantity of 0 runs no loop and gets a normal reply with byte
                // count 0.
                int start = in.getShort(2) & 0xFFFF, count = in.getShort(4) & 0xFFFF;
                ByteBuffer out = ByteBuffer.allocate(count * 2);
                for (int a = start; a < start + count; a++) {
                    Integer v = fc == 3 ? readHolding(a) : readInput(a);
                    if (v == null) return exception(fc, 2);
                    out.putShort((short) (int) v);
                }
                return response(fc, out.array());
            }
            case 0x05: {
                int value = in.getShort(4) & 0xFFFF;
                // Modbus answers a coil value other than 0xFF00 or 0x0000 with exception 3,
                // illegal data value. This controller gives exception 2 for it, the same as for a
                // wrong address or a PJ type.
                if (isPj() || in.getShort(2) != 0 || (value != 0xFF00 && value != 0)) return exception(fc, 2);
                if (coil0 != (value == 0xFF00)) {
                    coil0 = value == 0xFF00;
                    applyClock(holding.getOrDefault(0, 0) << 16 | holding.getOrDefault(1, 0));
                }
                return frame(Arrays.copyOf(req, 6));
            }
            case 0x10: {
                // The byte count at offset 6 is never compared with twice the quantity, and the
                // quantity is not limited to 1 to 123 as Modbus asks. Values are taken from offset
                // 7 on for as many registers as the quantity names. A request one value short
                // therefore reads its own CRC as the last value, and a shorter one makes getShort
                // throw IndexOutOfBoundsException.
                int start = in.getShort(2) & 0xFFFF, count = in.getShort(4) & 0xFFFF;
                for (int a = start; a < start + count; a++) {
                    if (readHolding(a) == null) return exception(fc, 2);
                }
                for (int i = 0; i < count; i++) {
                    writeHolding(start + i, in.getShort(7 + 2 * i) & 0xFFFF);
                }
                return frame(Arrays.copyOf(req, 6));
            }
            case 0x11:
                return response(fc, deviceInfo());
            case 0x14: {
                // Only the first sub-request is served: Modbus lets one Read File Record request
                // carry several 7-byte sub-requests, counted by the byte count at offset 2, but
                // that count is never read. Nor is the record length held to what fits in one
                // response. response() keeps only the low byte of the data length, so 200 words
                // (402 bytes of data) are announced with a byte count of 146, and sub[0], 401,
                // becomes 145.
                int file = in.getShort(4) & 0xFFFF, record = in.getShort(6) & 0xFFFF, words = in.getShort(8) & 0xFFFF;
                int address = (file - 1000) * FILE_BYTES + record * 2;
                ByteBuffer memory = logMemory();
                if (req[3] != 6 || file < 1000 || record >= FILE_BYTES / 2 || address + 2 * words > memory.capacity()) {
                    return exception(fc, 2);
                }
                byte[] sub = new byte[2 + 2 * words];
                sub[0] = (byte) (1 + 2 * words);
                sub[1] = 6;
                System.arraycopy(memory.array(), address, sub, 2, 2 * words);
                return response(fc, sub);
            }
            default:
                return exception(fc, 1); // firmware transfer (71) and the rest are not offered
        }
    }

    private Integer readHolding(int a) {
        if (isPj()) {
            if (a == 27) return (int) setpointTenths;
            if (a == 29) return (int) temperatureTenths;
            if (a == 10000) return fwRelease;
            if (a == 10034) return rtcFail ? 1 : 0;
            if (a == 10081) return clock() & 0xFFFF;
            if (a == 10082) return clock() >>> 16;
            return a <= 42 || (a >= 10000 && a <= 10084) ? holding.getOrDefault(a, 0) : null;
        }
        if (a == 42) return (int) setpointTenths;
        if (a == 43) return (int) temperatureTenths;
        return a <= 41 ? holding.getOrDefault(a, 0) : null;
    }

    private Integer readInput(int a) {
        if (isPj() || a > 1) return null;
        return a == 0 ? clock() >>> 16 : clock() & 0xFFFF;
    }

    private void writeHolding(int a, int v) {
        if (a == (isPj() ? 27 : 42)) {
            setpointTenths = (short) v;
        } else if (isPj() && a == 10080 && v == 1) {
            applyClock(holding.getOrDefault(10084, 0) << 16 | holding.getOrDefault(10083, 0));
        } else if (isPj() && a == 10039) {
            resetArmed = v == 0x6585;
        } else if (isPj() && a == 10002 && v == 0x0607) {
            eepromCommits++;
            if (resetArmed) {
                logs.clear();
                resetArmed = false;
            }
        } else {
            holding.put(a, v);
            clockPending |= isPj() ? a == 10083 || a == 10084 : a <= 1;
        }
    }

    /**
     * The RTC takes the clock registers written since the last apply.
     */
    private void applyClock(int utc) {
        if (clockPending) {
            clockBase = utc;
            clockSetAt = System.currentTimeMillis();
            clockPending = false;
        }
    }

    /**
     * Report server id payload: [server id][run indicator][firmware type][firmware release]
     * [hardware code], zero up to byte 32, then a type 1 block with the project GUID and version.
     */
    private byte[] deviceInfo() {
        ByteBuffer b = ByteBuffer.allocate(32 + 23);
        b.put((byte) 1).put((byte) 0xFF).putShort((short) fwType).putShort((short) fwRelease).putShort((short) hwCode);
        b.position(32);
        b.put((byte) 23).put((byte) 1).put((byte) 0)
                .putLong(projectGuid.getMostSignificantBits()).putLong(projectGuid.getLeastSignificantBits())
                .putInt(projectVersion);
        return b.array();
    }

    private static byte[] response(int fc, byte[] data) {
        byte[] body = new byte[3 + data.length];
        body[0] = BrivotecBLEConstants.BRIVOTEC_MODBUS_ADDRESS;
        body[1] = (byte) fc;
        body[2] = (byte) data.length;
        System.arraycopy(data, 0, body, 3, data.length);
        return frame(body);
    }

    private static byte[] exception(int fc, int code) {
        return frame(new byte[]{BrivotecBLEConstants.BRIVOTEC_MODBUS_ADDRESS, (byte) (fc | 0x80), (byte) code});
    }

    private static byte[] frame(byte[] body) {
        byte[] out = Arrays.copyOf(body, body.length + 2);
        System.arraycopy(BrivotecBLEUtils.crc16CCITT(body, body.length), 0, out, body.length, 2);
        return out;
    }

    // ---- the GATT side ----

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        int permission = property == BluetoothGattCharacteristic.PROPERTY_READ
                ? BluetoothGattCharacteristic.PERMISSION_READ : BluetoothGattCharacteristic.PERMISSION_WRITE;
        return new BluetoothGattCharacteristic(uuid, property, permission);
    }

    private BluetoothGattCharacteristic config(UUID uuid) {
        return services.get(1).getCharacteristic(uuid);
    }

    private synchronized void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = shadowOf(gatt);
        for (BluetoothGattService s : services) {
            sg.addDiscoverableService(s);
        }
        sg.allowCharacteristicNotification(rx);
        BluetoothGattCallback app = sg.getGattCallback();
        sg.setGattCallback(new Relay(app));
        keyOk = passwordOk = notifying = false;
        mtu = 23;
        for (UUID feedback : new UUID[]{BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY,
                BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD, BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD}) {
            if (config(feedback) != null) config(feedback).setValue(new byte[]{0});
        }
        shadowOf(device).setCreatedBond(true); // accepts pairing on each connection
        main.post(() -> sg.notifyConnection(device.getAddress()));
    }

    private synchronized void onWrite(BluetoothGatt gatt, BluetoothGattCallback app, UUID uuid, byte[] value) {
        if (uuid.equals(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_TX)) {
            byte[] reply = answer(value);
            if (reply != null && notifying) {
                int chunk = mtu - 3;
                radio.schedule(() -> {
                    for (int i = 0; i < reply.length; i += chunk) {
                        byte[] part = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + chunk));
                        rx.setValue(part);
                        app.onCharacteristicChanged(gatt, rx, part);
                    }
                }, 20, TimeUnit.MILLISECONDS);
            }
        } else if (uuid.equals(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY)) {
            keyOk = Arrays.equals(value, accessKey);
            config(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY).setValue(new byte[]{(byte) (keyOk ? 1 : 0)});
        } else if (uuid.equals(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD)) {
            passwordOk = keyOk && password.equals(new String(value, StandardCharsets.UTF_8));
            config(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD).setValue(new byte[]{(byte) (passwordOk ? 1 : 0)});
        } else if (uuid.equals(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD)) {
            boolean ok = keyOk && passwordOk && value.length > 0;
            if (ok) password = new String(value, StandardCharsets.UTF_8);
            config(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD).setValue(new byte[]{(byte) (ok ? 1 : 0)});
        } else if (keyOk && uuid.equals(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_SET_NAME)) {
            shadowOf(device).setName(new String(value, StandardCharsets.UTF_8));
        } else if (keyOk) {
            advertising.put(uuid, value);
        }
    }

    /**
     * Sits between the shadow and the app's callback: link events are handed on through the main
     * looper, reads answer at once, writes reach the controller.
     */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                synchronized (SimulatedBrivotecController.this) {
                    keyOk = passwordOk = notifying = false;
                }
            }
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            mtu = Math.min(requested, MAX_MTU);
            main.post(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic() == rx) {
                synchronized (SimulatedBrivotecController.this) {
                    notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            }
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(g, app, c.getUuid(), shadowOf(g).getLatestWrittenBytes());
            main.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }
    }

    private static final class Log {
        final int id, type, length, capacity;
        final byte[] data;
        final BitSet powerOn = new BitSet();
        final int[] times;
        int sampleTime, start, last, current, lastIndex = -1;

        Log(int id, int type, int length, int capacity) {
            this.id = id;
            this.type = type;
            this.length = length;
            this.capacity = capacity;
            this.data = new byte[length * capacity];
            this.times = new int[capacity];
        }
    }
}
