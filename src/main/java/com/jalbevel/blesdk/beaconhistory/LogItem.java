/*
 * Parses one binary device log record into a timestamped event with a readable parameter string,
 * and converts it to and from JSON. The constructor reads a little-endian layout: a 4-byte
 * unsigned event id, an 8-byte timestamp and a 1-byte event code, followed by event-specific
 * bytes. Those bytes are turned into params using the nested code enums and DfuEventParam. The
 * whole record is also kept as Base64. toJson and json write two different key layouts, and only
 * the json layout can be read back by fromJson.
 */
package com.jalbevel.blesdk.beaconhistory;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.json.JSONObject;

public class LogItem {
    public enum Event {
        BOOT(0), GATT_AUTH(1), HISTORY_READ(2), SETTINGS_CHANGE(3), DFU_ENTER_REQUEST(4),
        BEACON_EVENT_DONGLE_EVENT(5), BEACON_EVENT_MG_CALIBRATION(6), BEACON_EVENT_DFU_STATUS(7);

        private int num;
        Event(int num) {
            // The cast to byte stores each code as a signed byte value, so lookup compares the
            // same way a raw byte does after sign extension.
            this.num = (byte) num;
        }

        /**
         * Linear search over values(); a code with no constant returns null, and the parsing code
         * that calls name() on the result then throws NullPointerException.
         */
        public static Event fromRaw(byte value) {
            for (Event e :
                    Event.values()) {
                if (e.num == value)
                    return e;
            }
            return null;
        }
    }

    public enum RebootReason {
        UNKNOWN(0), POWER(1), PIN(2), WDT(3), SOFT(4), DFU(5), LOCKUP(6), OFF(7);

        private int num;
        RebootReason(int num) {
            this.num = (byte) num;
        }

        public static RebootReason fromRaw(byte value) {
            for (RebootReason r :
                    RebootReason.values()) {
                if (r.num == value)
                    return r;
            }
            return null;
        }
    }

    public enum AuthType {
        HISTORY(0), SETTINGS(1);

        private int num;
        AuthType(int num) {
            this.num = (byte) num;
        }

        public static AuthType fromRaw(byte value) {
            for (AuthType t :
                    AuthType.values()) {
                if (t.num == value)
                    return t;
            }
            return null;
        }
    }

    public enum SettingType {
        MOTION(0), BEACON(1), WIPE_HISTORY(2), WIPE_SETTINGS(3), RESET_STATS(4), TIME(5);

        private int num;
        SettingType(int num) {
            this.num = (byte) num;
        }

        public static SettingType fromRaw(byte value) {
            for (SettingType t :
                    SettingType.values()) {
                if (t.num == value)
                    return t;
            }
            return null;
        }
    }

    public enum NrfDfuOp {
        NRF_DFU_OP_PROTOCOL_VERSION(0),
        NRF_DFU_OP_OBJECT_CREATE(1),
        NRF_DFU_OP_RECEIPT_NOTIF_SET(2),
        NRF_DFU_OP_CRC_GET(3),
        NRF_DFU_OP_OBJECT_EXECUTE(4),
        NRF_DFU_OP_OBJECT_SELECT(6),
        NRF_DFU_OP_MTU_GET(7),
        NRF_DFU_OP_OBJECT_WRITE(8),
        NRF_DFU_OP_PING(9),
        NRF_DFU_OP_HARDWARE_VERSION(10),
        NRF_DFU_OP_FIRMWARE_VERSION(11),
        NRF_DFU_OP_ABORT(12),
        NRF_DFU_OP_RESPONSE(0x60),
        NRF_DFU_OP_INVALID(0xFF);

        private int num;
        NrfDfuOp(int num) {
            // The narrowing matters here: 0xFF is stored as -1, which is what a raw 0xFF byte
            // becomes when widened in fromRaw, so the two match; 0x60 stays 96 either way.
            this.num = (byte) num;
        }

        public static NrfDfuOp fromRaw(byte value) {
            for (NrfDfuOp t : NrfDfuOp.values()) {
                if (t.num == (int) value)
                    return t;
            }

            return null;
        }
    }

    public enum NrfDfuResult {
        NRF_DFU_RES_CODE_INVALID(0x00),
        NRF_DFU_RES_CODE_SUCCESS(0x01),
        NRF_DFU_RES_CODE_OP_CODE_NOT_SUPPORTED(0x02),
        NRF_DFU_RES_CODE_INVALID_PARAMETER(0x03),
        NRF_DFU_RES_CODE_INSUFFICIENT_RESOURCES(0x04),
        NRF_DFU_RES_CODE_INVALID_OBJECT(0x05),
        NRF_DFU_RES_CODE_UNSUPPORTED_TYPE(0x07),
        NRF_DFU_RES_CODE_OPERATION_NOT_PERMITTED(0x08),
        NRF_DFU_RES_CODE_OPERATION_FAILED(0x0A),
        NRF_DFU_RES_CODE_EXT_ERROR(0x0B);

