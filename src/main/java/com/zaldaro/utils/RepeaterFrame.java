package com.zaldaro.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** Represents a data frame received from SYOS Repeater */
public class RepeaterFrame {
    /** SYOS manufacturer's ID, for use with BLE Scan Filters e.g. */
    public static final int MANUFACTURER_ID = 89;

    /** SYOS repeater frame marker */
    public static final int FRAME_MARKER = 195;

    /** Describes state of the "target beacon" - whether the repeater is connected to it etc. */
    public enum TargetBeaconState {
        /** Target beacon is disconnected */
        BEACON_SOURCE_STATE_DISCONNECTED(0),
        /** Target beacon is connecting */
        BEACON_SOURCE_STATE_CONNECTING(1),
        /** The repeater is connected to the target beacon */
        BEACON_SOURCE_STATE_CONNECTED(2);

        private int num;

        TargetBeaconState(int num) {
            // The cast to byte keeps the stored value comparable with the byte that fromRaw
            // receives.
            this.num = (byte) num;
        }

        /**
         * Returns integer corresponding to the value of the enum on the repeater firmware.
         * @return Integer corresponding to the value of the enum on the repeater firmware.
         * */
        public int getRaw() {
            return num;
        }

        static TargetBeaconState fromRaw(byte num) {
            for (TargetBeaconState i : TargetBeaconState.values()) {
                if (i.num == num) {
                    return i;
                }
            }
            // This returns null for raw state 3, because only the values 0 to 2 are defined.
            return null;
        }
    }

    /** Represents a beacon that the repeater is trying to connect to */
    public static class TargetBeacon {
        private String instanceId;
        private String namespaceId;
        private TargetBeaconState state;
        private boolean isConfigured;
        private boolean wasVisible;
        private int rssi;

        static TargetBeacon parse(byte[] data) {
            TargetBeacon beacon = new TargetBeacon();

            // Each 7-byte entry is little-endian: 2 bytes of namespace, then 3 bytes of instance,
            // one flags byte, and one signed RSSI byte.
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

            // The namespace is written back in big-endian order, so the two bytes appear reversed
            // in the hex string.
            beacon.namespaceId = Util.arrayToHexString(ByteBuffer.allocate(2)
                    .putShort((short)(b.getShort() & 0xffff)).array());

            ((Buffer) b).position(b.position() - 1);
            // After stepping back one byte, the int read covers bytes 1 to 4. Shifting right by 8
            // drops byte 1 and keeps bytes 2 to 4, and hex digits are then taken from three bytes
            // starting at index 1.
            beacon.instanceId = Util.arrayToHexString(ByteBuffer.allocate(4)
                    .putInt((int)((b.getInt() & 0xffffffffL) >> 8)).array(), 1, 3);

            // Bits 0-1 of the flags byte hold the state, bit 2 holds the visible flag, and bit 3
            // holds the configured flag.
            byte flags = b.get();
            beacon.state = TargetBeaconState.fromRaw((byte)(flags & 3));
            beacon.wasVisible = (((flags >> 2) & 1) != 0);
            beacon.isConfigured = (((flags >> 3) & 1) != 0);

            // The RSSI is read as a signed byte, so values from 0x80 upward become negative dBm.
            beacon.rssi = b.get();      // 1 byte

            return beacon;
        }

        /**
         * Returns hexadecimal representation of instance ID of the target beacon.
         * @return Hexadecimal representation of instance ID of the target beacon.
         */
        public String getInstanceId() {
            return instanceId;
        }

        /**
         * Returns hexadecimal representation of the namespace of the target beacon.
         * @return Hexadecimal representation of the namespace of the target beacon.
         */
        public String getNamespaceId() {
            return namespaceId;
        }

        /**
         * Returns RSSI strength indicator for the connection to the target beacon.
         * @return RSSI strength indicator for the connection to the target beacon.
         */
        public int getRssi() {
            return rssi;
        }

        /**
         * Returns current state of the connection to the target beacon
         * @return Current state of the connection to the target beacon
         */
        public TargetBeaconState getState() {
            return state;
        }

        /**
         * Returns whether UUID (instance and namespace) of the target beacon is configured for the repeater
         * @return  True if UUID of the target beacon is configured for the repeater, false otherwise
         */
        public boolean isConfigured() {
            return isConfigured;
        }

        /**
         * Returns whether target beacon was visible at last scan
         * @return True if target beacon was visible at last scan, false otherwise
         */
        public boolean wasVisible() {
            return wasVisible;
        }
    }

    private SyosDescriptor descriptor;
    private byte[] rawData;
    private TargetBeacon[] beacons;
    private int batteryLevel;
    private int sequenceNumber;

