/*
 * Parses one history record from the byte layout sent by the beacon and converts records to and
 * from JSON. The byte constructor reads a little-endian header: an unsigned 32-bit event id, a
 * 64-bit device timestamp and a one-byte event code. It then decodes event-specific fields into
 * the params text, using the nested enums and DfuEventParam. json and fromJson share one key set,
 * so a record written by json can be rebuilt by fromJson; toJson uses other keys that fromJson
 * does not read.
 */
package com.sellavia.beaconhistory;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.json.JSONObject;

public class LogItem {
    private Date timestamp;
    private long raw_timestamp;
    private long event_id;
    private String params;
    private String raw_data;
    private Event event;

    /**
     * Each fromRaw in these enums scans values() for a matching code and returns null when none
     * matches; String.format then prints such a value as "null".
     */
    public enum Event {
        BOOT(0),
        GATT_AUTH(1),
        HISTORY_READ(2),
        SETTINGS_CHANGE(3),
        DFU_ENTER_REQUEST(4),
        BEACON_EVENT_DONGLE_EVENT(5),
        BEACON_EVENT_MG_CALIBRATION(6),
        BEACON_EVENT_DFU_STATUS(7);

        private int num;

        static Event fromRaw(byte val) {
            for (Event v : values())
                if (v.num == val)
                    return v;
            return null;
        }

        Event(int num) {
            // The code is cast to byte before storing so it compares equal to the signed byte
            // given to fromRaw; this matters only for codes above 0x7F.
            this.num = (byte)num;
        }
    }

    enum SettingType {
        MOTION(0),
        BEACON(1),
        WIPE_HISTORY(2),
        WIPE_SETTINGS(3),
        RESET_STATS(4),
        TIME(5);

        private int num;

        static SettingType fromRaw(byte val) {
            for (SettingType v : values())
                if (v.num == val)
                    return v;
            return null;
        }

        SettingType(int num) {
            this.num = (byte)num;
        }
    }

    enum AuthType {
        HISTORY(0),
        SETTINGS(1);

        private int num;

        static AuthType fromRaw(byte val) {
            for (AuthType v : values())
                if (v.num == val)
                    return v;
            return null;
        }

        AuthType(int num) {
            this.num = (byte)num;
        }
    }

    enum RebootReason {
        UNKNOWN(0),
        POWER(1),
        PIN(2),
        WDT(3),
        SOFT(4),
        DFU(5),
        LOCKUP(6),
        OFF(7);

        private int num;

        static RebootReason fromRaw(byte val) {
            for (RebootReason v : values())
                if (v.num == val)
                    return v;
            return null;
        }

        RebootReason(int num) {
            this.num = (byte)num;
        }
    }

    enum NrfDfuObjType {
        NRF_DFU_OBJ_TYPE_INVALID(0x00),
        NRF_DFU_OBJ_TYPE_COMMAND(0x01),
        NRF_DFU_OBJ_TYPE_DATA(0x02);

        private int num;

        NrfDfuObjType(int num) {
            this.num = (byte)num;
        }

        static NrfDfuObjType fromRaw(byte val) {
            for (NrfDfuObjType v : values())
                if (v.num == val)
                    return v;
            return null;
        }

    };

    enum NrfDfuOp {
        NRF_DFU_OP_PROTOCOL_VERSION(0x00),
        NRF_DFU_OP_OBJECT_CREATE(0x01),
        NRF_DFU_OP_RECEIPT_NOTIF_SET(0x02),
        NRF_DFU_OP_CRC_GET(0x03),
        NRF_DFU_OP_OBJECT_EXECUTE(0x04),
        NRF_DFU_OP_OBJECT_SELECT(0x06),
        NRF_DFU_OP_MTU_GET(0x07),
        NRF_DFU_OP_OBJECT_WRITE(0x08),
        NRF_DFU_OP_PING(0x09),
        NRF_DFU_OP_HARDWARE_VERSION(0x0A),
        NRF_DFU_OP_FIRMWARE_VERSION(0x0B),
        NRF_DFU_OP_ABORT(0x0C),
        NRF_DFU_OP_RESPONSE(0x60),
        NRF_DFU_OP_INVALID(0xFF);

