/*
 * Node counterpart of DongleFrameParser: checks a 24-byte advertisement's length and marker,
 * parses the descriptor, takes the 15 bytes from offset 9 as payload, decrypts them when possible
 * and passes them to NodeFrame.parse, which receives no peripheral.
 */
package com.jalbevel.blesdk.utils;

/**
 * Parses Syos Node payload, decrypts it if needed.
 */
public class NodeFrameParser {
    private EncryptionManager encManager;

    public NodeFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    /**
     * Receives each candidate decryption in turn; the shared buffer is overwritten per call, and a
     * candidate passes when its first byte equals crc8 of the MAC XOR crc8 of its bytes 1–15.
     */
    public static boolean checkDecryptedCrc(byte[] decryptedBuffer, byte[] macBytes, byte[] encryptedPayload) {
        System.arraycopy(encryptedPayload, 1, decryptedBuffer, 0, 15);
        return (encryptedPayload[0]) == (Util.crc8(macBytes) ^ Util.crc8(decryptedBuffer));
    }

    /**
     * Parses Syos Node payload, decrypts it if necessary.
     *
     * @param data     payload
     * @param hexMac   mac address of peripheral encoded in HEX
     * @return Parsed node frame object.
     * @throws ParseException Parsing exception
     */
    public NodeFrame parse(byte[] data, String hexMac)
        throws ParseException, EncryptionManagerException {
        if (data == null) {
            throw new ParseException("Data is null");
        }
        if (data.length != 24) {
            throw new ParseException(String.format("Bad frame length - %d", data.length));
        }
        // Unlike the dongle check, byte 0's low bits are compared to FRAME_MARKER's, which here
        // must both be set.
        if (!((data[0] & 0x03) == (NodeFrame.FRAME_MARKER & 0x03) && (data[1] & (0x3c)) == (NodeFrame.FRAME_MARKER & 0x3c)
            && (data[3] & 0xC0) == (NodeFrame.FRAME_MARKER & 0xC0))) {
            throw new ParseException("Bad frame marker");
        }

        SyosDescriptor descriptor = SyosDescriptor.advParse(data, hexMac);

        byte[] payload = new byte[15];
        System.arraycopy(data, 9, payload, 0, 15);

        byte[] macBytes = descriptor.getMacBytes();
        // When no manager is set or decryption yields null, the ciphertext goes through unchanged
        // and NodeFrame.parse returns it undecoded.
        if (descriptor.isEncrypted() && encManager != null) {
            byte[] encryptedPayload = new byte[16];
            encryptedPayload[0] = descriptor.getCrc();
            System.arraycopy(data, 9, encryptedPayload, 1, 15);

            byte[] header = new byte[15];

            KeyValidCheck validator = candidate -> checkDecryptedCrc(header, macBytes, candidate);
            byte[] decrypted = encManager.decryptData(descriptor, encryptedPayload, validator);

            if (decrypted != null) {
                System.arraycopy(decrypted, 1, payload, 0, 15);
                // Storing the decrypted CRC and marking the descriptor decrypted lets
                // NodeFrame.parse run its CRC check and full decode.
                descriptor.setCrc(decrypted[0]);
                descriptor.setDecrypted();
            }
        }

        return NodeFrame.parse(payload, descriptor);
    }
}
