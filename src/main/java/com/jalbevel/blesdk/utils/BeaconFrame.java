/*
 * Holds a decoded beacon advertisement: battery level, door opening count, current, average,
 * minimum and maximum temperature, four 12-bit range counters and a sequence number.
 * BeaconFrameParser supplies a 15-byte payload, possibly already decrypted, and a descriptor to
 * the static parse method. That method checks the CRC, then walks the payload once with a
 * little-endian ByteBuffer, rejecting inconsistent temperatures. The descriptor supplies the CRC,
 * identifiers and flags through the forwarding getters. putInsCoolerInfo exports a subset of the
 * fields to JSON.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconFrame implements DeviceFrame {
    public static final int FRAME_MARKER = 0xA3;
    public static final int MANUFACTURER_ID = 89;

    private SyosDescriptor descriptor;
    private byte[] rawData;

    private int batteryLevel;
    private int openingCount;
    private float temperatureAvg;
    private float temperatureMin;
    private float temperatureMax;
    private float temperature;
    private int tempRange1;
    private int tempRange2;
    private int tempRange3;
    private int tempRange4;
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
        // Copies exactly 15 bytes, so rawData must hold at least 15 or arraycopy throws
        // IndexOutOfBoundsException. BeaconFrameParser always passes 15.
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

    public int getTempRange1() {
        return tempRange1;
    }

    public int getTempRange2() {
        return tempRange2;
    }

    public int getTempRange3() {
        return tempRange3;
    }

    public int getTempRange4() {
        return tempRange4;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getTemperatureAvg() {
        return temperatureAvg;
    }

    public float getTemperatureMax() {
        return temperatureMax;
    }

    public float getTemperatureMin() {
        return temperatureMin;
    }

    public boolean isEncrypted () {
        return descriptor.isEncrypted();
    }

    @Override
    public boolean isHistoryRead() {
        return descriptor.isHistoryRead();
    }

    /**
     * <p>Tries to parse frame from given byte array.</p>
     * @return new frame object
     */
    public static BeaconFrame parse (byte[] value, SyosDescriptor descriptor, BluetoothPeripheral peripheral) throws ParseException
    {
        BeaconFrame frame = new BeaconFrame();
        frame.descriptor = descriptor;

        // Save raw bytes
        frame.rawData = value;

        // Encrypted frames keep only the descriptor and raw bytes. Otherwise the CRC must equal
        // crc8 of the MAC bytes XOR crc8 of the payload, or ParseException is thrown.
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

        // Byte 0, unsigned, times 8 plus 1630: a byte of 100 gives 2430.
        frame.batteryLevel = (frameBuf.get() & 0xFF) * 8 + 1630;

        // Bytes 1 to 4 form one little-endian int. Its top 20 bits are the opening count, and its
        // low 12 bits hold the current temperature decoded below.
        int odh = frameBuf.getInt();
        frame.openingCount = (odh >> 12) & 0xFFFFF;

        // Average, minimum and maximum are signed bytes in half-degree steps offset by 20. A byte
        // of -10 gives -5 + 20 = 15.0, and a byte of 40 gives 40.0.
        frame.temperatureAvg = frameBuf.get() / 2.0f + 20.0f;
        frame.temperatureMin = frameBuf.get() / 2.0f + 20.0f;
        frame.temperatureMax = frameBuf.get() / 2.0f + 20.0f;
        // The low 12 bits are a signed value in 0.05 steps. When bit 11 is set, OR-ing 0xF000 and
        // casting to short sign-extends it: 0xFFF becomes -1, giving -0.05, while 0x190 gives 400
        // * 0.05 = 20.0.
        frame.temperature = (short)((odh & 0x800) != 0 ? 0xF000 | (odh & 0xFFF) : (odh & 0xFFF)) * 0.05f;

        // Equal values pass. Only an average outside minimum..maximum, or a minimum above the
        // maximum, is rejected.
        if ((frame.temperatureAvg > frame.temperatureMax)
        || (frame.temperatureAvg < frame.temperatureMin)
        || (frame.temperatureMin > frame.temperatureMax))
            throw new ParseException("Wrong temperature");

        // Bytes 8 to 13 pack four 12-bit counters, two per three bytes. Range 1 is byte 8 plus the
        // low nibble of byte 9.
        frame.tempRange1 = frameBuf.getShort() & 0x0FFF;
        ((Buffer) frameBuf).position(frameBuf.position() - 1);
        // Stepping back one byte beforehand makes this getShort read bytes 9 and 10. Shifting
        // right by 4 drops range 1's nibble, and the 0x0FFF mask also clears the sign extension of
        // the signed short.
        frame.tempRange2 = (frameBuf.getShort() >> 4) & 0x0FFF;
        // The same pattern repeats on bytes 11 to 13: range 3 is byte 11 plus the low nibble of
        // byte 12, and range 4 is the high nibble of byte 12 plus byte 13 shifted left by 4.
        frame.tempRange3 = frameBuf.getShort() & 0x0FFF;
        ((Buffer) frameBuf).position(frameBuf.position() - 1);
        frame.tempRange4 = (frameBuf.getShort() >> 4) & 0x0FFF;

        // Byte 14 is the last of the 15 payload bytes.
        frame.sequenceNumber = frameBuf.get() & 0xFF;

        // Store reference to the BLE device
        frame.peripheral = peripheral;

        return frame;
    }

    @Override
    public void putInsCoolerInfo(JSONObject root) throws JSONException {

        // JSONObject.put replaces any values already stored under these keys in root.
        root.put("AverageAmbientTemperature", getTemperatureAvg());
        root.put("TotalDoorOpenings", getOpeningCount());
        root.put("LastCoolerTemperature", getTemperature());
        root.put("TemperatureUnits", "degC");
    }
}
