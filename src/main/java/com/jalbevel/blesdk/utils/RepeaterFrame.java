/*
 * Decodes the 15-byte payload of a repeater advertisement into a battery level, a sequence number
 * and a list of beacon records. Header fields such as the CRC, the IDs and the firmware version
 * come from the SyosDescriptor. RepeaterFrame.parse first checks the CRC and reads one battery
 * byte. It then cuts the rest into 7-byte records, which TargetBeacon.parse decodes, and keeps
 * only the configured ones.
 */
package com.jalbevel.blesdk.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class RepeaterFrame
{
    
    public static final int FRAME_MARKER = 0xC3;
    public static final int MANUFACTURER_ID = 0x59;
    /**
     * Two-bit connection state of a target beacon; raw values 0 to 2 map to the constants below.
     */
    public enum TargetBeaconState
    {
        BEACON_SOURCE_STATE_DISCONNECTED (0),
        BEACON_SOURCE_STATE_CONNECTING (1),
        BEACON_SOURCE_STATE_CONNECTED (2);
        private int num;
        private TargetBeaconState (int num)
        {
            this.num = (byte) num;
        }
        public int getRaw()
        {
            return this.num;
        }
        /**
         * Linear search over the constants; a raw value with no match, such as 3 from a two-bit
         * field, yields null.
         */
        public static TargetBeaconState fromRaw (byte num)
        {
            for (TargetBeaconState s: TargetBeaconState.values())
                if (s.num == num)
                    return s;
            return null;
        }
    }
    
    public static class TargetBeacon
    {
        private String namespaceId;
        private String instanceId;
        private TargetBeaconState state;
        private boolean wasVisible;
        private boolean isConfigured;
        private int rssi;
        
        public String getInstanceId()
        {
            return instanceId;
        }
        public String getNamespaceId()
        {
            return namespaceId;
        }
        public int getRssi()
        {
            return rssi;
        }
        public TargetBeaconState getState()
        {
            return state;
        }
        public boolean isConfigured()
        {
            return isConfigured;
        }
        public boolean wasVisible()
        {
            return wasVisible;
        }
        
        public static boolean isConfiguredBeacon (TargetBeacon b)
        {
            return b.isConfigured;
        }
        
        /**
         * Decodes one 7-byte record: bytes 0–1 give the namespace, bytes 2–4 the instance, byte 5
         * the flags and byte 6 the RSSI; fewer than 7 bytes makes a ByteBuffer read throw
         * BufferUnderflowException.
         */
        public static TargetBeacon parse (byte[] data) throws ParseException
        {
            TargetBeacon b = new TargetBeacon();
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // The little-endian short is written back big-endian, so in the hex string byte 1 of
            // the record comes before byte 0.
            b.namespaceId = Util.arrayToHexString(
                    ByteBuffer.allocate(2).putShort((short)(buf.getShort() & 0xFFFF)).array());
            // Step back one byte: the instance ID shares the namespace's second byte
            ((Buffer) buf).position(buf.position() - 1);
            // The int spans bytes 1–4; shifting right by 8 drops byte 1, and writing big-endian
            // leaves bytes 4, 3 and 2 at array positions 1–3, which are turned into hex.
            b.instanceId = Util.arrayToHexString(
                    ByteBuffer.allocate(4).putInt((int)((buf.getInt() & 0xFFFFFFFFL) >> 8)).array(), 1, 3);
            int b2 = (int) (buf.get() & 0xFF);
            // Bits 0–1 hold the state, bit 2 the visibility flag and bit 3 the configured flag;
            // bits 4–7 are not read here, and RepeaterFrame.parse uses them for the sequence
            // number.
            byte state = (byte) (b2 & 0x03);
            b.state = TargetBeaconState.fromRaw(state);
            b.wasVisible = ((b2 >> 2) & 1) != 0;
            b.isConfigured = ((b2 >> 3) & 1) != 0;
            // get returns a signed byte, so the RSSI keeps its sign, e.g. 0xC4 becomes -60.
            b.rssi = buf.get();
            return b;
        }
    }

    private TargetBeacon[] beacons;
    private int batteryLevel;
    private int sequenceNumber;
    private SyosDescriptor descriptor;
    private byte[] rawData;
    
    public int getBatteryLevel()
    {
        return batteryLevel;
    }

    public TargetBeacon[] getBeacons()
    {
        return beacons;
    }

    public byte getCrc()
    {
        return descriptor.getCrc();
    }

    public SyosDescriptor getDescriptor()
    {
        return descriptor;
    }

    public int getFirmwareVersion()
    {
        return descriptor.getFirmwareVersion();
    }

    public String getInstanceId()
    {
        return descriptor.getInstanceId();
    }

    public String getNamespaceId()
    {
        return descriptor.getNamespaceId();
    }
    
    /**
     * Builds a 16-byte block of the descriptor CRC followed by the first 15 bytes of rawData;
     * rawData shorter than 15 bytes makes arraycopy throw.
     */
    public byte[] getPayload ()
    {
        byte[] ret = new byte[16];
        ret[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, ret, 1, ret.length - 1);
        return ret;
    }

    public byte[] getRawData()
    {
        return rawData;
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public boolean isEncrypted()
    {
        return descriptor.isEncrypted();
    }
    
    public boolean isHistoryRead ()
    {
        return descriptor.isHistoryRead();
    }
    
    public static RepeaterFrame parse (byte[] data, SyosDescriptor desc) throws ParseException
    {
        RepeaterFrame frame = new RepeaterFrame();
        frame.descriptor = desc;
        frame.rawData = data;
        
        // For an encrypted descriptor no CRC check runs, beacons stays null, and battery level and
        // sequence number stay 0.
        if (desc.isEncrypted())
        {
            // Encrypted frames are returned without parsing the payload
            return frame;
        }
        else
        {
            byte crc = desc.getCrc();
            // The expected value is the CRC-8 of the MAC bytes XORed with the CRC-8 of the
            // payload, so it depends on both the payload and the advertiser address.
            int mycrc = Util.crc8(desc.getMacBytes()) ^ Util.crc8(data);
            if (crc != mycrc)
                throw new ParseException("Bad CRC check");
        }
        
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int vbat = buf.get() & 0xFF;
        // One unsigned byte in steps of 8 above 1630, e.g. 0 gives 1630, 100 gives 2430 and 255
        // gives 3670.
        frame.batteryLevel = vbat * 8 + 1630;
        
        List<TargetBeacon> beacons = new ArrayList<>();
        // Records are read 7 bytes at a time until the end, so the length minus one must be a
        // multiple of 7 (15 bytes give two records), or the last get throws.
        while (buf.position() < data.length)
        {
            byte[] b2 = new byte[7];
            buf.get(b2);
            TargetBeacon b = TargetBeacon.parse(b2);
            // Unconfigured records are dropped, so the array can hold fewer beacons than there
            // were records.
            if (TargetBeacon.isConfiguredBeacon(b))
                beacons.add (b);
        }
        // The high nibbles of the two records' flag bytes (offsets 6 and 13) form the sequence
        // number, e.g. 0xA5 and 0x3C give 0xA3 = 163; dropped records still contribute.
        frame.sequenceNumber = ((data[6] & 0xF0) << 0) | ((data[13] & 0xF0) >> 4);
        frame.beacons = beacons.toArray(new TargetBeacon[0]);
        
        return frame;
    }
}
