/*
 * Checks that a second-generation beacon advertisement is exactly 24 bytes and matches one of
 * BeaconFrameV2's markers, then builds its descriptor with SyosDescriptor.advParseV2. It takes the
 * last 15 bytes as payload. When the frame is encrypted and a manager exists, it decrypts the
 * CRC-plus-payload block and swaps in the results before BeaconFrameV2.parse.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

public class BeaconFrameV2Parser {
    private EncryptionManager encManager;

    public BeaconFrameV2Parser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public static boolean verifyCrc(byte[] rawData, byte[] macBuf, byte[] data)
    {
        return checkCrc(rawData, macBuf, data);
    }

    /**
     * Overwrites rawData with data[1..15], so rawData needs 15 bytes and data 16. Byte 0 of data
     * is the CRC, checked against crc8 of the MAC XOR crc8 of those bytes.
     */
    private static boolean checkCrc (byte[] rawData, byte[] macBuf, byte[] data)
    {
        System.arraycopy(data, 1, rawData, 0, 15);
        byte crc = data[0];

        return (crc ==
                (Util.crc8(macBuf) ^ Util.crc8(rawData)));
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    public BeaconFrameV2 parse (byte[] data, String mac, BluetoothPeripheral peripheral) throws ParseException,
            EncryptionManagerException {
        if (data == null)
            throw new ParseException("Data is null");

        if (data.length != 24)
            throw new ParseException(String.format("Bad frame length - %d", data.length));

        boolean frameMarkerMatch = false;

        // Each marker is sliced with the same three masks. For 0xD1 the expected bits are 0x01 in
        // byte 0, 0x10 in byte 1 and 0xC0 in byte 3. The first match ends the loop.
        for(int frameMarker : BeaconFrameV2.FRAME_MARKER) {
            if (((data[0] & 0x03) == (frameMarker & 0x03))
                    && ((data[1] & 0x3C) == (frameMarker & 0x3C))
                    && ((data[3] & 0xC0) == (frameMarker & 0xC0))) {
                frameMarkerMatch = true;
                break;
            }
        }

        if (!frameMarkerMatch)
            throw new ParseException("Bad frame marker");

        // The V2 descriptor layout is parsed with advParseV2, not the advParse used by the other
        // parsers.
        SyosDescriptor descriptor = SyosDescriptor.advParseV2(data, mac);

        // Frame length after removing descriptor
        byte[] frameBytes = new byte[15];
        // Get payload part of our frame
        System.arraycopy(data, 24 - frameBytes.length, frameBytes, 0, frameBytes.length);

        byte macBuf[] = descriptor.getMacBytes();

        // Without a manager, encrypted bytes go to BeaconFrameV2.parse unchanged.
        if (descriptor.isEncrypted() && encManager != null)
        {
            byte[] rawFrame = new byte[16];
            rawFrame[0] = descriptor.getCrc();
            System.arraycopy(data, 24 - frameBytes.length, rawFrame, 1, frameBytes.length);

            // Buffer the validator fills with a decrypted candidate before checking its CRC
            byte[] rawData = new byte[frameBytes.length];

            byte[] decrypted = encManager.decryptData(descriptor, rawFrame,
                    new FrameValidator(rawData, macBuf, 1));
            // On success, byte 0 becomes the descriptor CRC and bytes 1 to 15 the payload. A null
            // result keeps the encrypted values.
            if (decrypted != null)
            {
                System.arraycopy(decrypted, 1, frameBytes, 0, frameBytes.length);
                descriptor.setCrc(decrypted[0]);
                descriptor.setDecrypted();
            }
        }

        return BeaconFrameV2.parse(frameBytes, descriptor, peripheral);
    }
}
