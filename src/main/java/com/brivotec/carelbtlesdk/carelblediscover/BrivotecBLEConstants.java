/*
 * Central constant holder for the BLE layer: buffer and timing limits, Modbus function codes with
 * the sub-operation codes of function 71, numeric result codes for each operation, status and
 * parsing values, and the GATT service, characteristic and descriptor UUIDs. The lookup maps and
 * the service list are built once when the class loads and wrapped read-only. getAccessToken picks
 * the 16-byte token for a device. It prefers a hex string from the device access record and
 * otherwise falls back to one of two built-in arrays chosen by device type.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import android.text.TextUtils;

import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;
import com.zendeto.androidlelibrary.config.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Declared abstract and holding only static members, so it serves as a namespace and is never
 * instantiated.
 */
public abstract class BrivotecBLEConstants {
    /**
     * Log tag for debug output; the wake lock tag below starts with the same text.
     */
    public static final String BRIVOTEC_BLE_TAG = "BRIVOTEC_BLE_DEMO";

    /**
     * Requested MTU; the buffer size below is exactly twice this value (2 × 300 = 600).
     */
    public static final int BRIVOTEC_BLE_DEVICE_MTU = 300;
    public static final int BRIVOTEC_BLE_BUFFER_SIZE = 600;
    public static final int BRIVOTEC_BLE_MAX_LOG_CHUNK_SIZE = 50;
    /**
     * Boot wait in milliseconds; 10000 ms equals 10 seconds.
     */
    public static final int BRIVOTEC_BLE_BOOT_TIME_MILLIS = 10000;
    public static final int BRIVOTEC_BLE_EVENT_LOG_HEADER_SIZE = 36;
    public static final int BRIVOTEC_BLE_PERIODIC_LOG_HEADER_SIZE = 48;
    public static final int BRIVOTEC_BLE_BOOTLOADER_SLAVE_ID = 489;
    /**
     * Typed as byte so each value fits directly into a byte[] payload without a cast.
     */
    public static final byte BRIVOTEC_BLE_BOOTLOADER_MODE_OFF = (byte)0x00;
    public static final byte BRIVOTEC_BLE_BOOTLOADER_MODE_ON = (byte)0x01;


    /**
     * Values match the function codes of the public Modbus standard, and each fits in the single
     * function-code byte of a frame.
     */
    public static final byte BRIVOTEC_FUNC_REPORTSERVERID = 17;
    public static final byte BRIVOTEC_FUNC_READCOILS = 1;
    public static final byte BRIVOTEC_FUNC_READDISCRETEINPUTS = 2;
    public static final byte BRIVOTEC_FUNC_READHOLDINGREGISTERS = 3;
    public static final byte BRIVOTEC_FUNC_READINPUTREGISTERS = 4;
    public static final byte BRIVOTEC_FUNC_READEXCEPTIONSTATUS = 7;
    public static final byte BRIVOTEC_FUNC_READFILERECORD = 20;
    public static final byte BRIVOTEC_FUNC_WRITESINGLECOIL = 5;
    public static final byte BRIVOTEC_FUNC_WRITESINGLEREGISTER = 6;
    public static final byte BRIVOTEC_FUNC_WRITEMULTIPLEREGISTERS = 16;
    /**
     * 71 lies in the Modbus user-defined range (65 to 72), so its meaning is device specific; the
     * OP constants that follow select which sub-operation a function 71 request carries.
     */
    public static final byte BRIVOTEC_FUNC_WRITE71 = 71;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_REMAIN_IN_BOOTLOADER = 0;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_CONFIGURATION_OF_PROTOCOL = 1;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_SELECT_AREA = 2;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_PROTOCOL_CAPABILITY = 3;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_REQUEST_TO_SEND = 4;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_GET_CRC_DEFINED_AREA = 5;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_SEND_DATA_SEGMENT = 6;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_CONTROL_CHECK = 7;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_READ_BACK = 8;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_CRYPT_KEY_DEFINITION = 9;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_BOOT_MODE_MANAGEMENT = 10;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_RELEASE_FOR_DEFINED_AREA = 11;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_RESET_ID = 12;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_DATA_LENGTH = 13;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_STOP_DATA = 15;
    public static final byte BRIVOTEC_FUNC_WRITE71_OP_SIGNATURE_ID = 17;

