/*
 * Checks that a beacon advertisement is exactly 24 bytes and carries the beacon marker, builds its
 * descriptor and takes the last 15 bytes as payload. When the descriptor is encrypted and an
 * EncryptionManager is present, it decrypts a CRC-plus-payload block, checked through a
 * FrameValidator. On success it swaps in the decrypted CRC and payload. The result goes to
 * BeaconFrame.parse in every case.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

public class BeaconFrameParser {
    private EncryptionManager encManager;

    public BeaconFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public static boolean verifyCrc(byte[] rawData, byte[] macBuf, byte[] data)
    {
        return checkCrc(rawData, macBuf, data);
    }

    /**
     * Overwrites rawData with data[1..15] as a side effect, so rawData needs 15 bytes and data 16.
     * Byte 0 of data is the CRC, compared against crc8 of the MAC XOR crc8 of those 15 bytes.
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

    public BeaconFrame parse (byte[] data, String mac, BluetoothPeripheral peripheral) throws ParseException,
            EncryptionManagerException {
        if (data == null)
            throw new ParseException("Data is null");

        if (data.length != 24)
            throw new ParseException(String.format("Bad frame length - %d", data.length));

        // The masks match BeaconFrame.FRAME_MARKER 0xA3: 0xA3 & 0x03 = 0x03, 0xA3 & 0x3C = 0x20
        // and 0xA3 & 0xC0 = 0x80.
        if (((data[0] & 0x03) != 0x03)
        || ((data[1] & 0x3C) != 0x20)
        || ((data[3] & 0xC0) != 0x80))
            throw new ParseException("Bad frame marker");


        SyosDescriptor descriptor = SyosDescriptor.advParse(data, mac);

        // Frame length after removing descriptor
        byte[] frameBytes = new byte[15];
        // Get payload part of our frame
        System.arraycopy(data, 24 - frameBytes.length, frameBytes, 0, frameBytes.length);

        byte macBuf[] = descriptor.getMacBytes();

        // Without a manager, encrypted bytes pass on unchanged and BeaconFrame.parse keeps them
        // raw.
        if (descriptor.isEncrypted() && encManager != null)
        {
            // The block has the same CRC-plus-15-bytes shape that getPayload returns.
            byte[] rawFrame = new byte[16];
            rawFrame[0] = descriptor.getCrc();
            System.arraycopy(data, 24 - frameBytes.length, rawFrame, 1, frameBytes.length);

            // Buffer the validator fills with a decrypted candidate before checking its CRC
            byte[] rawData = new byte[frameBytes.length];

            byte[] decrypted = encManager.decryptData(descriptor, rawFrame,
                    new FrameValidator(rawData, macBuf, 0));
            // On success, byte 0 of the result becomes the descriptor CRC and bytes 1 to 15
            // replace the payload, so BeaconFrame.parse sees decrypted data. A null result leaves
            // the encrypted payload and CRC untouched.
            if (decrypted != null)
            {
                System.arraycopy(decrypted, 1, frameBytes, 0, frameBytes.length);
                descriptor.setCrc(decrypted[0]);
                descriptor.setDecrypted();
            }
        }

        return BeaconFrame.parse(frameBytes, descriptor, peripheral);
    }
}