        private int num;
        NrfDfuResult(int num) {
            this.num = (byte) num;
        }

        public static NrfDfuResult fromRaw(byte value) {
            for (NrfDfuResult t : NrfDfuResult.values()) {
                if (t.num == (int) value)
                    return t;
            }

            return null;
        }
    }

    public enum NrfDfuObjType {
        NRF_DFU_OBJ_TYPE_INVALID(0),
        NRF_DFU_OBJ_TYPE_COMMAND(1),
        NRF_DFU_OBJ_TYPE_DATA(2);

        private int num;
        NrfDfuObjType(int num) {
            this.num = (byte) num;
        }

        public static NrfDfuObjType fromRaw(byte value) {
            for (NrfDfuObjType t : NrfDfuObjType.values()) {
                if (t.num == (int) value)
                    return t;
            }

            return null;
        }
    }

    public static class DfuEventParam {
        private static final int DFU_FLAG_BL_SHOULD_UPDATE =   0x01;    ///< Flag set if Bootloader needs to be updated
        private static final int DFU_FLAG_APP_SHOULD_UPDATE =  0x02;    ///< Flag set if Application needs to be updated
        private static final int DFU_FLAG_BL_IS_PERFORMED =    0x04;    ///< Flag set if Bootloader update is already performed
        private static final int DFU_FLAG_APP_IS_PERFORMED =   0x08;    ///< Flag set if Application update is already performed

        private NrfDfuObjType bl_stage;
        private NrfDfuObjType app_stage;

        private NrfDfuOp bl_last_command;
        private NrfDfuOp app_last_command;

        private NrfDfuResult bl_last_status;
        private NrfDfuResult app_last_status;

        private boolean bl_should_update;
        private boolean app_should_update;

        private boolean bl_is_performed;
        private boolean app_is_performed;

        /**
         * Reads exactly seven bytes from the buffer's current position, in this order: bootloader
         * stage, app stage, bootloader command, app command, bootloader status, app status, flags.
         * A code with no matching constant leaves that field null.
         */
        public DfuEventParam(ByteBuffer bb) {
            bl_stage = NrfDfuObjType.fromRaw(bb.get());
            app_stage = NrfDfuObjType.fromRaw(bb.get());

            bl_last_command = NrfDfuOp.fromRaw(bb.get());
            app_last_command = NrfDfuOp.fromRaw(bb.get());

            bl_last_status = NrfDfuResult.fromRaw(bb.get());
            app_last_status = NrfDfuResult.fromRaw(bb.get());

            // Example: flags 0x05 sets bl_should_update and bl_is_performed and leaves both app
            // flags false.
            byte flags = bb.get();
            bl_should_update = (flags & DFU_FLAG_BL_SHOULD_UPDATE) != 0;
            app_should_update = (flags & DFU_FLAG_APP_SHOULD_UPDATE) != 0;

            bl_is_performed = (flags & DFU_FLAG_BL_IS_PERFORMED) != 0;
            app_is_performed = (flags & DFU_FLAG_APP_IS_PERFORMED) != 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            if (bl_should_update) {
                sb.append("BL: ");
                sb.append("started: ").append(bl_is_performed).append(", ");
                sb.append(bl_stage.name()).append(": ");
                sb.append(bl_last_command.name()).append("-").append(bl_last_status.name());
            }

            if (app_should_update) {
                if (sb.length() > 0)
                    sb.append("; ");

                sb.append("APP: ");
                sb.append("started: ").append(app_is_performed).append(", ");
                sb.append(app_stage.name()).append(": ");
                sb.append(app_last_command.name()).append("-").append(app_last_status.name());
            }

            return sb.toString();
        }
    }

    /**
     * Static accessors used by the anonymous JSONObject initializers in toJson and json to read
     * this item's private fields.
     */
    public static Date timestampOf(LogItem logItem) {
        return logItem.timestamp;
    }

    public static long rawTimestampOf(LogItem logItem) {
        return logItem.raw_timestamp;
    }

    public static String rawDataOf(LogItem logItem) {
        return logItem.raw_data;
    }