    /**
     * Modbus unit address; in the standard, 0 is broadcast and 1 to 247 address a single device,
     * so 1 targets one unit.
     */
    public static final byte BRIVOTEC_MODBUS_ADDRESS = 1;

    /**
     * All four prefixes begin with PLOG_, so a startsWith(PLOG) test also matches strings built
     * from PLOG_ID_, PLOG_START_ and PLOG_LAST_.
     */
    public static final String PLOG_ID = "PLOG_ID_";
    public static final String PLOG_START = "PLOG_START_";
    public static final String PLOG_LAST = "PLOG_LAST_";
    public static final String PLOG = "PLOG_";
    /**
     * Android wake lock tags are conventionally written as prefix:name; this one uses the log tag
     * as its prefix.
     */
    public static final String BRIVOTEC_WAKE_LOCK_TAG = "BRIVOTEC_BLE_DEMO:wakelock";

    public static final int LOG_SAMPLE_INTERVAL = 3600;

    //failures
    public static final int BRIVOTEC_BLE_NOTIF_FAILED = 8;
    /**
     * Failure codes 7 to 9 are all below the lowest operation outcome code (11), so the two groups
     * never share a value.
     */
    public static final int BRIVOTEC_BLE_TIMEOUT_REACHED = 9;
    public static final int BRIVOTEC_BLE_WRITE_FAILED = 7;

