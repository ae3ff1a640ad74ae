/*
 * Adapts the BrivotecPJEZSmall operations to a model that keeps setpoint and temperature in
 * registers 42 and 43, the clock from address 0 and timezone text from register 2. Each device
 * call goes through a BrivotecBLEDevice read or write, checks the response code and returns a Pair
 * of a status code and the value. Clock and timezone writes then read address 0 with read01 and
 * write back its inverse with write05. Log records are decoded into JSON or CSV text, while EEPROM
 * refresh and log reset send nothing.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.util.Pair;

import com.brivotec.carelbtlesdk.tasks.LogUtils;

import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONObject;

public class BrivotecIJM extends BrivotecPJEZSmall {

    // ACTUAL SetPoint (read register 42)

    @Override
    public Pair<Integer, Float> getSetpoint(BrivotecBLEDevice ble, int wait) throws InterruptedException {
        // Only response code 0x1F counts as success. The first two bytes form a signed big-endian
        // short divided by 10, e.g. 0x00,0xFA gives 250 and 25.0, while 0xFF,0x9C gives -100 and
        // -10.0. A null buffer still returns 700 with a null value.
        Pair<Integer, byte[]> response = ble.read03(42,1,wait);
        if (response.first == 0x1F)
        {
            byte[] buffer = response.second;
            Float value=null;

            if (buffer!=null)
            {
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                byteBuffer.position(0);
                short data = byteBuffer.getShort();
                value = (float)data / 10;
            }
            return new Pair<>(700,value); // SUCCESS
        }

        return new Pair<>(701, null); // ERROR_READ
    }

    /**
     * The float is scaled by 10 and cast, dropping the fraction toward zero: 4.56 becomes 45 and
     * reads back as 4.5. Results beyond the signed 16-bit range wrap in the short cast. Only
     * acknowledgement 0xA1 gives 600.
     */
    @Override
    public Pair<Integer, Void> setSetpoint(BrivotecBLEDevice ble, float value, int wait) throws InterruptedException {
        // write 42

        // decimal value to short
        short short_value = (short)(value * 10);
        // to byte[]
        byte[] wvalue = ByteBuffer.allocate(2).putShort(short_value).array();
        // write
        Pair<Integer, ?> wresp = ble.write16(42, wvalue, wait);

        if (wresp.first == 0xA1)
            return new Pair<>(600, null); // CONFIRM_SUCCESS
        else
            return new Pair<>(601, null); // ERROR_CONFIRM
    }

    // temperature (read register 43)

    @Override
    public Pair<Integer, Float> getTemperature(BrivotecBLEDevice ble, int wait) throws InterruptedException {
        // Same decoding as getSetpoint on register 43 with codes 800 and 801; 0x01,0x2C gives 300
        // and 30.0.
        Pair<Integer, byte[]> response = ble.read03(43,1,wait);
        if (response.first == 0x1F)
        {
            byte[] buffer = response.second;
            Float value=null;

            if (buffer!=null)
            {
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                byteBuffer.position(0);
                short data = byteBuffer.getShort();
                value = (float)data / 10;
            }
            return new Pair<>(800,value); // SUCCESS
        }

        return new Pair<>(801, null); // ERROR_READ
    }

    // get timestamp

    @Override
    public Pair<Integer, Integer> getTimestamp(BrivotecBLEDevice ble, int wait) throws InterruptedException {
        // Accepts only response code 41; the four bytes form a big-endian int, e.g.
        // 0x00,0x00,0x0E,0x10 gives 3600. A buffer shorter than four bytes throws
        // ArrayIndexOutOfBoundsException.
        Pair<Integer, byte[]> response = ble.read04(0,2,wait);
        if (response.first == 41)
        {
            byte[] buffer = response.second;
            Integer value=null;

            if (buffer!=null)
            {
                value = ((buffer[0] << 24) & 0xFF000000) | ((buffer[1] << 16) & 0xFF0000) |
                        ((buffer[2] << 8) & 0xFF00) | (buffer[3] & 0xFF);
            }
            return new Pair<>(500,value); // SUCCESS
        }

        return new Pair<>(501, null); // ERROR_READ
    }

    // set timestamp

    @Override
    public Pair<Integer, Void> setTimestamp(BrivotecBLEDevice ble, int utc_timestamp, int wait) throws InterruptedException {

        // write ts

        byte[] buffer = new byte[4];

        // most significant byte first
        buffer[0] = (byte)(utc_timestamp>>24);
        buffer[1] = (byte)(utc_timestamp>>16);
        buffer[2] = (byte)(utc_timestamp>>8);
        buffer[3] = (byte)utc_timestamp;

        boolean result = false;

        Pair<Integer, ?> wresp = ble.write16(0,buffer,wait);
        if (wresp.first == 0xA1)
        {
            result = true;
        }

        // refresh RTC
        Pair<Integer, byte[]> response = ble.read01(0,1,wait);
        // Any code other than 0x0B returns 401 at once, skipping the write05 step even if the
        // timestamp write was acknowledged.
        if (response.first != 0x0B) // diff ack / error
        {
            return new Pair<>(401, null); // ERROR
        }
        buffer = response.second;
        // current is true when the read byte is 0, so write05 writes the opposite of the state
        // just read. The method returns 400 only when the write got 0xA1 and this write got 0x33.
        boolean current = buffer[0] == 0;
        wresp = ble.write05(0,current, wait);
        result = result & (wresp.first == 0x33);
        return new Pair<>(result?400:401, null); // CONFIRM_SUCCESS / ERROR
    }

    // get timezone

    @Override
    public Pair<Integer, String> getTimezone(BrivotecBLEDevice ble, int wait) throws InterruptedException {
        // A 0x1F response with a null buffer still counts as success (200) with a null string.
        Pair<Integer, byte[]> response = ble.read03(2,40,wait);
        if (response.first == 0x1F)
        {
            byte[] buffer = response.second;
            if (buffer == null)
            {
                return new Pair<>(200, null);
            }
            String value;

            // swap the two bytes of each register
            byte temp;
            // Swapping each pair turns register bytes 'T','U' into 'U','T', and trim then drops
            // the zero padding. The loop expects an even length, since an odd one throws on the
            // last pair.
            for (int i = 0; i < buffer.length; i+=2) {
                temp = buffer[i];
                buffer[i] = buffer[i+1];
                buffer[i+1] = temp;
            }
            value = new String(buffer).trim();
            return new Pair<>(200,value); // SUCCESS
        }

        return new Pair<>(201, null); // ERROR_READ
    }

    // set timezone
    @Override
    public Pair<Integer, Void> setTimezone(BrivotecBLEDevice ble, String zone, int wait) throws InterruptedException {

        byte[] buffer = new byte[40];

        int i = 0;
        // Each pair of characters is stored swapped, mirroring getTimezone. For "UTC": i=0 puts
        // 'U' at 1 and 'T' at 0, then i=2 puts 'C' at 3 and, with no fourth character, sets i to 3
        // and ends, leaving byte 2 zero. At most 40 characters fit, each cut to its low 8 bits.
        while (i<zone.length() && i<40) {
            int index1 = i + 1;
            buffer[index1] = (byte)zone.charAt(i);
            if (index1<zone.length()){
                buffer[i++] = (byte)zone.charAt(index1);
                i++;
            }
            else {
                i=index1;
            }
        }

        boolean result = false;

        Pair<Integer, ?> wresp = ble.write16(2,buffer,wait);
        if (wresp.first == 0xA1)
        {
            result = true;
        }

        // refresh RTC
        Pair<Integer, byte[]> response = ble.read01(0,1,wait);
        // Same refresh as setTimestamp: a read code other than 0x0B gives 101 at once; otherwise
        // 100 needs both 0xA1 and 0x33.
        if (response.first != 0x0B) // diff ack / error
        {
            return new Pair<>(101, null); // ERROR
        }
        buffer = response.second;
        boolean current = buffer[0] == 0;
        wresp = ble.write05(0,current, wait);
        result = result & (wresp.first == 0x33);
        return new Pair<>(result?100:101, null); // CONFIRM_SUCCESS / ERROR
    }

    // no command is sent to the device

    @Override
    public Pair<Integer, Void> refreshEEPROM(BrivotecBLEDevice ble, int wait) { return new Pair<>(1020, null);
    }

    /**
     * The timestamp is decoded at seconds_start * 4 in data, independent of offset, and
     * sample_length selects what follows at offset: 1 a float setpoint with two decimals, 2 an
     * alarm byte as 0-255 plus a boolean in the next byte, 3 a short masked to 0-65535. Any other
     * value yields only DT. Exceptions are printed and the partly filled object is returned.
     */
    @Override
    public JSONObject decodeEventLogRecord(int offset, int size, Byte[] data, int seconds_start, int sample_length) {
        JSONObject jObj = new JSONObject();
        try {

            int index = 0;

            // Decode TimeStamp
            jObj.put("DT", LogUtils.decodeTimestamp(data, seconds_start * 4));

            switch (sample_length)
            {
                case 1:
                    jObj.put("LOG_St", String.format(Locale.ENGLISH,"%.2f",LogUtils.decodeFloat(data, offset + index))); // rSetPoint
                    break;
                case 2:
                    Locale locale = Locale.ENGLISH;
                    jObj.put("LOG_Alarm", "" + (LogUtils.decodeByte(data, offset + index) & 0xFF)); // ALARM
                    index += 1;
                    jObj.put("LOG_AlarmStatus", LogUtils.decodeBoolean(data, offset + index)); // ALARM Status
                    break;
                case 3:
                    jObj.put("LOG_BlackOut", "" + (LogUtils.decodeShort(data, offset + index) & 0xFFFF)); // BLACKOUT
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * A periodic record spans 13 bytes from offset: two floats at +0 and +4, then five single
     * bytes at +8 to +12, each read as 0-255. Floats are formatted with two decimals in the
     * English locale, giving a dot separator. On an exception, the keys already added are
     * returned.
     */
    @Override
    public JSONObject getPeriodicLogRecordDecodeJson(Byte[] logByte, int offset) {
        JSONObject jObj = new JSONObject();
        try {
            int index = 0;

            float LOG_ACTUAL_SET_POINT = LogUtils.decodeFloat(logByte, offset + index); // A_S_POINT
            index += 4;
            float LOG_TEMPERATURE = LogUtils.decodeFloat(logByte, offset + index); // TEMPERATURE
            index += 4;
            int LOG_COMPRESSOR = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // COMP
            index += 1;
            int LOG_COMPRESSOR_START = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // COMP_S
            index += 1;
            int LOG_DOOR_LONG = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // DL
            index += 1;
            int LOG_DOOR_SHORT = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // DS
            index += 1;
            int LOG_LIGHT = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // L
            index += 1;

            Locale locale = Locale.ENGLISH;
            jObj.put("A_S_POINT", String.format(locale,"%.2f", LOG_ACTUAL_SET_POINT));
            jObj.put("TEMP", String.format(locale,"%.2f", LOG_TEMPERATURE));
            jObj.put("COMP", LOG_COMPRESSOR); // COMP
            jObj.put("COMP_S", LOG_COMPRESSOR_START); // START_COMP
            jObj.put("DL", LOG_DOOR_LONG); // DL
            jObj.put("DS", LOG_DOOR_SHORT); // DS
            jObj.put("LIGHT", LOG_LIGHT); // LIGHT
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * A leading comma then seven NULL columns, one per data column after TIMESTAMP in the header,
     * so the caller writes the timestamp first.
     */
    @Override
    public String getCSVNULL() {
        return ",NULL,NULL,NULL,NULL,NULL,NULL,NULL\n";
    }

    @Override
    public String getCSVHeader() {
        return "TIMESTAMP, LOG_ACTUAL_SET_POINT, LOG_TEMPERATURE, LOG_COMPRESSOR, LOG_COMPRESSOR_START, LOG_DOOR_LONG, LOG_DOOR_SHORT, LOG_LIGHT \n";
    }

    /**
     * Reads the same 13-byte layout as getPeriodicLogRecordDecodeJson and starts with a comma so
     * it follows a caller-written timestamp. Unlike the JSON version, it has no try/catch, so
     * decoding exceptions reach the caller.
     */
    @Override
    public StringBuilder extractCSVrow(Byte[] logByte, int offset) {
        StringBuilder wr = new StringBuilder();

        int index = 0;

        float LOG_ACTUAL_SET_POINT = LogUtils.decodeFloat(logByte, offset + index); // A_S_POINT
        index += 4;
        float LOG_TEMPERATURE = LogUtils.decodeFloat(logByte, offset + index); // TEMPERATURE
        index += 4;
        int LOG_COMPRESSOR = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // COMP
        index += 1;
        int LOG_COMPRESSOR_START = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // COMP_S
        index += 1;
        int LOG_DOOR_LONG = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // DL
        index += 1;
        int LOG_DOOR_SHORT = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // DS
        index += 1;
        int LOG_LIGHT = LogUtils.decodeByte(logByte, offset + index)  & 0xFF; // L
        index += 1;

        // Format CSV row
        Locale locale = Locale.ENGLISH;
        wr.append(String.format(locale,", %.2f,", LOG_ACTUAL_SET_POINT));
        wr.append(String.format(locale,    " %.2f,",   LOG_TEMPERATURE));
        wr.append(" "+LOG_COMPRESSOR+",");
        wr.append(" "+LOG_COMPRESSOR_START+",");
        wr.append(" "+LOG_DOOR_LONG+",");
        wr.append(" "+LOG_DOOR_SHORT+",");
        wr.append(" "+LOG_LIGHT+"\n");

        return wr;
    }

    /**
     * Returns 1030 without using ble, so nothing is sent to the device.
     */
    @Override
    public Pair<Integer, Void> resetLogs(BrivotecBLEDevice ble, int wait) { return new Pair<>(1030, null); }
}