    /**
     * utcOffset is added to the device timestamp in the same unit, and Date takes that sum as
     * milliseconds since the epoch; raw_timestamp keeps the unshifted value.
     */
    public LogItem(byte[] data, long utcOffset) {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The mask turns the signed int into an unsigned 32-bit value, so bytes FF FF FF FF give
        // 4294967295 instead of -1.
        event_id = bb.getInt() & 0xffffffffL;
        raw_timestamp = bb.getLong();
        timestamp =  new Date(raw_timestamp + utcOffset);
        event = Event.fromRaw(bb.get());
        // The Base64 covers the whole input array, not just the bytes read so far; NO_WRAP keeps
        // it on one line.
        raw_data = Base64.encodeToString(data, Base64.NO_WRAP);
        // Event-specific bytes start at offset 13 (4 + 8 + 1). DFU_ENTER_REQUEST has no branch,
        // and an unknown code leaves event null, so in both cases params stays null.
        if (event == Event.BOOT) {
            // Java evaluates arguments left to right, so the record holds the reason byte first,
            // then the 32-bit unsigned firmware number.
            params = String.format("Reason: %s, firmware: %d",
                    RebootReason.fromRaw(bb.get()).name(), bb.getInt() & 0xffffffffL);
        } else if (event == Event.GATT_AUTH) {
            // MAC bytes are stored in reverse order
            byte[] mac = new byte[6];
            // Printing mac[5] first restores the usual order. %x on a byte prints its unsigned
            // value without padding, so 0x0A shows as "a" and 0xAB as "ab".
            bb.get(mac);
            // After the six MAC bytes come a 32-bit unsigned user id and one auth-type byte, read
            // in argument order.
            params = String.format("MAC: %x:%x:%x:%x:%x:%x, userID: %d, type: %s",
                    mac[5], mac[4], mac[3], mac[2], mac[1], mac[0], bb.getInt() & 0xffffffffL,
                    AuthType.fromRaw(bb.get()).name());
        } else if (event == Event.HISTORY_READ) {
            // Two little-endian unsigned 16-bit values, the first element id and then the total;
            // for example, bytes 05 00 0A 00 give 5 and 10.
            params = String.format("First element ID: %d, total: %d", bb.getShort() & 0xffff, bb.getShort() & 0xffff);
        } else if (event == Event.SETTINGS_CHANGE) {
            params = "Type: " + SettingType.fromRaw(bb.get()).name();
        } else if (event == Event.BEACON_EVENT_MG_CALIBRATION) {
            // Reads two unsigned shorts and then two unsigned bytes, six bytes in all.
            params = String.format("prev_dev: %d, zero_dev: %d, zero_reset_th: %d, is_sliding: %d", bb.getShort()&0xffff, bb.getShort()&0xffff, bb.get()&0xff, bb.get()&0xff);
        } else if (event == Event.BEACON_EVENT_DONGLE_EVENT) {
            params = String.format("Event: %d", bb.get()&0xff);
        } else if (event == Event.BEACON_EVENT_DFU_STATUS) {
            // DfuEventParam takes the next seven bytes from the same buffer position.
            DfuEventParam dfuEventParam = new DfuEventParam(bb);
            params = dfuEventParam.toString();
        }

    }

    private long event_id;
    private long raw_timestamp;
    private Date timestamp;
    public Date getTimestamp() {
        return timestamp;
    }

    public long getRawTimestamp() {
        return raw_timestamp;
    }

    private String params;
    public String getParams() {
        return params;
    }
    private Event event;
    public Event getEvent() {
        return event;
    }
    public long getEventId() { return event_id; }

    /**
     * Base64 of the full record; it is set by the parsing constructor and by fromJson, and written
     * out only by json().
     */
    private String raw_data;
    /**
     * Flat export with capitalised keys and without the raw Base64. The double-brace body is an
     * instance initializer of an anonymous JSONObject subclass, so any exception from put or from
     * a null event is caught below and yields null.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject() {{
                put("UtcTimestamp", timestampOf(LogItem.this).getTime());
                put("RawTimestamp", rawTimestampOf(LogItem.this));
                put("Event", getEvent().name());
                put("EventID", getEventId());
                put("Params", getParams());
            }};
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Export layout that fromJson reads back: time is nested as an object with a "$tson" marker
     * and the milliseconds in "v", and the raw Base64 is included.
     */
    public JSONObject json() {

        try {
            return new JSONObject() {{
                put("time", new JSONObject() {{
                    put("$tson", "date");
                    put("v", timestampOf(LogItem.this).getTime());
                }});
                put("raw_timestamp", rawTimestampOf(LogItem.this));
                put("event_id", getEventId());
                put("event_type", getEvent().name());
                put("details", getParams());
                put("raw", rawDataOf(LogItem.this));
            }};
        } catch (Exception ignored) {
            return null;
        }

    }

    /**
     * Leaves every field at its default so fromJson can fill them directly.
     */
    public LogItem() {
    }


    /**
     * Reverses json(). A missing "time" object makes optJSONObject return null, and the next call
     * then throws NullPointerException. An event_type that matches no Event constant makes valueOf
     * throw IllegalArgumentException.
     */
    public static LogItem fromJson(JSONObject jsonObject) {
        LogItem result = new LogItem();
        result.timestamp = new Date(jsonObject.optJSONObject("time").optLong("v"));
        result.raw_timestamp = jsonObject.optLong("raw_timestamp");
        // optInt reads the id as an int, so only ids up to 2147483647 come back with the value
        // json() wrote.
        result.event_id = jsonObject.optInt("event_id");
        result.params = jsonObject.optString("details");
        result.event = Event.valueOf(jsonObject.optString("event_type"));
        result.raw_data = jsonObject.optString("raw");

        return result;
    }

}
