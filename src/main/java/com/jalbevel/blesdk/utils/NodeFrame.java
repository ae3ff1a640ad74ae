/*
 * Decodes the 15-byte node payload into opening count, temperature, LoRa join state, RSSI, SNR,
 * power state, an RSSI chart, two voltages and a sequence number. As with the dongle frame, the
 * static parse stores descriptor and raw bytes, returns early while encrypted, checks the CRC,
 * then reads a little-endian ByteBuffer in fixed order.
 */
package com.jalbevel.blesdk.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NodeFrame {
    public enum PowerState {
        UNKNOWN(0),
        EXT_POWER(1),
        CHARGING(2),
        BATTERY_DISCHARGE(3),
        BATTERY_LOW(4);

        private int num;

        PowerState(int num) {
            this.num = (byte) num;
        }

        /**
         * Codes 5–7 have no constant and give null, so getPowerState can return null even for a
         * decoded frame.
         */
        public static PowerState fromRaw(byte raw) {
            for (PowerState st : values()) {
                if (st.num == raw) {
                    return st;
                }
            }
            return null;
        }

        public int getRaw() {
            return num;
        }
    }

    /**
     * Matched in three slices: bits 0–1 give 0x03 for byte 0, bits 2–5 give 0x30 for byte 1, bits
     * 6–7 give 0x80 for byte 3.
     */
    public static final int FRAME_MARKER = 0xB3; // 1011 0011
    public static final int MANUFACTURER_ID = 0x59;

    private boolean isLoraJoined;
    private int loraRssi;
    private PowerState powerState;
    private int loraSnr;
    /**
     * Stays null on a frame returned undecoded; otherwise holds five unsigned values from 0 to
     * 255.
     */
    private int[] rssiChart = null;

    private int batteryVoltage;
    private int extVoltage;

    private int openingCount;
    private float temperature;

    private int sequenceNumber;

    private SyosDescriptor descriptor;
    private byte[] rawData;

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public byte getCrc() {
        return descriptor.getCrc();
    }

    public SyosDescriptor getDescriptor() {
        return descriptor;
    }

    public int getExtVoltage() {
        return extVoltage;
    }

    public int getFirmwareVersion() {
        return descriptor.getFirmwareVersion();
    }

    public String getInstanceId() {
        return descriptor.getInstanceId();
    }

    public int getLoraRssi() {
        return loraRssi;
    }

    public int getLoraSnr() {
        return loraSnr;
    }

    public String getNamespaceId() {
        return descriptor.getNamespaceId();
    }

    public int getOpeningCount() {
        return openingCount;
    }

    /**
     * Returns array of the payload
     *
     * @return array of the payload
     */
    public byte[] getPayload() {
        byte[] payload = new byte[16];
        payload[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, payload, 1, 15);
        return payload;
    }

    public PowerState getPowerState() {
        return powerState;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public int[] getRssiChart() {
        return rssiChart;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public float getTemperature() {
        return temperature;
    }

    public boolean isEncrypted() {
        return descriptor.isEncrypted();
    }

    public boolean isHistoryRead() {
        return descriptor.isHistoryRead();
    }

    public boolean isLoraJoined() {
        return isLoraJoined;
    }

    /**
     * Parses node payload
     *
     * @param rawData    raw node payload
     * @param descriptor SyOS descriptor
     * @return Parsed node frame object.
     * @throws ParseException Parsing exception
     */
    public static NodeFrame parse(byte[] rawData, SyosDescriptor descriptor) throws ParseException {

        NodeFrame result = new NodeFrame();
        result.descriptor = descriptor;
        result.rawData = rawData;

        if (descriptor.isEncrypted()) {
            return result;
        }

        if (descriptor.getCrc() != (Util.crc8(descriptor.getMacBytes()) ^ Util.crc8(rawData))) {
            throw new ParseException("Bad CRC check");
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(rawData).order(java.nio.ByteOrder.LITTLE_ENDIAN);

        // Bits 0–11 are a signed temperature in 0.05 steps (0x190 gives 20.0, 0xFEC extends to
        // -20, i.e. -1.0) and bits 12–31 a 20-bit opening count, masked to drop the sign the
        // arithmetic shift brings in.
        int integer = byteBuffer.getInt();
        result.openingCount = (integer >> 12) & 0xFFFFF;
        // extract temperature (12-bit, sign extension is required)
        result.temperature = (short) (integer & 0xFFF | (((integer & (1 << 11)) != 0) ? 0xF000 : 0)) * 0.05f;

        byte bt = byteBuffer.get();
        result.isLoraJoined = (bt & 0x01) != 0;

        int rssiByte = bt & 0xFF;
        // Bit 0 is the join flag and bits 1–7 the RSSI magnitude, so 0x5B means joined with RSSI
        // -45; the range is 0 to -127.
        result.loraRssi = -(rssiByte >> 1);

        bt = byteBuffer.get();

        result.powerState = PowerState.fromRaw((byte) (bt & 0x7));
        // Bits 0–2 select the power state and bits 3–7 hold SNR offset by 20, so 0xA3 gives
        // BATTERY_DISCHARGE and SNR 0.
        result.loraSnr = ((bt & 0xFF) >> 3) - 20;

        result.rssiChart = new int[5];
        for (int i = 0; i < 5; ++i) {
            int rssi = byteBuffer.get() & 0xFF;
            result.rssiChart[i] = rssi;
        }
        short sbt = byteBuffer.getShort();
        // Low 12 bits of bytes 11–12 times 2; the high nibble of byte 12 belongs to the external
        // voltage.
        result.batteryVoltage = ((sbt & 0x0FFF) * 2);

        // Steps back because byte 12 is shared, so the next short covers bytes 12–13 and the shift
        // drops the battery nibble; raw 0 maps to 4000, each step adds 3.
        byteBuffer.position(byteBuffer.position() - 1);

        sbt = byteBuffer.getShort();
        result.extVoltage = ((sbt >> 4) & 0x0FFF) * 3 + 4000;


        int breadCrumb = byteBuffer.get() & 0xFF;
        // Byte 14 closes the payload; shorter input fails with BufferUnderflowException.
        result.sequenceNumber = breadCrumb;

        return result;
    }
}