    //operation outcomes
    public static final int BRIVOTEC_BLE_READ01_OK = 11;
    /**
     * Modbus-derived outcomes are the function number times ten plus 1 for OK or plus 2 for KO.
     * For example, function 3 gives 31 and 32, function 14 gives 141 and 142, and function 71
     * gives 711 and 712, with 713 added for a timeout.
     */
    public static final int BRIVOTEC_BLE_READ01_KO = 12;
    public static final int BRIVOTEC_BLE_READ03_OK = 31;
    public static final int BRIVOTEC_BLE_READ03_KO = 32;
    public static final int BRIVOTEC_BLE_READ04_OK = 41;
    public static final int BRIVOTEC_BLE_READ04_KO = 42;
    public static final int BRIVOTEC_BLE_WRITE05_OK = 51;
    public static final int BRIVOTEC_BLE_WRITE05_KO = 52;
    public static final int BRIVOTEC_BLE_WRITE06_OK = 61;
    public static final int BRIVOTEC_BLE_WRITE06_KO = 62;
    public static final int BRIVOTEC_BLE_READ14_OK = 141;
    public static final int BRIVOTEC_BLE_READ14_KO = 142;
    public static final int BRIVOTEC_BLE_WRITE16_OK = 161;
    public static final int BRIVOTEC_BLE_WRITE16_KO = 162;
    public static final int BRIVOTEC_BLE_WRITE71_OK = 711;
    public static final int BRIVOTEC_BLE_WRITE71_KO = 712;
    public static final int BRIVOTEC_BLE_WRITE71_TIMEOUT = 713;
    /**
     * Named operations from here on use a base value for OK and the next integer for KO, for
     * example 100 and 101 for set timezone or 1040 and 1041 for set password.
     */
    public static final int BRIVOTEC_BLE_SETTIMEZONE_OK = 100;
    public static final int BRIVOTEC_BLE_SETTIMEZONE_KO = 101;
    public static final int BRIVOTEC_BLE_GETTIMEZONE_OK = 200;
    public static final int BRIVOTEC_BLE_GETTIMEZONE_KO = 201;
    public static final int BRIVOTEC_BLE_SETNAME_OK = 300;
    public static final int BRIVOTEC_BLE_SETNAME_KO = 301;
    public static final int BRIVOTEC_BLE_SETTIMESTAMP_OK = 400;
    public static final int BRIVOTEC_BLE_SETTIMESTAMP_KO = 401;
    public static final int BRIVOTEC_BLE_GETTIMESTAMP_OK = 500;
    public static final int BRIVOTEC_BLE_GETTIMESTAMP_KO = 501;
    public static final int BRIVOTEC_BLE_GETRTCFAIL_OK = 550;
    public static final int BRIVOTEC_BLE_GETRTCFAIL_KO = 551;
    public static final int BRIVOTEC_BLE_SETSETPOINT_OK = 600;
    public static final int BRIVOTEC_BLE_SETSETPOINT_KO = 601;
    public static final int BRIVOTEC_BLE_GETSETPOINT_OK = 700;
    public static final int BRIVOTEC_BLE_GETSETPOINT_KO = 701;
    public static final int BRIVOTEC_BLE_GETTEMPERATURE_OK = 800;
    public static final int BRIVOTEC_BLE_GETTEMPERATURE_KO = 801;
    public static final int BRIVOTEC_BLE_GETLOGS_OK = 900;
    public static final int BRIVOTEC_BLE_GETLOGS_KO = 901;
    public static final int BRIVOTEC_BLE_SETMODE_OK = 900;
    public static final int BRIVOTEC_BLE_SETMODE_KO = 901;
    public static final int BRIVOTEC_BLE_SETENABLEOP_OK = 1000;
    public static final int BRIVOTEC_BLE_SETENABLEOP_KO = 1001;
    public static final int BRIVOTEC_BLE_HANDSHAKE_OK = 1010;
    public static final int BRIVOTEC_BLE_HANDSHAKE_KO = 1011;
    public static final int BRIVOTEC_BLE_REFRESHEEPROM_OK = 1020;
    public static final int BRIVOTEC_BLE_REFRESHEEPROM_KO = 1021;
    public static final int BRIVOTEC_BLE_RESETLOGS_OK = 1030;
    public static final int BRIVOTEC_BLE_RESETLOGS_KO = 1031;
    public static final int BRIVOTEC_BLE_SETPASSWORD_OK = 1040;
    public static final int BRIVOTEC_BLE_SETPASSWORD_KO = 1041;
    public static final int BRIVOTEC_BLE_SETNEWPASSWORD_OK = 1050;
    public static final int BRIVOTEC_BLE_SETNEWPASSWORD_KO = 1051;
    public static final int BRIVOTEC_BLE_SETINSTANCE_OK = 1060;
    public static final int BRIVOTEC_BLE_SETINSTANCE_KO = 1061;
    public static final int BRIVOTEC_BLE_SETMAJMIN_OK = 1070;
    public static final int BRIVOTEC_BLE_SETMAJMIN_KO = 1071;
    public static final int BRIVOTEC_BLE_GETPERIODICHEADER_OK = 1070;
    public static final int BRIVOTEC_BLE_GETPERIODICHEADER_KO = 1071;
    public static final int BRIVOTEC_BLE_GETDEVICEINFO_OK = 1072;
    public static final int BRIVOTEC_BLE_GETDEVICEINFO_KO = 1073;
    public static final int BRIVOTEC_BLE_GETPJVERSION_OK = 1080;
    public static final int BRIVOTEC_BLE_GETPJVERSION_KO = 1081;

    //statuses
    public static final int BRIVOTEC_BLE_OBJ_STATUS_UNINITIALIZED = 0;
    /**
     * Ordered 0 < 1 < 2 as an object moves from uninitialized to connected.
     */
    public static final int BRIVOTEC_BLE_OBJ_STATUS_INITIALIZED = 1;
    public static final int BRIVOTEC_BLE_OBJ_STATUS_CONNECTED = 2;


    //log type
    public static final int BRIVOTEC_BLE_LOGTYPE_PERIODIC = 0;
    public static final int BRIVOTEC_BLE_LOGTYPE_EVENT = 1;