        private int num;

        NrfDfuOp(int num) {
            // The cast stores 0xFF as -1, which is what a raw byte 0xFF reads as, so fromRaw still
            // finds NRF_DFU_OP_INVALID.
            this.num = (byte)num;
        }

        static NrfDfuOp fromRaw(byte val) {
            for (NrfDfuOp v : values())
                if (v.num == val)
                    return v;
            return null;
        }
    };

    enum NrfDfuResult {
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
            this.num = (byte)num;
        }

        static NrfDfuResult fromRaw(byte val) {
            for (NrfDfuResult v : values())
                if (v.num == val)
                    return v;
            return null;
        }

    };

    /**
     * Update status for the BL and APP parts, decoded from seven bytes of the record.
     */
    static class DfuEventParam {
        private boolean bl_should_update;
        private boolean app_should_update;
        private boolean bl_is_performed;
        private boolean app_is_performed;
        private NrfDfuObjType bl_stage;
        private NrfDfuObjType app_stage;
        private NrfDfuOp bl_last_command;
        private NrfDfuOp app_last_command;
        private NrfDfuResult bl_last_status;
        private NrfDfuResult app_last_status;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // A part is printed only when its should-update flag is set, so with neither flag the
            // text is empty; the "; " separator appears only when both parts do.
            if (bl_should_update) {
                builder.append("BL: ");
                builder.append("started: ");
                builder.append(bl_is_performed);
                builder.append(", ");
                builder.append(bl_stage);
                builder.append(": ");
                builder.append(bl_last_command);
                builder.append("-");
                builder.append(bl_last_status);
            }
            if (app_should_update) {
                if (builder.length() > 0)
                    builder.append("; ");
                builder.append("APP: ");
                builder.append("started: ");
                builder.append(app_is_performed);
                builder.append(", ");
                builder.append(app_stage);
                builder.append(": ");
                builder.append(app_last_command);
                builder.append("-");
                builder.append(app_last_status);
            }
            return builder.toString();
        }

        /**
         * Reads six one-byte codes in the order bl_stage, app_stage, bl and app last command, bl
         * and app last status, then a flag byte. Example: flags 0x05 sets bl_should_update and
         * bl_is_performed and leaves both APP flags false.
         */
        DfuEventParam(ByteBuffer buffer) {
            this.bl_stage = NrfDfuObjType.fromRaw(buffer.get());
            this.app_stage = NrfDfuObjType.fromRaw(buffer.get());

            this.bl_last_command = NrfDfuOp.fromRaw(buffer.get());
            this.app_last_command = NrfDfuOp.fromRaw(buffer.get());

            this.bl_last_status = NrfDfuResult.fromRaw(buffer.get());
            this.app_last_status = NrfDfuResult.fromRaw(buffer.get());

            byte flags = buffer.get();
            this.bl_should_update = (flags & 0x01) != 0;
            this.app_should_update = (flags & 0x02) != 0;
            this.bl_is_performed = (flags & 0x04) != 0;
            this.app_is_performed = (flags & 0x08) != 0;
        }
    }

    /**
     * Any exception while filling the object, for example an unknown event code leaving event
     * null, makes this return null instead of throwing.
     */
    JSONObject toJson(){
        try {
            return new JSONObject() {
                {
                    put("UtcTimestamp", timestamp.getTime());
                    put("RawTimestamp", raw_timestamp);
                    put("Event", getEvent().name());
                    put("EventID", getEventId());
                    put("Params", getParams());
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The date goes out as a nested object with a "$tson" marker and the epoch milliseconds under
     * "v", alongside the Base64 raw bytes; fromJson reads these same keys.
     */
    public JSONObject json(){
        try {
            return new JSONObject() {
                {
                    put("time", new JSONObject() {
                        {
                            put("$tson", "date");
                            put("v", timestamp.getTime());
                        }
                    });
                    put("raw_timestamp", raw_timestamp);
                    put("event_id", getEventId());
                    put("event_type", getEvent().name());
                    put("details", getParams());
                    put("raw", raw_data);
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Missing plain fields take the opt defaults, 0 for numbers and an empty string for text.
     * event_type must match an Event name, because Event.valueOf throws IllegalArgumentException
     * otherwise.
     */
    public static LogItem fromJson(JSONObject obj) {
        LogItem instance = new LogItem();
        instance.timestamp = new Date(obj.optJSONObject("time").optLong("v"));
        instance.raw_timestamp = obj.optLong("raw_timestamp");
        instance.event_id = obj.optInt("event_id");
        instance.params = obj.optString("details");
        instance.event = Event.valueOf(obj.optString("event_type"));
        instance.raw_data = obj.optString("raw");
        return instance;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public long getRawTimestamp() {
        return raw_timestamp;
    }

    public long getEventId() {
        return event_id;
    }

    public String getParams() {
        return params;
    }

    public Event getEvent() {
        return event;
    }

    LogItem() {}
    /**
     * data must hold the 13-byte header plus whatever bytes the event needs; timeDiff is added to
     * the device timestamp to form the Date.
     */
    LogItem(byte[] data, long timeDiff) {

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Masking keeps the id unsigned: bytes FF FF FF FF give 4294967295, not -1.
        event_id = buffer.getInt() & 0xFFFFFFFFL;

        raw_timestamp = buffer.getLong();
        // Example: raw_timestamp 350,000 with timeDiff 600,000 gives a Date 950,000 ms after the
        // epoch.
        timestamp = new Date(timeDiff + raw_timestamp);

        event = Event.fromRaw(buffer.get());

        // The whole input array is kept, header included, so json can export the exact bytes
        // received.
        raw_data = Base64.encodeToString(data, Base64.NO_WRAP);

        // Unknown event codes carry no parsed parameters
        if (event == null)
            return;

        // DFU_ENTER_REQUEST has no case, so its params stays null, as it does for unknown codes.
        switch (event) {
            case BOOT: {
                // One reason byte, then the firmware number as an unsigned 32-bit value.
                RebootReason rebootReason = RebootReason.fromRaw(buffer.get());
                long firmware = buffer.getInt() & 0xFFFFFFFFL;
                params = String.format("Reason: %s, firmware: %d", rebootReason, firmware);
            } break;

            case HISTORY_READ: {
                int startId = buffer.getShort() & 0xFFFF;
                int count = buffer.getShort() & 0xFFFF;
                params = String.format("First element ID: %d, total: %d", startId, count);
            }  break;

            case GATT_AUTH: {
                // The MAC bytes are printed last to first in lower-case hex without padding, so
                // 0x0A prints as "a". For %x, Formatter treats a negative Byte as unsigned, so
                // 0xF3 prints as "f3".
                byte[] mac = new byte[6];
                buffer.get(mac);
                long userId = buffer.getInt() & 0xFFFFFFFFL;
                AuthType authType = AuthType.fromRaw(buffer.get());
                params = String.format("MAC: %x:%x:%x:%x:%x:%x, userID: %d, type: %s", mac[5], mac[4], mac[3], mac[2], mac[1], mac[0], userId, authType);
            } break;

            case SETTINGS_CHANGE: {
                SettingType t = SettingType.fromRaw(buffer.get());
                params = String.format("Type: %s", t);
            } break;

            case BEACON_EVENT_MG_CALIBRATION: {
                // Two unsigned 16-bit deviations followed by two unsigned single bytes.
                int prevDev = buffer.getShort() & 0xFFFF;
                int zeroDev = buffer.getShort() & 0xFFFF;
                int zeroResetThreshold = buffer.get() & 0xFF;
                int isSliding = buffer.get() & 0xFF;
                params = String.format("prev_dev: %d, zero_dev: %d, zero_reset_th: %d, is_sliding: %d", prevDev, zeroDev, zeroResetThreshold, isSliding);
            } break;

            case BEACON_EVENT_DONGLE_EVENT: {
                int num = buffer.get() & 0xFF;
                params = String.format("Event: %d", num);
            } break;

            case BEACON_EVENT_DFU_STATUS: {
                // Consumes the next seven bytes in the order DfuEventParam reads them.
                DfuEventParam param = new DfuEventParam(buffer);
                params = param.toString();
            } break;
        }
    }
}
