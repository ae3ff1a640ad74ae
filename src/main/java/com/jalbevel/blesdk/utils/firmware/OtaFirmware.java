/*
 * Holds a firmware package's application and bootloader images and turns either one into a
 * FirmwareDescription. An instance is built from two zip streams, from a database row holding an
 * id and two blobs, or from an id and two Base64 strings. A description comes from parsing the
 * package zip, or from a packed 16-byte little-endian header that serialize writes and fromDesc
 * reads back. The zip parse takes the type from manifest.json, the init packet from a .dat or
 * .slim entry and the image from a .bin entry. ImageType maps the header's raw type bits to app or
 * bootloader.
 */
package com.jalbevel.blesdk.utils.firmware;

import android.database.Cursor;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class OtaFirmware {
    private byte[] appImage;
    private byte[] blImage;
    private InputStream appFile;
    private InputStream blFile;
    private long firmwareId;

    public OtaFirmware(InputStream appFile, InputStream blFile) {
        this.appFile = appFile;
        this.blFile = blFile;
    }

    /**
     * Reads the row the cursor is on: column 0 is the id, and columns 1 and 2 are the application
     * and bootloader blobs. The streams stay null.
     */
    public OtaFirmware(Cursor cursor) {
        firmwareId = cursor.getLong(0);
        appImage = cursor.getBlob(1);
        blImage = cursor.getBlob(2);
    }

    public OtaFirmware(long firmwareId, String appImage, String blImage) {
        this.firmwareId = firmwareId;
        // A null or empty string leaves the image null, so the matching description getter returns
        // null, because this constructor sets no stream.
        if (appImage != null && !appImage.isEmpty()) {
            this.appImage = Base64.decode(appImage, Base64.NO_WRAP);
        }
        if (blImage != null && !blImage.isEmpty()) {
            this.blImage = Base64.decode(blImage, Base64.NO_WRAP);
        }
    }

    /**
     * Prefers the in-memory image to the stream and returns null when neither is set. Parsing a
     * stream reads it to its end and closes it.
     */
    public FirmwareDescription getBlDescription() throws Exception {
        if (blImage == null) {
            if (blFile != null)
                return new FirmwareDescription(blFile);
            else return null;
        } else {
            return new FirmwareDescription(new ByteArrayInputStream(blImage));
        }
    }

    public FirmwareDescription getAppDescription() throws Exception {
        if (appImage == null) {
            if (appFile != null) {
                return new FirmwareDescription(appFile);
            } else {
                return null;
            }
        } else {
            return new FirmwareDescription(new ByteArrayInputStream(appImage));
        }
    }

    public byte[] getBlImage() {
        return blImage;
    }

    public byte[] getAppImage() {
        return appImage;
    }

    public long getFirmwareId() {
        return firmwareId;
    }

    public static class FirmwareDescription {
        public ImageType firmware_type;
        public byte[] initPacketData;

        public long fw_crc;
        public int fw_size;
        public long version;

        public long init_packet_crc;
        public int init_packet_size;
        public byte[] fwData;

        /**
         * Copies the stream from its current position to its end in 512-byte chunks. On a
         * ZipInputStream the end is the end of the current entry, so one call reads one entry. An
         * empty stream gives an empty array.
         */
        public static byte[] readBytes(InputStream inputStream) throws IOException {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            byte[] data = new byte[512];
            while (true) {
                int bytes = inputStream.read(data);
                if (bytes == -1) {
                    break;
                } else {
                    byteBuffer.write(data, 0, bytes);
                }
            }
            return byteBuffer.toByteArray();
        }

        /**
         * Walks every entry once, matching names without regard to case. Only the first .dat or
         * .slim entry and the first .bin entry are kept, and later ones are skipped. A zip without
         * manifest.json, or whose manifest has neither key, ends with a null type and the Unknown
         * firmware type exception. The finally block closes the zip stream, and with it the stream
         * passed in.
         */
        public FirmwareDescription(InputStream inputStream) throws Exception {
            ZipInputStream zipInputStream = null;
            try {
                zipInputStream = new ZipInputStream(inputStream);
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if ("manifest.json".equalsIgnoreCase(zipEntry.getName())) {
                        byte[] manifestData = readBytes(zipInputStream);
                        zipInputStream.closeEntry();
                        // The manifest bytes are decoded with the platform default charset, and a
                        // manifest without a top-level manifest object is rejected at once.
                        JSONObject jsonObject = new JSONObject(new String(manifestData)).optJSONObject("manifest");
                        if (jsonObject == null) {
                            throw new Exception("Manifest is not found");
                        }
                        if (jsonObject.has("application")) {
                            firmware_type = ImageType.app;
                        }
                        // Checked after application, so a manifest naming both gives bootloader.
                        if (jsonObject.has("bootloader")) {
                            firmware_type = ImageType.bootloader;
                        }
                    } else if ((zipEntry.getName().toLowerCase().endsWith(".dat") && initPacketData == null) ||
                            (zipEntry.getName().toLowerCase().endsWith(".slim") && initPacketData == null)) {
                        initPacketData = readBytes(zipInputStream);
                        zipInputStream.closeEntry();
                        // The CRC is read only after the entry's data, because ZipInputStream
                        // fills it in from a trailing data descriptor once the data has been read.
                        init_packet_crc = zipEntry.getCrc();
                        init_packet_size = initPacketData.length;
                    } else if (zipEntry.getName().toLowerCase().endsWith(".bin") && fwData == null) {
                        fwData = readBytes(zipInputStream);
                        zipInputStream.closeEntry();
                        fw_crc = zipEntry.getCrc();
                        fw_size = fwData.length;
                    }
                }

                if (firmware_type == null) {
                    throw new Exception("Unknown firmware type");
                }
            } finally {
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Reads the 16-byte layout that serialize writes. The low two bits of the first byte give
         * the type: 0 is bootloader, 1 is app, and 2 or 3 give null. For Cortex, bits 3 and up of
         * that byte are the size's high part, so a first byte of 9 and a short of 0x2345 give type
         * app and fw_size 0x12345. Data shorter than the bytes read makes the buffer throw.
         */
        public static FirmwareDescription fromDesc(byte[] data, boolean isCortex) {
            FirmwareDescription result = new FirmwareDescription();
            ByteBuffer buff = ByteBuffer.wrap(data);
            buff.order(ByteOrder.LITTLE_ENDIAN);
            byte b0 = buff.get();
            result.firmware_type = ImageType.fromRaw((byte) (b0 & 3));
            // The mask keeps the unsigned value, so a stored 0xFFFFFFFF becomes 4294967295, not
            // -1.
            result.version = buff.getInt() & 0xffffffffL;
            result.init_packet_size = buff.get() & 0xff;
            result.init_packet_crc = buff.getInt() & 0xffffffffL;

            if (isCortex)
                result.fw_size = ((b0 >> 3) & 0xff) << 16 | buff.getShort() & 0xffff;
            else
                result.fw_size = buff.getShort() & 0xffff;


            result.fw_crc = buff.getInt() & 0xffffffffL;
            return result;
        }

        /**
         * Compares only the header fields and ignores initPacketData and fwData, which matches
         * hashCode.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FirmwareDescription that = (FirmwareDescription) o;
            return version == that.version &&
                    init_packet_size == that.init_packet_size &&
                    init_packet_crc == that.init_packet_crc &&
                    fw_size == that.fw_size &&
                    fw_crc == that.fw_crc &&
                    firmware_type == that.firmware_type;
        }

        public int hashCode() {
            return Objects.hash(firmware_type, version, init_packet_size, init_packet_crc, fw_size, fw_crc);
        }

        public FirmwareDescription() {
        }

        public byte[] serialize(boolean isCortex) {
            // The 16 bytes are 1 for the type, 4 for the version, 1 for the init packet size, 4
            // for the init packet CRC, 2 for the size and 4 for the firmware CRC.
            ByteBuffer desc = ByteBuffer.allocate(16);
            desc.order(ByteOrder.LITTLE_ENDIAN);

            // For Cortex, the part of fw_size above 16 bits goes into the type byte from bit 3 up,
            // so 0x12345 for an app gives 9. Otherwise only the low 16 bits survive, so 70000
            // comes back as 4464.
            if (isCortex)
                desc.put((byte) (firmware_type.raw | ((fw_size >> 16) << 3)));
            else
                desc.put(firmware_type.raw);

            desc.putInt((int) (version & 0xffffffffL));
            desc.put((byte) init_packet_size);
            desc.putInt((int) (init_packet_crc & 0xffffffffL));
            desc.putShort((short) fw_size);
            desc.putInt((int) (fw_crc & 0xffffffffL));

            return desc.array();
        }

    }

    /**
     * Only app and bootloader have a raw code; softdevice and unknown have none, so fromRaw never
     * returns them.
     */
    public enum ImageType {
        app(Byte.valueOf((byte) 1)),
        bootloader(Byte.valueOf((byte) 0)),
        softdevice,
        unknown;

        public Byte raw;

        /**
         * Returns the first constant whose raw code equals the byte, or null when none does.
         */
        public static ImageType fromRaw(byte raw) {
            for (ImageType value : values())
                if (value.raw != null && value.raw == raw)
                    return value;
            return null;
        }

        ImageType(Byte raw) {
            this.raw = raw;
        }

        ImageType() {
            this(null);
        }

    }
}