    //log parsing outcome
    public static final int BRIVOTEC_BLE_PARSE_NO_RESULT = 0;
    /**
     * 0 means no result was produced, which is distinct from 2 (incomplete data) and 3 (CRC
     * mismatch).
     */
    public static final int BRIVOTEC_BLE_PARSE_OK = 1;
    public static final int BRIVOTEC_BLE_PARSE_INCOMPLETE = 2;
    public static final int BRIVOTEC_BLE_PARSE_WRONG_CRC = 3;


    public static final int INVOKE_FILE_PICKER = 1;

    /**
     * This service and the TX and RX characteristics share one widely used UART-over-BLE base UUID
     * and differ only in the first field (0001, 0002, 0003).
     */
    public static final UUID BRIVOTEC_SERVICE_UUID_1 =
            UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * This service heads a custom family: characteristics 0004 to 000E reuse its base and differ
     * only in the leading field.
     */
    public static final UUID BRIVOTEC_SERVICE_UUID_2 =
            UUID.fromString("EFAD0001-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_TX =
            UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");

    public static final UUID BRIVOTEC_CHARACTERISTIC_RX =
            UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    public static final UUID BRIVOTEC_CHARACTERISTIC_SET_NAME =
            UUID.fromString("EFAD0004-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY =
            UUID.fromString("EFAD0005-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY =
            UUID.fromString("EFAD0006-1BDF-4559-872E-B7947C44EBD8");

    /**
     * Standard Client Characteristic Configuration descriptor (0x2902 on the Bluetooth base UUID).
     * A peer sends notifications or indications only after a client writes the enable value into
     * it.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD =
            UUID.fromString("EFAD0007-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD =
            UUID.fromString("EFAD0008-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD =
            UUID.fromString("EFAD0009-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD =
            UUID.fromString("EFAD000A-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN =
            UUID.fromString("EFAD000B-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE =
            UUID.fromString("EFAD000C-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE =
            UUID.fromString("EFAD000D-1BDF-4559-872E-B7947C44EBD8");

    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID =
            UUID.fromString("EFAD000E-1BDF-4559-872E-B7947C44EBD8");

    /**
     * Raw List holding both service UUIDs; the unmodifiable wrapper throws
     * UnsupportedOperationException on add or remove, and Arrays.asList already fixes the size.
     */
    public static final List serviceUuids = Collections.unmodifiableList(Arrays.asList(BRIVOTEC_SERVICE_UUID_1, BRIVOTEC_SERVICE_UUID_2));
    /**
     * Each lookup wraps one map instance created when this class loads; any change attempted
     * through the wrapper throws UnsupportedOperationException.
     */
    public static final Map uuidLookup = Collections.unmodifiableMap(new BrivotecExtendedServiceMap());
    public static final Map nameLookup = Collections.unmodifiableMap(new BrivotecServiceMap());

    /**
     * Built-in fallback tokens of 16 bytes each. They are mutable arrays shared by every caller of
     * getAccessToken, so callers must not write into a returned array.
     */
    public static final byte[] defaultAccessToken = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

    public static final byte[] alternateAccessToken = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

    /**
     * A non-empty token string is decoded from hex; otherwise the device type chooses the built-in
     * array. For example, type 3 with an empty string returns alternateAccessToken, and type 2
     * returns defaultAccessToken. deviceAccess itself must be non-null.
     */
    public static byte[] getAccessToken(BrivotecDeviceAccess deviceAccess) {
        // TextUtils.isEmpty treats null and the zero-length string alike, so both take the
        // built-in token path.
        if(TextUtils.isEmpty(deviceAccess.getAccessToken()) ) {
            // device types 1 and 3 use the alternate token
            switch (deviceAccess.getDeviceType()) {
                case 1:
                case 3:
                    return alternateAccessToken;

                default:
                    return defaultAccessToken;
            }
        }
        else {
            try {
                return Utils.hexToBytes(deviceAccess.getAccessToken());
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the hex decode lands here after printStackTrace, and the
                // default array is returned whatever the device type, so even types 1 and 3 get
                // defaultAccessToken when the string cannot be decoded.
                return defaultAccessToken;
            }
        }
    }

}
