/*
 * Decodes the leading bytes of an advertisement payload into a descriptor of flags, firmware
 * version, CRC, frame marker and hex identifiers. Both factories read a little-endian 32-bit
 * header word and share advGeneralParse for the fields laid out the same way, then differ only in
 * how the bits from 16 upward are split. copyDecrypted and setDecrypted mark a descriptor so
 * isEncrypted reports false while wasEncrypted keeps the parsed flag.
 */
package com.jalbevel.blesdk.utils;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SyosDescriptor {
    private byte crc;
    private boolean isEncrypted;
    private int firmwareVersion;
    private int frameMarker;
    private String macAddress;
    private String instanceId;
    private String namespaceId;
    private boolean isDecrypted;
    private boolean isHistoryRead;
    private boolean hasSBDNotifications = false;

    /**
     * Expects the buffer positioned just after the header word, and needs at least nine payload
     * bytes.
     */
    private static @NonNull SyosDescriptor advGeneralParse(String mac, ByteBuffer buffer, int first4Bytes) {
            SyosDescriptor syosDescriptor = new SyosDescriptor();
            syosDescriptor.macAddress = mac;
            //namespaceId
            syosDescriptor.namespaceId = Util.arrayToHexString(ByteBuffer.allocate(Short.SIZE / 8).putShort((short) (0xFFFF & buffer.getShort())).array());

            //instanceId
            ((Buffer) buffer).position(buffer.position() - 1);
            // Steps back one byte so the little-endian int covers bytes 5 to 8; the shift drops
            // byte 5, and the big-endian copy is hex-printed from offset 1, so payload bytes 4 to
            // 8 of 11 22 33 44 55 give namespaceId 2211 and instanceId 554433.
            syosDescriptor.instanceId = Util.arrayToHexString(ByteBuffer.allocate(Integer.SIZE / 8).putInt((int) (0xFFFFFFFF & buffer.getInt()) >> 8).array(), 1, 3);

            syosDescriptor.isHistoryRead = (first4Bytes & 1 << 14) != 0;
            syosDescriptor.isEncrypted = (first4Bytes & 1 << 15) != 0;
            // Only header bits 2 to 9 survive the cast to byte.
            syosDescriptor.crc = (byte) (first4Bytes >> 2);
            // Packs header bits 0-1, 10-13 and 30-31 into one 8-bit value, so header 0xC0000C01
            // gives 0xCD.
            syosDescriptor.frameMarker = (int) (0x00000003 & first4Bytes |
                                            (0x00003C00 & first4Bytes) >> 8 |
                                            (0xC0000000L & first4Bytes) >> 24);
            return syosDescriptor;
    }
    public static SyosDescriptor advParse(final byte[] payload, String mac) {
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        int first4Bytes = buffer.getInt();
        SyosDescriptor syosDescriptor = advGeneralParse(mac, buffer, first4Bytes);
        // Fourteen bits, 16 to 29; the mask also clears the sign bits brought in by the arithmetic
        // shift.
        syosDescriptor.firmwareVersion = (first4Bytes >> 16) & 0x00003FFF;
        return syosDescriptor;
    }
    public static SyosDescriptor advParseV2(final byte[] payload, String mac) {
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        int first4Bytes = buffer.getInt();
        SyosDescriptor syosDescriptor = advGeneralParse(mac, buffer, first4Bytes);
        first4Bytes = first4Bytes >> 16;
        // Thirteen bits, 16 to 28, leaving header bit 29 for the notification flag below.
        syosDescriptor.firmwareVersion = first4Bytes & 0x00001FFF;
        syosDescriptor.hasSBDNotifications = (first4Bytes & 1<<13) != 0;
        return syosDescriptor;
    }
    public byte getCrc() {
        return crc;
    }

    public boolean isEncrypted() {
        if (isDecrypted) return false;
        return isEncrypted;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public boolean hasSBDNotifications() {
        return hasSBDNotifications;
    }

    public boolean isHistoryRead() {
        return isHistoryRead;
    }

    public byte[] getMacBytes() {
        return Util.macToArray(macAddress);
    }

    /**
     * Returns a new descriptor carrying the given CRC and already marked decrypted; this one is
     * left unchanged.
     */
    public SyosDescriptor copyDecrypted(byte nCrc) {
        SyosDescriptor descriptor = new SyosDescriptor();
        descriptor.isEncrypted = isEncrypted;
        descriptor.macAddress = macAddress;
        descriptor.crc = nCrc;
        descriptor.firmwareVersion = firmwareVersion;
        descriptor.instanceId = instanceId;
        descriptor.namespaceId = namespaceId;
        descriptor.isDecrypted = isDecrypted;
        descriptor.isHistoryRead = isHistoryRead;
        descriptor.setDecrypted();
        return descriptor;
    }

    public void setCrc(byte crc) {
        this.crc = crc;
    }

    public void setDecrypted() {
        isDecrypted = true;
    }

    public boolean wasEncrypted() {
        return isEncrypted;
    }

    public int getFrameMarker() {
        return frameMarker;
    }
}
