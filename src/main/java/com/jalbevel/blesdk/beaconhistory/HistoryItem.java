/*
 * Decodes one little-endian history record from a beacon into temperature, humidity, voltage,
 * door-count and alarm fields, picking one of two record layouts by the frame's descriptor marker.
 * The parsing constructor reads fixed offsets through a single ByteBuffer, unpacking four 12-bit
 * signed temperatures from six bytes, and shifts the beacon's seconds-based time by a
 * caller-supplied millisecond offset. json() and toJson() write the decoded values under two
 * different key sets, reading fields through the static accessors. fromJson() rebuilds an item
 * from json()'s output and takes the layout from which keys are present.
 */
package com.jalbevel.blesdk.beaconhistory;

import com.jalbevel.blesdk.utils.BeaconFrameV2;
import com.jalbevel.blesdk.utils.DeviceFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.json.JSONObject;

public class HistoryItem {

    //region Fields

    private Date timestamp;
    /**
     * Seconds exactly as stored in the record, without the offset; json() multiplies by 1000 and
     * fromJson() divides by 1000, so whole seconds survive a round trip.
     */
    private long raw_timestamp;
    /**
     * Temperatures are 12-bit signed counts times 0.05, so they step by 0.05 between -102.4 and
     * 102.35. Humidity values are one byte halved, 0 to 127.5 in steps of 0.5, and are filled only
     * for the marker-209 layout or from JSON.
     */
    private float tempLast, tempAvg, tempMax, tempMin, humLast, humAvg, humMax, humMin;
    /**
     * event_id, voltage and interval_length are unsigned 16-bit reads, 0 to 65535. door_event is a
     * signed 32-bit read and is filled only in the non-209 layout.
     */
    private int event_id, voltage, door_event, interval_length;

    /**
     * True only when a non-209 record is longer than 20 bytes or the JSON has a dongle_payload
     * object. Otherwise the fields below keep 0 and false.
     */
    private boolean hasDonglePayload = false;
    private int percentageCompressorUsage;
    private boolean isLowTemperatureAlarm;
    private boolean isHighTemperatureAlarm;
    private boolean isLowVoltageAlarm;
    private boolean isHighVoltageAlarm;
    private boolean isSensorErrorAlarm;
    private boolean isOpenDoorAlarm;
    private boolean isProlongedCompressorUseAlarm;

    /**
     * Chooses what json() and toJson() write: humidity keys when true, door openings and any
     * dongle payload when false.
     */
    private boolean isDusunBeacon = false;

    //endregion

    //region Getters

    public Date getTimestamp() {
        return timestamp;
    }

    public long getRawTimestamp() {
        return raw_timestamp;
    }

    public float getTemperatureAvg() {
        return tempAvg;
    }

    public float getTemperatureMin() {
        return tempMin;
    }

    public float getTemperatureMax() {
        return tempMax;
    }

    public float getTemperatureLast() {
        return tempLast;
    }

