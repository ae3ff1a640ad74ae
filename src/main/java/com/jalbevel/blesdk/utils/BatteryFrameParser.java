/*
 * Checks that a battery advertisement is exactly 11 bytes and carries the battery marker, then
 * builds its descriptor with SyosDescriptor.advParse. It cuts the last two bytes out as payload
 * and passes them to BatteryFrame.parse. Encrypted frames are rejected here, so the stored
 * encryption manager is only exposed through its getter.
 */
package com.jalbevel.blesdk.utils;

import com.jalbevel.blesdk.ble.BluetoothPeripheral;

public class BatteryFrameParser {
    private EncryptionManager encManager;

    public BatteryFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    public BatteryFrame parse (byte[] data, String mac, BluetoothPeripheral peripheral) throws ParseException {
        if (data == null)
            throw new ParseException("Data is null");

        if (data.length != 11)
            throw new ParseException(String.format("Bad frame length - %d", data.length));

        // The three masks pick marker bits spread over bytes 0, 1 and 3. They match
        // BatteryFrame.FRAME_MARKER 0xA5, since 0xA5 & 0x03 = 0x01, 0xA5 & 0x3C = 0x24 and 0xA5 &
        // 0xC0 = 0x80.
        if (((data[0] & 0x03) != 0x01)
        || ((data[1] & 0x3C) != 0x24)
        || ((data[3] & 0xC0) != 0x80))
            throw new ParseException("Bad frame marker");


        SyosDescriptor descriptor = SyosDescriptor.advParse(data, mac);

        // Frame length after removing descriptor
        byte[] frameBytes = new byte[2];
        // Get payload part of our frame
        System.arraycopy(data, 11 - frameBytes.length, frameBytes, 0, frameBytes.length);

        // The descriptor is parsed first because the encryption flag comes from it; an encrypted
        // frame stops here with ParseException.
        if (descriptor.isEncrypted())
        {
            throw new ParseException("Encrypted battery pockets are not supported");
        }

        return BatteryFrame.parse(frameBytes, descriptor, peripheral);
    }
}
