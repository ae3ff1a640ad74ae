/*
 * Parses the service-data bytes of a device advertisement into flags, a firmware version, a crc
 * byte and hex namespace and instance IDs, and can make a copy marked as decrypted.
 */
package com.zaldaro.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SyosDescriptor {
    private String macAddress, instanceId, namespaceId;
    private byte crc;
    private int firmwareVersion;
    private boolean isEncrypted, isDecrypted, isHistoryRead;

    /**
     * Reads little-endian and needs at least 9 bytes. The first int holds the flags: bit 14 is
     * history read, bit 15 encrypted, bits 16 to 29 the firmware version, and bits 2 to 9 the crc.
     * Example: 0x00058000 gives encrypted true, history false, firmware 5 and crc 0.
     */
    static SyosDescriptor advParse(byte[] data, String macAddress) {
        int serviceData;
        SyosDescriptor descriptor = new SyosDescriptor();
        descriptor.macAddress = macAddress;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        //0-3
        serviceData = buffer.getInt();
        //4-8 ID
        //namespace
        descriptor.namespaceId = Util.arrayToHexString(ByteBuffer.allocate(2).putShort((short) (0xFFFFL & buffer.getShort())).array());
        //instance
        ((Buffer) buffer).position(buffer.position() - 1);
        descriptor.instanceId = Util.arrayToHexString(ByteBuffer.allocate(4).putInt((int) ((0xFFFFFFFFL & buffer.getInt()) >> 8)).array(), 1, 3);
        descriptor.isHistoryRead = (serviceData & 0x4000) != 0;
        descriptor.isEncrypted = (serviceData & 0x8000) != 0;
        descriptor.firmwareVersion = (serviceData >> 16) & 0x3FFF;
        descriptor.crc = (byte) (serviceData >> 2);
        return descriptor;
    }

    /**
     * Copies every field and replaces the crc. Because it is marked decrypted, isEncrypted()
     * returns false on the copy while wasEncrypted() keeps the advertised flag.
     */
    public SyosDescriptor copyDecrypted(byte crc) {
        SyosDescriptor descriptor = new SyosDescriptor();
        descriptor.isEncrypted = isEncrypted;
        descriptor.macAddress = macAddress;
        descriptor.crc = crc;
        descriptor.firmwareVersion = firmwareVersion;
        descriptor.instanceId = instanceId;
        descriptor.namespaceId = namespaceId;
        descriptor.isDecrypted = isDecrypted;
        descriptor.isHistoryRead = isHistoryRead;
        descriptor.setDecrypted();
        return descriptor;
    }

    //Advertisement
    byte getCrc() {
        return crc;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public byte[] getMacBytes() {
        return Util.macToArray(macAddress);
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    /**
     * Reports false once the descriptor is decrypted, whatever the advertisement said.
     */
    public boolean isEncrypted() {
        if (isDecrypted)
            return false;
        return isEncrypted;
    }

    boolean isHistoryRead() {
        return isHistoryRead;
    }

    void setCrc(byte crc) {
        this.crc = crc;
    }

    void setDecrypted() {
        this.isDecrypted = true;
    }

    public boolean wasEncrypted() {
        return isEncrypted;
    }
}
