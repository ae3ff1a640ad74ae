package com.zaldaro.utils;

/** Parses frames received from SYOS nodes */
public class NodeFrameParser {
    private EncryptionManager encManager;

    /** Creates the parser.
     * @param encManager EncryptionManager usage for encrypted frame support.
     *                   If null, encrypted frame support is not available.
     */
    public NodeFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    /**
     * Returns encryption manager that wa passed to constructor.
     * @return EncryptionManager that wa passed to constructor.
     */
    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    /**
     * Parses Node frame.
     * @param data Raw Node frame, as received by BLE receiver.
     * @param deviceAddress Address of the sender of the frame.
     * @return {@link NodeFrame} object representing the received frame, if data was completely parsed.
     * @throws EncryptionManagerException Passed if the encryption manager failed to decrypt the frame.
     * @throws ParseException Passed if parsing failed due to incorrect frame format.
     */
    public NodeFrame parse(byte[] data, String deviceAddress) throws EncryptionManagerException, ParseException {
        if (data == null) {
            throw new ParseException("Data is null");
        }
        // The layout is fixed at 24 bytes: a 9-byte header read by SyosDescriptor.advParse, then a
        // 15-byte payload starting at offset 9.
        if (data.length != 24) {
            throw new ParseException(String.format("Bad frame length - %d", data.length));
        }

        SyosDescriptor descriptor;

        // These are the same masked bits that ProtocolType checks; a node frame needs the low two
        // bits of byte 0 set, 0x30 in the 0x3C bits of byte 1, and 0x80 in the top two bits of
        // byte 3.
        if ((data[0] & 3) != 0x3 ||
                (data[1] & 60) != 0x30 ||
                (data[3] & 192) != 128) {

            throw new ParseException("Bad frame marker");
        }
        else {
            descriptor = SyosDescriptor.advParse(data, deviceAddress);
        }

        // The payload copied here is returned as-is when the frame is not encrypted, when no
        // manager is set, or when decryption fails its check.
        byte[] payload = new byte[15];
        System.arraycopy(data, 9, payload, 0, 15);

        final byte[] macBytes = descriptor.getMacBytes();

        if (descriptor.isEncrypted() && encManager != null) {
            // The cipher input is 16 bytes: the descriptor CRC goes first, followed by the 15
            // payload bytes.
            byte[] encryptedData = new byte[16];
            encryptedData[0] = descriptor.getCrc();
            System.arraycopy(data, 9, encryptedData, 1, 15);

            byte[] decryptedData;
            final byte[] localPayload = new byte[15];
            // A key counts as valid only when the decrypted first byte, XORed with the CRC8 of the
            // MAC, equals the CRC8 of the decrypted 15 payload bytes.
            decryptedData = encManager.decryptData(descriptor, encryptedData, (byte[] payloadData) -> {
                System.arraycopy(payloadData, 1, localPayload, 0, 15);

                byte payloadCrc = payloadData[0];
                payloadCrc ^= Util.crc8(macBytes);

                return payloadCrc == Util.crc8(localPayload);
            });

            // A null result means the key failed the check, so the frame is parsed from its
            // still-encrypted payload and the descriptor is not marked decrypted.
            if (decryptedData != null) {
                System.arraycopy(decryptedData, 1, payload, 0, 15);
                descriptor.setCrc(decryptedData[0]);
                descriptor.setDecrypted();
            }
        }

        return NodeFrame.parse(payload, descriptor);
    }
}
