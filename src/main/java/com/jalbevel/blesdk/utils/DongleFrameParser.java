/*
 * Validates a 24-byte dongle advertisement, builds a descriptor from it and takes the 15 bytes
 * from offset 9 as payload, decrypts that payload when the descriptor is encrypted and an
 * EncryptionManager is present, and hands the result to DongleFrame.parse.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

/**
 * Parses Syos Dongle payload, decrypts it if needed.
 */
public class DongleFrameParser {

    private EncryptionManager encManager;

    public DongleFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    /**
     * Copies candidate bytes 1–15 into the reused buffer and accepts the candidate when its first
     * byte equals crc8 of the MAC XOR crc8 of those bytes, the same rule DongleFrame.parse checks.
     */
    public static boolean checkDecryptedCrc(byte[] decryptedBuffer, byte[] macBytes, byte[] encryptedPayload) {
        System.arraycopy(encryptedPayload, 1, decryptedBuffer, 0, 15);
        return (encryptedPayload[0]) == (Util.crc8(macBytes) ^ Util.crc8(decryptedBuffer));
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    /**
     * Parses Syos Dongle payload, decrypts it if necessary.
     *
     * @param data         payload
     * @param hexMac       mac address of peripheral encoded in HEX
     * @param peripheral   peripheral
     * @return Parsed dongle frame object.
     * @throws ParseException Parsing exception
     */
    public DongleFrame parse(byte[] data, String hexMac, BluetoothPeripheral peripheral)
        throws ParseException, EncryptionManagerException {
        if (data == null) {
            throw new ParseException("Data is null");
        }
        if (data.length != 24) {
            throw new ParseException(String.format("Bad frame length - %d", data.length));
        }
        // Byte 0 must have its low two bits clear, which matches FRAME_MARKER's low bits.
        if (!((data[0] & 0x03) == 0 && (data[1] & (0x3c)) == (DongleFrame.FRAME_MARKER & 0x3c)
            && (data[3] & 0xC0) == (DongleFrame.FRAME_MARKER & 0xC0))) {
            throw new ParseException("Bad frame marker");
        }

        SyosDescriptor descriptor = SyosDescriptor.advParse(data, hexMac);

        byte[] payload = new byte[15];
        System.arraycopy(data, 9, payload, 0, 15);

        byte[] macBytes = descriptor.getMacBytes();
        // Without a manager, or when decryptData returns null, the payload stays ciphertext and
        // the descriptor stays encrypted, so DongleFrame.parse returns an undecoded frame.
        if (descriptor.isEncrypted() && encManager != null) {
            byte[] encryptedPayload = new byte[16];
            encryptedPayload[0] = descriptor.getCrc();
            System.arraycopy(data, 9, encryptedPayload, 1, 15);

            byte[] header = new byte[15];

            KeyValidCheck validator = candidate -> checkDecryptedCrc(header, macBytes, candidate);
            byte[] decrypted = encManager.decryptData(descriptor, encryptedPayload, validator);
            if (decrypted != null) {
                System.arraycopy(decrypted, 1, payload, 0, 15);
                // The decrypted CRC replaces the advertised one before setDecrypted, so the CRC
                // check in DongleFrame.parse runs against plaintext.
                descriptor.setCrc(decrypted[0]);
                descriptor.setDecrypted();
            }
        }

        return DongleFrame.parse(payload, descriptor, peripheral);
    }
}