    public int getEventId() {
        return event_id;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getDoorEventCount() {
        return door_event;
    }

    public int getIntervalLength() {
        return interval_length;
    }

    //endregion

    //region Public Methods

    public JSONObject json() {
        // Builds the key set that fromJson() reads back. Any exception while filling it makes the
        // method return null instead of throwing, including a NullPointerException from a null
        // timestamp on an item made by the no-argument constructor.
        try {
            return new JSONObject() {{
                put("start_time", new JSONObject(){{
                    // The start time is wrapped as an object with a "$tson" type tag and the epoch
                    // milliseconds under "v"; fromJson() reads only "v".
                    put("$tson", "date");
                    put("v", timestampOf(HistoryItem.this).getTime());
                }});
                // Written in milliseconds: a raw value of 42 seconds becomes 42000, which
                // fromJson() divides back to 42.
                put("raw_timestamp", rawTimestampOf(HistoryItem.this) * 1000);
                put("temperature_min", temperatureMinOf(HistoryItem.this));
                put("temperature_max", temperatureMaxOf(HistoryItem.this));
                put("temperature_avg", temperatureAvgOf(HistoryItem.this));
                put("temperature", temperatureLastOf(HistoryItem.this));
                put("event_id", eventIdOf(HistoryItem.this));
                put("battery", voltageOf(HistoryItem.this));

                // Only one of these branches is written, which is what lets fromJson() infer the
                // layout from humidity and opening_count.
                if (isDusunBeacon(HistoryItem.this)) {
                    put("humidity_min", getHumidityMin(HistoryItem.this));
                    put("humidity_max", getHumidityMax(HistoryItem.this));
                    put("humidity_avg", getHumidityAvg(HistoryItem.this));
                    put("humidity", getHumidityLast(HistoryItem.this));
                } else {
                    put("opening_count", getDoorEvent(HistoryItem.this));
                    
                    // The nested alarm object is left out entirely when no payload was parsed, so
                    // fromJson() restores hasDonglePayload as false.
                    if (hasDonglePayload(HistoryItem.this)) {
                        put("dongle_payload", new JSONObject() {{
                            put("percentage_compressor_usage", getPercentageCompressorUsage(HistoryItem.this));
                            put("is_low_temperature_alarm", isLowTemperatureAlarm(HistoryItem.this));
                            put("is_high_temperature_alarm", isHighTemperatureAlarm(HistoryItem.this));
                            put("is_low_voltage_alarm", isLowVoltageAlarm(HistoryItem.this));
                            put("is_high_voltage_alarm", isHighVoltageAlarm(HistoryItem.this));
                            put("is_sensor_error_alarm", isSensorErrorAlarm(HistoryItem.this));
                            put("is_open_door_alarm", isOpenDoorAlarm(HistoryItem.this));
                            put("is_prolonged_compressor_use_alarm", isProlongedCompressorUseAlarm(HistoryItem.this));
                        }});
                    }
                }

                put("interval_len", intervalLengthOf(HistoryItem.this));
            }};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes a second key set with no $tson wrapper, no last humidity and no dongle payload;
     * fromJson() expects json()'s keys instead. As in json(), any exception yields null.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject() {{
                put("UtcTimestamp", timestampOf(HistoryItem.this).getTime());
                // Derived from the raw seconds without the offset, unlike UtcTimestamp, which
                // includes it.
                put("RawTimestamp", rawTimestampOf(HistoryItem.this) * 1000);
                put("MinimumAmbientTemperature", temperatureMinOf(HistoryItem.this));
                put("MaximumAmbientTemperature", temperatureMaxOf(HistoryItem.this));
                put("AverageAmbientTemperature", temperatureAvgOf(HistoryItem.this));
                put("TemperatureLast", temperatureLastOf(HistoryItem.this));
                put("EventID", eventIdOf(HistoryItem.this));

                if (isDusunBeacon(HistoryItem.this)) {
                    put("MinimumAmbientHumidity", getHumidityMin(HistoryItem.this));
                    put("MaximumAmbientHumidity", getHumidityMax(HistoryItem.this));
                    put("AverageAmbientHumidity", getHumidityAvg(HistoryItem.this));
                } else {
                    put("DoorOpenings", getDoorEvent(HistoryItem.this));
                }

                put("BatteryVoltage", voltageOf(HistoryItem.this));
                put("IntervalLength", intervalLengthOf(HistoryItem.this));
            }};
        } catch (Exception e) {
            return null;
        }
    }

    //endregion

    //region Constructors

    public HistoryItem() {
    }

    /**
     * Parses one little-endian log record. timeDiff is a millisecond offset added to the
     * record's seconds-based timestamp. Both layouts share the first 19 bytes.
     */
    public HistoryItem(DeviceFrame frame, byte bytes[], long timeDiff) {
        // Frame marker 209 identifies a Dusun beacon
        if (frame instanceof BeaconFrameV2 && frame.getDescriptor().getFrameMarker() == 209) {
            // Offsets 0-1 hold the event id, 2-5 the raw seconds, 6-7 the interval length and 8-13
            // the four packed temperatures; the two layouts differ in bytes 14-17.
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            event_id = buffer.getShort() & 0xFFFF;
            // Read as a signed 32-bit value, so a stored value with the top bit set becomes
            // negative. The Date adds timeDiff after scaling: raw 100 with timeDiff 5000 gives
            // 105000 ms.
            raw_timestamp = buffer.getInt();
            timestamp = new Date(raw_timestamp * 1000 + timeDiff);
            interval_length = buffer.getShort() & 0xFFFF;
            short ts = buffer.getShort();
            // Keeps the low 12 bits and sign-extends bit 11. Bytes 8-9 holding 0x0FF6 give -10, so
            // tempLast is -0.5; 0x01F4 gives 500 and 25.0.
            ts = (short) ((ts & 0x800) != 0 ? ts | 0xF000 : ts & 0xFFF);
            tempLast = ts * 0.05f;
            ((Buffer) buffer).position(buffer.position() - 1);
            // Stepping back one byte and shifting right by 4 takes the upper nibble of byte 9 plus
            // byte 10 as the next 12-bit value, so two temperatures fit in three bytes.
            ts = (short) (buffer.getShort() >> 4);
            ts = (short) ((ts & 0x800) != 0 ? ts | 0xF000 : ts & 0xFFF);
            tempAvg = ts * 0.05f;
            // Bytes 11-12 give tempMax from their low 12 bits. The same step-back then takes
            // tempMin from byte 12's upper nibble and byte 13, leaving the position at 14.
            ts = buffer.getShort();
            ts = (short) ((ts & 0x800) != 0 ? ts | 0xF000 : ts & 0xFFF);
            tempMax = ts * 0.05f;
            ((Buffer) buffer).position(buffer.position() - 1);
            ts = (short) (buffer.getShort() >> 4);
            ts = (short) ((ts & 0x800) != 0 ? ts | 0xF000 : ts & 0xFFF);
            tempMin = ts * 0.05f;

            // Bytes 14-17 are unsigned bytes halved, so 145 becomes 72.5.
            humLast = (buffer.get() & 0xFF) / 2.f;
            humAvg = (buffer.get() & 0xFF) / 2.f;
            humMax = (buffer.get() & 0xFF) / 2.f;
            humMin = (buffer.get() & 0xFF) / 2.f;

            // Bytes 18-19, unsigned. This layout reads 20 bytes in all and ignores anything after
            // them.
            voltage = buffer.getShort() & 0xFFFF;

            // no dongle payload here
            hasDonglePayload = false;
            isDusunBeacon = true;
        } else {
            // The first 14 bytes are decoded exactly as in the branch above; this layout holds
            // door_event where the other holds humidity.
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            event_id = buffer.getShort() & 0xFFFF;
            raw_timestamp = buffer.getInt();
            timestamp = new Date(raw_timestamp * 1000 + timeDiff);
            interval_length = buffer.getShort() & 0xFFFF;
            short ts = buffer.getShort();
            ts = (short) ((ts & 0x800) != 0 ? ts | 0xF000 : ts & 0xFFF);
            tempLast = ts * 0.05f;
            ((Buffer) buffer).position(buffer.position() - 1);
            ts = (short) (buffer.getShort() >> 4);
            ts = (short) ((ts & 0x800) != 0 ? ts | 0xF000 : ts & 0xFFF);
            tempAvg = ts * 0.05f;
            ts = buffer.getShort();
            ts = (short) ((ts & 0x800) != 0 ? ts | 0xF000 : ts & 0xFFF);
            tempMax = ts * 0.05f;
            ((Buffer) buffer).position(buffer.position() - 1);
            ts = (short) (buffer.getShort() >> 4);
            ts = (short) ((ts & 0x800) != 0 ? ts | 0xF000 : ts & 0xFFF);
            tempMin = ts * 0.05f;
            // Bytes 14-17 as a signed 32-bit count, followed by the voltage at 18-19 as in the
            // other layout.
            door_event = buffer.getInt();
            voltage = buffer.getShort() & 0xFFFF;

            // A record longer than 20 bytes is taken to carry a dongle payload. Byte 20 is the
            // compressor usage, read unsigned (0 to 255), and byte 21 is the alarm bit field.
            hasDonglePayload = bytes.length > 20;
            if (hasDonglePayload) {
                percentageCompressorUsage = (int) (buffer.get() & 0xFF);
                byte alarms = buffer.get();

                // Bits 0 through 6 each set one alarm flag and bit 7 is not read. For example,
                // alarms 0x21 sets the low-temperature and open-door alarms.
                isLowTemperatureAlarm = (alarms & (1 << 0)) != 0;
                isHighTemperatureAlarm = (alarms & (1 << 1)) != 0;
                isLowVoltageAlarm = (alarms & (1 << 2)) != 0;
                isHighVoltageAlarm = (alarms & (1 << 3)) != 0;
                isSensorErrorAlarm = (alarms & (1 << 4)) != 0;
                isOpenDoorAlarm = (alarms & (1 << 5)) != 0;
                isProlongedCompressorUseAlarm = (alarms & (1 << 6)) != 0;
            }
        }
    }

    //endregion
    //region Static Getters

    public static int getPercentageCompressorUsage(HistoryItem item) {
        // Dongle values stay 0 or false unless hasDonglePayload(item) is true, so read them
        // together with that flag.
        return item.percentageCompressorUsage;
    }

    public static boolean isLowTemperatureAlarm(HistoryItem item) {
        return item.isLowTemperatureAlarm;
    }

    public static boolean isHighTemperatureAlarm(HistoryItem item) {
        return item.isHighTemperatureAlarm;
    }

    public static boolean isLowVoltageAlarm(HistoryItem item) {
        return item.isLowVoltageAlarm;
    }

    public static boolean isHighVoltageAlarm(HistoryItem item) {
        return item.isHighVoltageAlarm;
    }

    public static boolean isSensorErrorAlarm(HistoryItem item) {
        return item.isSensorErrorAlarm;
    }

    public static boolean isOpenDoorAlarm(HistoryItem item) {
        return item.isOpenDoorAlarm;
    }

    public static boolean isProlongedCompressorUseAlarm(HistoryItem item) {
        return item.isProlongedCompressorUseAlarm;
    }

    public static Date timestampOf(HistoryItem item) {
        return item.timestamp;
    }

    public static long rawTimestampOf(HistoryItem item) {
        return item.raw_timestamp;
    }

    public static float temperatureAvgOf(HistoryItem item) {
        return item.tempAvg;
    }

    public static float temperatureMinOf(HistoryItem item) {
        return item.tempMin;
    }

    public static float temperatureMaxOf(HistoryItem item) {
        return item.tempMax;
    }

    public static float temperatureLastOf(HistoryItem item) {
        return item.tempLast;
    }

    public static int eventIdOf(HistoryItem item) {
        return item.event_id;
    }

    public static int voltageOf(HistoryItem item) {
        return item.voltage;
    }

    /**
     * Stays 0 for marker-209 items, which carry humidity in those bytes instead.
     */
    public static int getDoorEvent(HistoryItem item) {
        return item.door_event;
    }

    public static int intervalLengthOf(HistoryItem item) {
        return item.interval_length;
    }

    /**
     * The humidity accessors return 0 for non-209 items unless fromJson() found humidity keys.
     */
    public static float getHumidityAvg(HistoryItem item) {
        return item.humAvg;
    }

    public static float getHumidityMin(HistoryItem item) {
        return item.humMin;
    }

    public static float getHumidityMax(HistoryItem item) {
        return item.humMax;
    }

    public static float getHumidityLast(HistoryItem item) {
        return item.humLast;
    }

    public static boolean hasDonglePayload(HistoryItem item) {
        return item.hasDonglePayload;
    }

    public static boolean isDusunBeacon(HistoryItem item) {
        return item.isDusunBeacon;
    }

    public static HistoryItem fromJson(JSONObject json) {
        HistoryItem item = new HistoryItem();
        // Takes the milliseconds under start_time.v as they are, so the restored timestamp already
        // includes the offset applied when the item was first parsed.
        item.timestamp = new Date(json.optJSONObject("start_time").optLong("v"));
        // Divides json()'s milliseconds back to seconds.
        item.raw_timestamp = json.optLong("raw_timestamp") / 1000;
        // isNull is true both for a missing key and for JSON null, so absent readings leave the
        // field at 0 rather than the NaN that optDouble would return.
        if (!json.isNull("temperature_min"))
            item.tempMin = (float) json.optDouble("temperature_min");
        if (!json.isNull("temperature_max"))
            item.tempMax = (float) json.optDouble("temperature_max");
        if (!json.isNull("temperature_avg"))
            item.tempAvg = (float) json.optDouble("temperature_avg");
        if (!json.isNull("temperature"))
            item.tempLast = (float) json.optDouble("temperature");
        if (!json.isNull("humidity_min"))
            item.humMin = (float) json.optDouble("humidity_min");
        if (!json.isNull("humidity_max"))
            item.humMax = (float) json.optDouble("humidity_max");
        if (!json.isNull("humidity_avg"))
            item.humAvg = (float) json.optDouble("humidity_avg");
        if (!json.isNull("humidity"))
            item.humLast = (float) json.optDouble("humidity");
        // Missing integer keys default to 0 through optInt.
        item.event_id = json.optInt("event_id");
        item.voltage = json.optInt("battery");
        item.door_event = json.optInt("opening_count");
        item.interval_length = json.optInt("interval_len");
        // json() writes humidity only for Dusun items and opening_count only for the others.
        item.isDusunBeacon = json.has("humidity") && !json.has("opening_count");

        // The object's presence alone sets hasDonglePayload; missing flags inside it default to
        // false and a missing usage to 0.
        JSONObject donglePayloadObj = json.optJSONObject("dongle_payload");
        boolean hasDonglePayload = donglePayloadObj != null;
        item.hasDonglePayload = hasDonglePayload;

        if (hasDonglePayload) {
            int percentageCompressorUsage = donglePayloadObj.optInt("percentage_compressor_usage");
            item.percentageCompressorUsage = percentageCompressorUsage;

            boolean isLowTemperatureAlarm = donglePayloadObj.optBoolean("is_low_temperature_alarm");
            item.isLowTemperatureAlarm = isLowTemperatureAlarm;

            boolean isHighTemperatureAlarm = donglePayloadObj.optBoolean("is_high_temperature_alarm");
            item.isHighTemperatureAlarm = isHighTemperatureAlarm;

            boolean isLowVoltageAlarm = donglePayloadObj.optBoolean("is_low_voltage_alarm");
            item.isLowVoltageAlarm = isLowVoltageAlarm;

            boolean isHighVoltageAlarm = donglePayloadObj.optBoolean("is_high_voltage_alarm");
            item.isHighVoltageAlarm = isHighVoltageAlarm;

            boolean isSensorErrorAlarm = donglePayloadObj.optBoolean("is_sensor_error_alarm");
            item.isSensorErrorAlarm = isSensorErrorAlarm;

            boolean isOpenDoorAlarm = donglePayloadObj.optBoolean("is_open_door_alarm");
            item.isOpenDoorAlarm = isOpenDoorAlarm;

            boolean isProlongedCompressorUseAlarm = donglePayloadObj.optBoolean("is_prolonged_compressor_use_alarm");
            item.isProlongedCompressorUseAlarm = isProlongedCompressorUseAlarm;
        }

        return item;
    }

    //endregion

}
