package com.zaldaro.utils;

/**
 * Parses frames received from Repeaters
 */
public class RepeaterFrameParser {
    private EncryptionManager encManager;

    /**
     * Creates the parser.
     * @param encManager EncryptionManager kept for {@link #getEncryptionManager()}.
     *                   Encrypted repeater frames are not supported.
     */
    public RepeaterFrameParser(EncryptionManager encManager) {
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
     * Parses Repeater frame.
     * @param data Raw Repeater frame, as received by BLE receiver.
     * @param deviceAddress Address of the sender of the frame.
     * @return {@link RepeaterFrame} object representing the received frame, if data was completely parsed.
     * @throws ParseException Passed if parsing failed due to incorrect frame format,
     *          or if the frame is encrypted.
     */
    public RepeaterFrame parse(byte[] data, String deviceAddress) throws ParseException {
        if (data == null) {
            throw new ParseException("Data is null");
        }
        if (data.length != 24) {
            throw new ParseException(String.format("Bad frame length - %d", data.length));
        }

        SyosDescriptor desc;

        // The repeater marker requires bits 0-1 of byte 0 set, the 0x3C bits of byte 1 clear, and
        // both top bits of byte 3 set; this matches FRAME_MARKER 195.
        if ((data[0] & 3) != 0x3 ||
                (data[1] & 60) != 0x00 ||
                (data[3] & 192) != 192) {

            throw new ParseException("Bad frame marker");
        }
        else {
            desc = SyosDescriptor.advParse(data, deviceAddress);
        }

        byte[] payload = new byte[15];
        System.arraycopy(data, 9, payload, 0, 15);

        // RepeaterFrame.parse can hold an encrypted frame, but this parser rejects it before the
        // CRC check, since no decryption is attempted here.
        if (desc.isEncrypted()) {
            throw new ParseException("Encrypted repeaters are not supported");
        }

        return RepeaterFrame.parse(payload, desc);
    }
}
