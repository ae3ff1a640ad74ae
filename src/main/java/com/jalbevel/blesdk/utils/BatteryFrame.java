/*
 * Holds a decoded battery advertisement. BatteryFrameParser hands its two-byte payload and
 * descriptor to the static parse method, which stores them, checks the CRC and, for unencrypted
 * frames, decodes a battery level and a sequence number. The descriptor supplies the CRC, firmware
 * version, identifiers and the encryption and history flags. Most getters forward to it, so a
 * frame is only usable once parse has set it.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryFrame implements DeviceFrame {
    public static final int FRAME_MARKER = 0xA5;
    public static final int MANUFACTURER_ID = 89;

    private SyosDescriptor descriptor;
    private byte[] rawData;

    private int batteryLevel;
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

    @Override
    public byte[] getPayload() {
        // Builds a 16-byte block from the CRC followed by up to 15 raw bytes. With the two-byte
        // payload from BatteryFrameParser, bytes 3 to 15 stay zero.
        byte[] ret = new byte[16];
        ret[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, ret, 1, Math.min(rawData.length, 15));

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
    public static BatteryFrame parse (byte[] value, SyosDescriptor descriptor, BluetoothPeripheral peripheral) throws ParseException
    {
        BatteryFrame frame = new BatteryFrame();
        frame.descriptor = descriptor;

        // Save raw bytes
        frame.rawData = value;

        // Encrypted frames return with only the descriptor and raw bytes set, so battery level,
        // sequence number and peripheral keep their defaults. Otherwise the descriptor CRC must
        // equal crc8 of the MAC bytes XOR crc8 of the payload, or ParseException is thrown before
        // any field is decoded.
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

        // The first byte is read unsigned, times 8, plus 1630. A byte of 100 gives 100 * 8 + 1630
        // = 2430, so the range is 1630 to 3670.
        frame.batteryLevel = (frameBuf.get() & 0xFF) * 8 + 1630;
        // The second byte is read unsigned, giving 0 to 255.
        frame.sequenceNumber = frameBuf.get() & 0xFF;

        // Store reference to the BLE device
        frame.peripheral = peripheral;

        return frame;
    }

    @Override
    public void putInsCoolerInfo(JSONObject root) throws JSONException {

    }
}
