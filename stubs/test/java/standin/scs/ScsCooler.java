/*
 * Stand-in for an SCS (Wellington) cooler controller seen through Robolectric's Bluetooth shadows.
 * It answers the SCS SDK (com.dravalix.scs.scscommunicationsdk) from its own state: its name
 * (the 19-character controller id), identifiers, status, lifetime counts, beacon configuration,
 * clock and event log.
 *
 * - Services and characteristics as CoolerImplBleGattCallback checks them: admin (request, write;
 *   response, read), config (diagnostic Rx, write; data, read and notify) and asset track (Tx,
 *   Rx, status and notify with notifications, and the OEM serial, bottler asset and cooler model
 *   texts, NUL-terminated, read and write).
 * - Commands written to the request characteristic are answered in the response characteristic,
 *   which the SDK reads or looks at when the write completes: the authorisation (1: request,
 *   answered with the cooler's mode and a fresh challenge; 2: attempt, answered with the product
 *   when the answer fits the mode: 0 the challenge, 1 ~CRC32 of it, 2 RC4 with the vendor's seed,
 *   which no stand-in holds, so always refused, 3 AES with the cooler's hex secret), 0x83
 *   controller id, the beacon reads 0x40 to 0x45, the beacon writes 0x48 (advertising) and 0x49
 *   (UUID), and 8 (new controller id, answered [8, 1] in the data characteristic). A diagnostic
 *   write to 0x3802 is the database sync: the new controller id takes effect.
 * - Memory reads written to the asset track Rx ([3, address, length]; from protocol 18 the
 *   length byte is length << 2 | address bits 16-17) are answered with a notification on the
 *   notify characteristic: the request's four bytes, then the memory. The memory map (status,
 *   lifetime counts, iBeacon, event log descriptor and blocks) is the one the SDK's track state
 *   machine uses: see TrackStateHandler.kt and the README.
 * - It reports itself as a product whose revision the SDK does not support (a Click Lancer
 *   sample without Lancer support), so the SDK skips the controller definition, a signed asset
 *   that stays out of the build, and goes on with empty capabilities.
 * The shadow's callbacks pass through a relay that answers, then hands them on to the app's
 * callback on the main looper.
 */
package standin.scs;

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