    static RepeaterFrame parse(byte[] data, SyosDescriptor desc) throws ParseException {
        RepeaterFrame f = new RepeaterFrame();

        f.descriptor = desc;
        f.rawData = data;

        // An encrypted frame keeps only its raw data and descriptor, so the battery level, beacons
        // and sequence number are left at their defaults.
        if (desc.isEncrypted()) {
            return f;
        }

        // The descriptor CRC must equal CRC8(MAC) XOR CRC8(payload); this is the same rule the
        // node decryption check uses.
        if (desc.getCrc() != (Util.crc8(desc.getMacBytes()) ^ Util.crc8(data))) {
            throw new ParseException("Bad CRC check");
        }

        // manufacturer data
        ByteBuffer buf = ByteBuffer.wrap(data)
                .order(ByteOrder.LITTLE_ENDIAN);

        // A raw battery byte of 0 gives 1630 mV, and 100 gives 2430 mV.
        f.batteryLevel = (buf.get() & 0xFF) * 8 + 1630;

        ArrayList<TargetBeacon> beacons = new ArrayList<>();
        // One battery byte plus two 7-byte entries fill the 15 bytes exactly. A different length
        // would make buf.get throw BufferUnderflowException.
        while (buf.position() < data.length) {
            byte[] beacData = new byte[7];
            buf.get(beacData);

            TargetBeacon beac = TargetBeacon.parse(beacData);
            // Unconfigured entries are dropped, so the array can hold 0, 1 or 2 beacons.
            if (beac.isConfigured) {
                beacons.add(beac);
            }
        }

        // The high nibbles of the first entry's RSSI byte (data[6]) and the second entry's
        // (data[13]) are joined. For example, 0xA5 and 0x3C give 0xA3, which is 163.
        f.sequenceNumber = (data[6] & 0xF0) | ((data[13] & 0xF0) >> 4);

        f.beacons = beacons.toArray(new TargetBeacon[0]);

        return f;
    }

    /**
     * Returns current battery voltage level of the device, emitting the frame, in mV.
     * @return Current battery voltage level of the device, emitting the frame, in mV.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Returns information about configured "target beacons" that the repeater tried to connect to,
     * or was successfully connected to, or was dropped from.
     * @return Array of {@link RepeaterFrame.TargetBeacon} objects, each representing a target beacon.
     * */
    public TargetBeacon[] getBeacons() {
        return beacons;
    }

    /**
     * Returns CRC of the payload of the frame. If frame is encrypted, this value will be identical for all frames.
     * @return CRC of the payload of the frame.
     */
    public byte getCrc() {
        return descriptor.getCrc();
    }

    /**
     * Returns {@link SyosDescriptor} of the received frame.
     * @return {@link SyosDescriptor} of the received frame.
     */
    public SyosDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Returns version of the repeater firmware, numeric value.
     * @return Version of the repeater firmware, numeric value.
     * */
    public int getFirmwareVersion() {
        return descriptor.getFirmwareVersion();
    }

    /**
     * Returns hexadecimal representation of the frame sender's instance id
     * @return Hexadecimal representation of the frame sender's instance id
     * */
    public String getInstanceId() {
        return descriptor.getInstanceId();
    }

    /**
     * Returns hexadecimal representation of the frame sender's namespace.
     * @return Hexadecimal representation of the frame sender's namespace.
     * */
    public String getNamespaceId() {
        return descriptor.getNamespaceId();
    }

    /**
     * Returns payload of the frame.
     * <p>
     * If the frame was encrypted, a complete encrypted payload is returned,
     * that can be decrypted by {@link Util#decryptData}.
     * <p>
     * If frame was not encrypted, it will be repacked, s.t. CRC of the frame was included in the result.
     * This means that {@code assert getPayload().length == 16;}
     * @return Payload data of the frame.
     * */
    public byte[] getPayload() {
        byte[] payload = new byte[16];
        payload[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, payload, 1, 15);
        return payload;
    }

    /**
     * Returns raw payload of the frame, without the CRC.
     * @return Raw payload of the frame.
     * */
    public byte[] getRawData() {
        return rawData;
    }

    /** Returns the number of the current history cycle of the frame sender.
     * @return Number of the current history cycle of the frame sender.
     */
    public int getSequenceNumber() { return sequenceNumber; }

    /**
     * Returns whether frame payload is encrypted.
     * @return Whether frame payload is encrypted.
     */
    public boolean isEncrypted() {
        return descriptor.isEncrypted();
    }

    public boolean isHistoryRead() { return descriptor.isHistoryRead(); }
}
