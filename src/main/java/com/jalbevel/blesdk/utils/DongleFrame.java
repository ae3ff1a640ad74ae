/*
 * Decodes the 15-byte dongle payload into alarm flags, status flags, set point, defrost settings
 * and evaporator temperature, and exposes them through getters. Descriptor-level values such as
 * CRC, firmware and IDs are read live from the shared SyosDescriptor. The static parse factory is
 * the only place fields are filled: it stores the descriptor and raw bytes, stops there while the
 * descriptor reports encryption, and otherwise checks the CRC and reads a little-endian ByteBuffer
 * through the payload in a fixed order.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class DongleFrame implements DeviceFrame {
    /**
     * Only three slices of this value are matched against an advertisement: bits 0–1 against byte
     * 0, bits 2–5 against byte 1 and bits 6–7 against byte 3, giving 0x00, 0x24 and 0x80 here.
     */
    public static final int FRAME_MARKER = 0xA4; // 1010 0100
    public static final int MANUFACTURER_ID = 0x59;

    private BluetoothPeripheral peripheral;

    private boolean isLowTemperatureAlarm;
    private boolean isHighTemperatureAlarm;
    private boolean isLowVoltageAlarm;
    private boolean isHighVoltageAlarm;
    private boolean isSensorErrorAlarm;
    private boolean isOpenDoorAlarm;
    private boolean isProlongedCompressorUseAlarm;

    private boolean isCompressorStatus;
    private boolean isDefrostStatus;
    private boolean isOpenDoorStatus;
    private boolean isExternalPowerSupplyStatus;

    private int activeSetPoint;
    private float setPointTemperature;

    private float temperatureDifferential;

    private int defrostInterval;
    private int defrostDuration;

    private float defrostEndTemperature;
    private int delayFirstDefrostAfterPowerOn;

    private float currentEvaporatorTemperature;

    private int compressorDelayAfterDefrost;

    private int sequenceNumber;

    private SyosDescriptor descriptor;
    /**
     * Holds the 15 payload bytes as passed to parse, which are still ciphertext when the
     * descriptor stayed encrypted.
     */
    private byte[] rawData;

    public int getActiveSetPoint() {
        return activeSetPoint;
    }

    public int getCompressorDelayAfterDefrost() {
        return compressorDelayAfterDefrost;
    }

    public byte getCrc() {
        return descriptor.getCrc();
    }

    public float getCurrentEvaporatorTemperature() {
        return currentEvaporatorTemperature;
    }

    public int getDefrostDuration() {
        return defrostDuration;
    }

    public float getDefrostEndTemperature() {
        return defrostEndTemperature;
    }

    public int getDefrostInterval() {
        return defrostInterval;
    }

    public int getDelayFirstDefrostAfterPowerOn() {
        return delayFirstDefrostAfterPowerOn;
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

    /**
     * Returns array of the payload
     *
     * @return array of the payload
     */
    @Override
    public byte[] getPayload() {
        // Rebuilds the 16-byte block the parser hands to decryption: the descriptor's current CRC
        // followed by the first 15 payload bytes, so rawData must hold at least 15 bytes.
        byte[] payload = new byte[16];
        payload[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, payload, 1, 15);
        return payload;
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

    public float getSetPointTemperature() {
        return setPointTemperature;
    }

    public float getTemperatureDifferential() {
        return temperatureDifferential;
    }

    public boolean isCompressorStatus() {
        return isCompressorStatus;
    }

    public boolean isDefrostStatus() {
        return isDefrostStatus;
    }

    public boolean isEncrypted() {
        return descriptor.isEncrypted();
    }

    public boolean isExternalPowerSupplyStatus() {
        return isExternalPowerSupplyStatus;
    }

    public boolean isHighTemperatureAlarm() {
        return isHighTemperatureAlarm;
    }

    public boolean isHighVoltageAlarm() {
        return isHighVoltageAlarm;
    }

    @Override
    public boolean isHistoryRead() {
        return descriptor.isHistoryRead();
    }

    public boolean isLowTemperatureAlarm() {
        return isLowTemperatureAlarm;
    }

    public boolean isLowVoltageAlarm() {
        return isLowVoltageAlarm;
    }

    public boolean isOpenDoorAlarm() {
        return isOpenDoorAlarm;
    }

    public boolean isOpenDoorStatus() {
        return isOpenDoorStatus;
    }

    public boolean isProlongedCompressorUseAlarm() {
        return isProlongedCompressorUseAlarm;
    }

    public boolean isSensorErrorAlarm() {
        return isSensorErrorAlarm;
    }

    @Override
    public void putInsCoolerInfo(JSONObject root) throws JSONException {

    }

    /**
     * On an encrypted descriptor the returned frame has only descriptor and rawData set; every
     * decoded field keeps its Java default and peripheral stays null, because it is assigned only
     * after the full decode.
     */
    public static DongleFrame parse(byte[] rawData, SyosDescriptor descriptor, BluetoothPeripheral peripheral)
        throws ParseException {

        DongleFrame result = new DongleFrame();
        result.descriptor = descriptor;
        result.rawData = rawData;

        if (descriptor.isEncrypted()) {
            return result;
        }

        // The CRC byte must equal crc8 of the MAC bytes XOR crc8 of the 15 payload bytes; a
        // mismatch aborts before any field is set.
        if (descriptor.getCrc() != (Util.crc8(descriptor.getMacBytes()) ^ Util.crc8(rawData))) {
            throw new ParseException("Bad CRC check");
        }

        // The buffer position defines the layout, so inserting or reordering a read shifts every
        // field after it.
        ByteBuffer byteBuffer = ByteBuffer.wrap(rawData).order(java.nio.ByteOrder.LITTLE_ENDIAN);

        // extract main statuses from first byte
        byte nextByte = byteBuffer.get();
        result.isLowTemperatureAlarm = (nextByte & 1) != 0;
        result.isHighTemperatureAlarm = (nextByte & (1 << 1)) != 0;
        result.isLowVoltageAlarm = (nextByte & (1 << 2)) != 0;
        result.isHighVoltageAlarm = (nextByte & (1 << 3)) != 0;
        result.isSensorErrorAlarm = (nextByte & (1 << 4)) != 0;
        result.isOpenDoorAlarm = (nextByte & (1 << 5)) != 0;
        result.isProlongedCompressorUseAlarm = (nextByte & (1 << 6)) != 0;

        // extract additional statuses from second byte
        nextByte = byteBuffer.get();

        result.isCompressorStatus = (nextByte & 1) != 0;
        result.isDefrostStatus = (nextByte & (1 << 1)) != 0;
        result.isOpenDoorStatus = (nextByte & (1 << 2)) != 0;
        result.isExternalPowerSupplyStatus = (nextByte & (1 << 3)) != 0;

        // extract set point temperature
        // The value is 12-bit, sign extension is required
        short nextShort = byteBuffer.getShort();
        // Keeps the low 12 bits and fills the top nibble with ones when bit 11 is set: raw 0xF9C
        // becomes 0xFF9C, which the short cast turns into -100, i.e. -10.0 after dividing by 10.
        // Bits 12–14 of the same short give the active set point.
        int setPoint = (nextShort & 0xFFF) | (((nextShort & (1 << 11)) != 0) ? 0xF000 : 0);
        result.setPointTemperature = (short) setPoint / 10.0f;

        // extract active set point
        result.activeSetPoint = (nextShort >> 12) & 7;

        // extract temperature differential
        byte byteValue = byteBuffer.get();
        // Unsigned byte in eighths, so raw 12 yields 1.5.
        result.temperatureDifferential = (byteValue & 0xFF) / 8.0f;

        // extract defrost interval
        nextShort = byteBuffer.getShort();
        // Masking with 0xFFFF keeps values above 32767 positive instead of carrying the short's
        // sign into the int.
        result.defrostInterval = nextShort & 0xFFFF;

        // extract defrost duration
        byteValue = byteBuffer.get();
        result.defrostDuration = byteValue & 0xFF;

        // extract delay first defrost after power on
        nextShort = byteBuffer.getShort();
        result.delayFirstDefrostAfterPowerOn = nextShort & 0xFFFF;

        // extract defrost end temperature
        // The value is 12-bit, sign extension is required
        nextShort = byteBuffer.getShort();
        // Uses the low 12 bits of bytes 10–11 with the same sign extension and tenths scaling as
        // the set point.
        result.defrostEndTemperature = (short) (nextShort & 0xFFF
            | (((nextShort & (1 << 11)) != 0) ? 0xF000 : 0)) / 10.0f;

        int position = byteBuffer.position();
        // Steps back one byte because byte 11 is shared: its low nibble ended the defrost end
        // temperature and its high nibble starts the evaporator temperature, so the next short
        // covers bytes 11–12.
        byteBuffer.position(position - 1);
        // extract current evaporator temperature
        // The value is 12-bit, sign extension is required
        int intValue = byteBuffer.getShort() >> 4;
        // The shift drops the nibble of the previous field, then mask and sign extension keep a
        // signed 12-bit value scaled by 0.05; bytes 0x40, 0x01 give short 0x0140, shifted 20, so
        // 1.0.
        result.currentEvaporatorTemperature =
            (short) (intValue & 0xFFF | (((intValue & (1 << 11)) != 0) ? 0xF000 : 0)) * 0.05f;

        // extract compressor delay after defrost
        byteValue = byteBuffer.get();
        result.compressorDelayAfterDefrost = byteValue & 0xFF;

        // extract sequence number
        byteValue = byteBuffer.get();
        // Byte 14 is the last payload byte; a shorter rawData makes one of the reads above throw
        // BufferUnderflowException.
        result.sequenceNumber = byteValue & 0xFF;

        result.peripheral = peripheral;
        return result;
    }
}