import com.dravalix.scs.scscommunicationsdk.ProductId;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ScsCooler {
    static final UUID ADMIN = UUID.fromString("6D90C7B0-A704-455F-92D1-9889ECAF636A");
    static final UUID REQUEST = UUID.fromString("34D81C0D-A398-4828-B702-8B7F42F5BF96");
    static final UUID RESPONSE = UUID.fromString("673EBC29-FB79-4FBB-8B86-C3255A12F784");
    static final UUID CONFIG = UUID.fromString("E523405A-8273-407D-A8AB-F1BF20F45B19");
    static final UUID DIAGNOSTIC = UUID.fromString("71D86C61-FFCA-4A47-A6CD-B79650E6DCB3");
    static final UUID DATA = UUID.fromString("DCD9889F-C7A7-4344-8EDC-C968F8E13EF0");
    static final UUID TRACK = UUID.fromString("1DECA38D-DC21-484E-83F2-E90866AC40B1");
    static final UUID TX = UUID.fromString("D224EEED-BB11-416D-B587-01D0DBEE198B");
    static final UUID RX = UUID.fromString("0D3DE66C-9B66-4D21-B2CF-9D4ABB18E60D");
    static final UUID STATUS = UUID.fromString("EFDD2460-6E34-4BC6-A262-32F0D30E8D65");
    static final UUID NOTIFY = UUID.fromString("FFDD2460-6E34-4BC6-A262-32F0D30E8D65");
    static final UUID OEM_SERIAL = UUID.fromString("864580BA-C669-4B97-B4BA-B729B7A30FA3");
    static final UUID BOTTLER_ASSET = UUID.fromString("23201DEA-C8DA-44C6-B170-136A597901E2");
    static final UUID MODEL = UUID.fromString("D8EB11C3-92C3-4195-9DC0-FEE7ED5FA16B");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int LOG_ADDRESS = 0x1000, BLOCK_SIZE = 64, BLOCK_COUNT = 8, HEADER = 16;
    static final int STATUS_ACTIVE = 0xFF00, STATUS_FULL = 0x0000;

    public final String mac;
    public final BluetoothDevice device;
    /** The controller id, which the cooler advertises as its name. */
    public String name;
    /** 0 challenge, 1 CRC32, 2 seeded RC4, 3 AES with {@link #secret}. */
    public int authMode = 1;
    public String secret;
    public int productId = ProductId.PRODUCT_ID_CLICK_LANCER.getCode(), productRevision = 1;
    public int protocolVersion = 16, softwareVersion = 1650, firmwareVersion = 24, hardwareVersion = 3;
    public String oemSerial = "", bottlerAsset = "", model = "";
    public UUID beaconUuid = new UUID(0, 0);
    public int major, minor, advertisingInterval = 1000, rotationInterval = 10, lowPowerRate, outputPower = 4, beaconFlags;
    public int alarm, statusFlags, temperatureTenths, ambientTemperature, doorSensorPort, motionSensorPort;
    public int hardwareId, otaRevision, highSideRevision, compressorOutletTemperature;
    public char temperatureUnit = 'C';
    public long operatingHours, hoursOutsideVoltage, voltageSurges, compressorStarts, compressorRunHours, doorOpenings;
    /** The cooler's clock: a raw timestamp in seconds. */
    public long clock = 100_000;
    public boolean authorised;
    public int databaseSyncs;
    /** How many of the next memory read answers are lost on the air; reads asked for are counted. */
    public int answersToLose, memoryReads;

    private final byte[] log = new byte[BLOCK_SIZE * BLOCK_COUNT];
    private int activeBlock;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final BluetoothGattService[] services;
    private final BluetoothGattCharacteristic request, response, diagnostic, data, rx, status, notify, oemSerialText, assetText, modelText;
    private byte[] challenge = new byte[4];
    private String newName;

    public ScsCooler(String mac, String name) {
        this.mac = mac;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        request = characteristic(REQUEST, BluetoothGattCharacteristic.PROPERTY_WRITE);
        response = characteristic(RESPONSE, BluetoothGattCharacteristic.PROPERTY_READ);
        diagnostic = characteristic(DIAGNOSTIC, BluetoothGattCharacteristic.PROPERTY_WRITE);
        data = characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        rx = characteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE);
        status = characteristic(STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        notify = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        oemSerialText = characteristic(OEM_SERIAL, rw);
        assetText = characteristic(BOTTLER_ASSET, rw);
        modelText = characteristic(MODEL, rw);
        services = new BluetoothGattService[]{
                service(ADMIN, request, response),
                service(CONFIG, diagnostic, data),
                service(TRACK, characteristic(TX, BluetoothGattCharacteristic.PROPERTY_READ), rx, status, notify, oemSerialText, assetText, modelText)};
        Arrays.fill(log, (byte) 0xFF);
        writeHeader(0, STATUS_ACTIVE, 0);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, 0);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) s.addCharacteristic(c);
        return s;
    }

    /** The advertisement a scan delivers: flags, the Generic Access service and the name. */
    public ScanResult scanResult(int rssi) {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer adv = ByteBuffer.allocate(9 + nameBytes.length)
                .put(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x00, 0x18, (byte) (nameBytes.length + 1), 0x09}).put(nameBytes);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** Makes the cooler answer connections to its MAC on the default adapter. */
    public ScsCooler attach() {
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            for (BluetoothGattService s : services) sg.addDiscoverableService(s);
            sg.allowCharacteristicNotification(status);
            sg.allowCharacteristicNotification(notify);
            sg.allowCharacteristicNotification(data);
            sg.setGattCallback(new Relay(sg.getGattCallback()));
            authorised = false;
            oemSerialText.setValue(text(oemSerial));
            assetText.setValue(text(bottlerAsset));
            modelText.setValue(text(model));
            main.post(() -> sg.notifyConnection(mac));
        });
        return this;
    }

    private static byte[] text(String s) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), s.length() + 1);
    }

    private static String text(byte[] value) {
        int end = 0;
        while (end < value.length && value[end] != 0) end++;
        return new String(value, 0, end, StandardCharsets.US_ASCII);
    }

    // ---- the event log, as the cooler writes it ----

    /** Logs an event: its type (1 door open, 2 compressor run, 3 power off, 4 temperature alarm, 5 defrost). */
    public void addEvent(int type, long rawTimestamp, int durationSeconds) {
        append(rawTimestamp, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 1).put((byte) type).putInt((int) rawTimestamp).putShort((short) durationSeconds).array());
    }

    /** Logs a statistics set: label ids (1 door openings, 2 compressor run minutes, 3 average temperature in tenths, 4 power off minutes) and values in pairs. */
    public void addStatistics(long rawTimestamp, int... labelsAndValues) {
        ByteBuffer item = ByteBuffer.allocate(6 + 3 * (labelsAndValues.length / 2)).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 4).put((byte) (labelsAndValues.length / 2)).putInt((int) rawTimestamp);
        for (int i = 0; i + 1 < labelsAndValues.length; i += 2) item.put((byte) labelsAndValues[i]).putShort((short) labelsAndValues[i + 1]);
        append(rawTimestamp, item.array());
    }

    /** Writes an item in the block being written; a full block is closed and the next (oldest) one erased for it. */
    private void append(long rawTimestamp, byte[] item) {
        int at = activeBlock * BLOCK_SIZE;
        int used = u16(log, at + 2);
        if (used + item.length > BLOCK_SIZE - HEADER) {
            writeHeader(activeBlock, STATUS_FULL, used);
            activeBlock = (activeBlock + 1) % BLOCK_COUNT;
            at = activeBlock * BLOCK_SIZE;
            Arrays.fill(log, at, at + BLOCK_SIZE, (byte) 0xFF);
            used = 0;
        }
        if (used == 0) putU32(log, at + 4, rawTimestamp);
        System.arraycopy(item, 0, log, at + HEADER + used, item.length);
        putU32(log, at + 8, rawTimestamp);
        writeHeader(activeBlock, STATUS_ACTIVE, used + item.length);
    }

    private void writeHeader(int block, int blockStatus, int used) {
        int at = block * BLOCK_SIZE;
        putU16(log, at, blockStatus);
        putU16(log, at + 2, used);
        putU16(log, at + 12, crc16(log, at + HEADER, used));
    }

    static int crc16(byte[] bytes, int from, int length) {
        int crc = 0xFFFF;
        for (int i = from; i < from + length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }

    // ---- memory, as the track state machine reads it ----

    private byte[] memory(int address, int length) {
        ByteBuffer m = ByteBuffer.allocate(LOG_ADDRESS + log.length).order(ByteOrder.LITTLE_ENDIAN);
        m.putInt(0x0000, (int) clock);
        m.position(0x0010);
        m.put((byte) alarm).put((byte) temperatureUnit).putShort((short) statusFlags).putShort((short) temperatureTenths)
                .putShort((short) ambientTemperature).put((byte) doorSensorPort).put((byte) motionSensorPort)
                .putShort((short) hardwareId).putShort((short) otaRevision).putShort((short) highSideRevision);
        m.putInt((int) operatingHours).putInt((int) hoursOutsideVoltage).putInt((int) voltageSurges).putInt((int) compressorStarts);
        m.putInt((int) compressorRunHours).putInt((int) doorOpenings).putShort((short) compressorOutletTemperature);
        m.position(0x0040);
        m.order(ByteOrder.BIG_ENDIAN).putLong(beaconUuid.getMostSignificantBits()).putLong(beaconUuid.getLeastSignificantBits());
        m.order(ByteOrder.LITTLE_ENDIAN).putShort((short) major).putShort((short) minor).putShort((short) advertisingInterval)
                .putShort((short) rotationInterval).putShort((short) lowPowerRate).put((byte) outputPower).put((byte) 0)
                .putShort((short) beaconFlags);
        m.position(0x0060);
        m.putShort((short) LOG_ADDRESS).putShort((short) BLOCK_SIZE).putShort((short) BLOCK_COUNT).putShort((short) activeBlock);
        m.position(LOG_ADDRESS);
        m.put(log);
        return Arrays.copyOfRange(m.array(), address, Math.min(m.capacity(), address + length));
    }

    // ---- the protocol ----

    /** The answer to a command written to the request characteristic, or null for none. */
    private byte[] command(byte[] v) {
        int op = v[0] & 0xFF;
        if (op == 1) {
            boolean known = v.length >= 11 && u16(v, 3) == Integer.parseInt(name.substring(13, 16));
            random.nextBytes(challenge);
            return known ? new byte[]{1, (byte) authMode, challenge[0], challenge[1], challenge[2], challenge[3]} : new byte[]{1, (byte) 0xFF};
        }
        if (op == 2) {
            authorised = v.length >= 5 && Arrays.equals(Arrays.copyOfRange(v, 1, 5), expectedAnswer());
            ByteBuffer reply = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put((byte) 2).put((byte) 0).put((byte) 0)
                    .putShort((short) (authorised ? 0 : 1)).putShort((short) protocolVersion).putShort((short) softwareVersion)
                    .putShort((short) firmwareVersion).putShort((short) hardwareVersion).putShort((short) (productId << 8 | productRevision));
            return reply.array();
        }
        if (!authorised) return new byte[]{(byte) op, (byte) 0xFF};
        ByteBuffer reply = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) op);
        switch (op) {
            case 0x83: reply.put(name.getBytes(StandardCharsets.US_ASCII)); break;
            case 0x40: reply.putShort((short) advertisingInterval).put((byte) outputPower).put((byte) 0)
                    .putShort((short) rotationInterval).putShort((short) 0).putShort((short) lowPowerRate); break;
            case 0x41: reply.put(new byte[16]); break;
            case 0x42: reply.order(ByteOrder.BIG_ENDIAN).putShort((short) beaconFlags).putShort((short) 0); break;
            case 0x43: reply.put(Arrays.copyOf(oemSerial.getBytes(StandardCharsets.US_ASCII), 10)); break;
            case 0x44: reply.put(ByteBuffer.allocate(8).putLong(Long.parseLong(mac.replace(":", ""), 16)).array(), 2, 6); break;
            case 0x45: reply.put(Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 16)); break;
            case 0x48:
                advertisingInterval = u16(v, 5);
                rotationInterval = u16(v, 7);
                if (v.length >= 11) lowPowerRate = u16(v, 9);
                break;
            case 0x49: {
                ByteBuffer uuid = ByteBuffer.wrap(v, 1, 16);
                beaconUuid = new UUID(uuid.getLong(), uuid.getLong());
                break;
            }
            case 8:
                newName = new String(v, 1, v.length - 1, StandardCharsets.US_ASCII);
                data.setValue(new byte[]{8, (byte) (newName.length() == 19 ? 1 : 0)});
                break;
            default: reply.put((byte) 0xFF);
        }
        return Arrays.copyOf(reply.array(), reply.position());
    }

    /** What the authorisation attempt must carry for the challenge in this cooler's mode. */
    private byte[] expectedAnswer() {
        try {
            switch (authMode) {
                case 0: return challenge.clone();
                case 1: {
                    CRC32 crc = new CRC32();
                    crc.update(challenge);
                    return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) ~crc.getValue()).array();
                }
                case 3: {
                    if (secret == null) return null;
                    byte[] iv = new byte[16];
                    for (int i = 0; i < 16; i++) iv[i] = challenge[i % 4];
                    Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
                    aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(secret), "AES"), new IvParameterSpec(iv));
                    return Arrays.copyOf(aes.doFinal(Arrays.copyOf(challenge, 16)), 4);
                }
                default: return null; // mode 2: the RC4 seed is the vendor's, which no stand-in holds
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** A diagnostic write: [6, address, length, data]; 0x3802 is the database sync. */
    private void diagnostic(byte[] v) {
        if (authorised && v.length >= 4 && v[0] == 6 && u16(v, 1) == 0x3802) {
            databaseSyncs++;
            if (newName != null) name = newName;
            newName = null;
        }
    }

    /** The answer to a memory read written to the asset track Rx: the request, then the memory. */
    private byte[] memoryRead(byte[] v) {
        if (!authorised || v.length != 4 || v[0] != 3) return null;
        memoryReads++;
        if (answersToLose > 0) {
            answersToLose--;
            return null;
        }
        int address = u16(v, 1), length = v[3] & 0xFF;
        if (protocolVersion >= 18) {
            address |= (length & 3) << 16;
            length >>= 2;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(v, 0, 4);
        byte[] bytes = memory(address, length);
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static void putU16(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private static void putU32(byte[] b, int at, long value) {
        putU16(b, at, (int) value);
        putU16(b, at + 2, (int) (value >> 16));
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Sits between the shadow and the app's callback: answers from the cooler's state, then hands on. */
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
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            byte[] answer = null;
            if (c == request) {
                byte[] reply = command(v);
                if (reply != null) response.setValue(reply);
            } else if (c == diagnostic) {
                diagnostic(v);
            } else if (c == rx) {
                answer = memoryRead(v);
            } else if (c == oemSerialText && authorised) {
                oemSerial = text(v);
            } else if (c == assetText && authorised) {
                bottlerAsset = text(v);
            } else if (c == modelText && authorised) {
                model = text(v);
            }
            main.post(() -> app.onCharacteristicWrite(g, c, status));
            if (answer != null) {
                byte[] value = answer;
                main.post(() -> {
                    notify.setValue(value);
                    app.onCharacteristicChanged(g, notify, value);
                });
            }
        }
    }
}
