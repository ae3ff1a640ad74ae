/*
 * Holds a decoded second-generation beacon advertisement whose payload starts with a 16-bit flag
 * word naming which fields follow. parse checks the CRC, reads the flags, then extracts each
 * present field from a packed bit stream. A running bit offset grows by each field's width, using
 * absolute reads through getFrameValue. The has methods tell callers which values were actually
 * decoded; absent values stay zero. Identity, CRC and flags come from the descriptor built by
 * BeaconFrameV2Parser.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconFrameV2 implements DeviceFrame {

    /**
     * These are bits of the leading little-endian flag short. Each set bit means its field is
     * present, in the order battery, temperature, opening count, humidity.
     */
    private static final short
            BATTERY_FLAG = 0x0001,
            TEMPERATURE_FLAG = 0x0002,
            OPENING_COUNT_FLAG = 0x0004,
            HUMIDITY_FLAG = 0x0008;

    public static final int MANUFACTURER_ID = 89;
    /**
     * BeaconFrameV2Parser accepts a frame whose marker bits in bytes 0, 1 and 3 match any entry
     * here.
     */
    public static final int[] FRAME_MARKER = {0xA6, 0xD1, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7};

    public static final int DONGLE_MARKER = 0xA6;
    public static final int DUSUN_MARKER = 0xD1;

    /**
     * Stays 0 on the encrypted path, so every has method then returns false.
     */
    private short data_type_flags = 0;

    private SyosDescriptor descriptor;
    private byte[] rawData;

    private int batteryLevel;
    private int openingCount;
    private float temperature;
    private float humidity;

    private int sequenceNumber;

    // Internal var to keep reference to the BLE device sending us this frame
    private BluetoothPeripheral peripheral;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public byte getCrc() {
        return descriptor.getCrc();
    }

    @Override
    public SyosDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public int getFirmwareVersion() {
        return descriptor.getFirmwareVersion();
    }

    public float getHumidity() {
        return humidity;
    }

    @Override
    public String getInstanceId() {
        return descriptor.getInstanceId();
    }

    @Override
    public String getNamespaceId() {
        return descriptor.getNamespaceId();
    }

    public int getOpeningCount() {
        return openingCount;
    }

    @Override
    public byte[] getPayload() {
        byte[] ret = new byte[16];
        ret[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, ret, 1, 15);

        return ret;
    }

    @Override
    public BluetoothPeripheral getPeripheral() {
        return peripheral;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public float getTemperature() {
        return temperature;
    }

    public boolean hasBatteryLevel() {
        return (data_type_flags & BATTERY_FLAG) > 0;
    }

    public boolean hasHumidity() {
        return (data_type_flags & HUMIDITY_FLAG) > 0;
    }

    public boolean hasOpeningCount() {
        return (data_type_flags & OPENING_COUNT_FLAG) > 0;
    }

    public boolean hasSBDNotifications() {
        return descriptor.hasSBDNotifications();
    }

    public boolean hasTemperature() {
        return (data_type_flags & TEMPERATURE_FLAG) > 0;
    }

    public boolean isEncrypted() {
        return descriptor.isEncrypted();
    }

    @Override
    public boolean isHistoryRead() {
        return descriptor.isHistoryRead();
    }

    /**
     * Sets the low bitsLength bits: 8 gives 0xFF, 12 gives 0xFFF and 20 gives 0xFFFFF.
     */
    private static int getBitMask(int bitsLength) {
        int value = 0x0000;
        for (int i = 0; i < bitsLength; i++) {
            value |= (1 << i);
        }
        return value;
    }

    /**
     * Reads a little-endian int at absolute byte index bitsOffset / 8, drops bitsOffset % 8 low
     * bits and masks to bitsLength. For offset 36 and length 20 it reads from byte 4 and shifts by
     * 4. Absolute getInt does not move the buffer position, and it needs four bytes from that
     * index.
     */
    private static int getFrameValue(ByteBuffer frameBuf, short bitsOffset, int bitsLength) {
        int bitMask = getBitMask(bitsLength);
        int offset = bitsOffset % 8;
        int bytes = frameBuf.getInt(bitsOffset / 8);
        int ret = (bytes >> offset) & bitMask;

        return ret;
    }

    /**
     * <p>Tries to parse frame from given byte array.</p>
     *
     * @return new frame object
     */
    public static BeaconFrameV2 parse(byte[] value, SyosDescriptor descriptor, BluetoothPeripheral peripheral) throws ParseException
    {
        BeaconFrameV2 frame = new BeaconFrameV2();
        frame.descriptor = descriptor;

        // Save raw bytes
        frame.rawData = value;

        // Encrypted frames keep only the descriptor and raw bytes. Otherwise the CRC must equal
        // crc8 of the MAC bytes XOR crc8 of the payload.
        if (descriptor.isEncrypted())
        {
            // Do nothing else
            return frame;
        }

        // Check CRC
        if (descriptor.getCrc() != (Util.crc8(descriptor.getMacBytes())
                ^ Util.crc8(value)))
            throw new ParseException("Bad CRC check");

        ByteBuffer frameBuf = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);

        frame.data_type_flags = frameBuf.getShort();

        // The offset counts bits from the payload start, past the 16 flag bits. With all flags
        // set, the fields sit at bits 16, 24, 36 and 56; without battery, temperature starts at
        // 16.
        short position = 16;

        if ((frame.data_type_flags & BATTERY_FLAG) > 0)
        {
            // Same scale as the other frames: a raw value of 100 gives 2430.
            frame.batteryLevel = getFrameValue(frameBuf, position, 8) * 8 + 1630;
            position += 8;
        }

        if ((frame.data_type_flags & TEMPERATURE_FLAG) > 0)
        {
            int odh = getFrameValue(frameBuf, position, 12);

            // Sign-extends the 12-bit value in 0.05 steps: 0xFFF gives -0.05, and 0x190 gives
            // 20.0.
            frame.temperature = (short)((odh & 0x800) != 0 ? 0xF000 | (odh & 0xFFF) : (odh & 0xFFF)) * 0.05f;

            position += 12;
        }

        if ((frame.data_type_flags & OPENING_COUNT_FLAG) > 0)
        {
            frame.openingCount = getFrameValue(frameBuf, position, 20);
            position += 20;
        }

        if ((frame.data_type_flags & HUMIDITY_FLAG) > 0)
        {
            // The value is in half steps: a raw 130 gives 65.0. Humidity is the last field, so the
            // offset is not advanced.
            frame.humidity = getFrameValue(frameBuf, position, 8) / 2.0f;
        }

        frame.sequenceNumber = frameBuf.get() & 0xFF;

        // Store reference to the BLE device
        frame.peripheral = peripheral;

        return frame;
    }

    @Override
    public void putInsCoolerInfo(JSONObject root) throws JSONException {

        // Unlike BeaconFrame, no average temperature is written. Fields whose flag was absent go
        // out as 0.
        root.put("TotalDoorOpenings", getOpeningCount());
        root.put("LastCoolerTemperature", getTemperature());
        root.put("TemperatureUnits", "degC");
    }
}
