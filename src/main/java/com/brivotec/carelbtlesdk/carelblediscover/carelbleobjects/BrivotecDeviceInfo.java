/*
 * Decodes a device identification reply into firmware type, release, hardware code, project GUID
 * and project version; the static helpers read big-endian integers at a given offset.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BrivotecDeviceInfo {

    public int fw_type;
    public int fw_release;
    public int hw_code;
    public String prj_guid = new UUID(0,0).toString();
    public long prj_ver;

    public static int decodeShort(byte[] buffer, int index)
    {
        return ((buffer[index] << 8) & 0xFF00) | (buffer[index+1] & 0xFF);
    }

    public static long decodeLong(byte[] buffer, int index)
    {
        // The value is built in int before widening, so a first byte of 0x80 or more gives a
        // negative long.
        return ((buffer[index] << 24) & 0xFFFFFF00) | ((buffer[index+1] << 16) & 0xFF0000) |
                ((buffer[index+2] << 8) & 0xFF00) | (buffer[index+3] & 0xFF);
    }

    public void decodeReportSlaveID(final byte[] buffer)
    {
        fw_type = decodeShort(buffer,2);
        fw_release = decodeShort(buffer,4);
        hw_code = decodeShort(buffer,6);

        // From offset 32, byte i is a record length and byte i+1 its type; a type-1 record needs
        // 23 bytes, with a 16-byte GUID at i+3 and a 4-byte version at i+19. A length of 10 at
        // offset 32 moves the scan to 42; a length of zero or above 0x7F ends it, leaving prj_guid
        // at its initial value.
        int i = 32;
        while (i + 1 < buffer.length)
        {
            byte ds_type = buffer[i+1];
            byte ds_len = buffer[i];
            if (ds_type == 1)
            {
                if (i + 23 > buffer.length)
                    break;
                // read GUID
                ByteBuffer bb = ByteBuffer.wrap(buffer,i+3,16);
                prj_guid = new UUID(bb.getLong(),bb.getLong()).toString();
                prj_ver = decodeLong(buffer,i+19);
                break;
            }

            if (ds_len <= 0)
                break;
            i+=ds_len;
        }
    }

    public int getFw_release() {
        return fw_release;
    }

    public int getFw_type() {
        return fw_type;
    }

    public int getHw_code() {
        return hw_code;
    }

    public String getPrj_guid() {
        return prj_guid;
    }

    public long getPrj_ver() {
        return prj_ver;
    }
}
