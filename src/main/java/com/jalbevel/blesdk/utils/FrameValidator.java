/*
 * Checks a decrypted payload against the raw frame and MAC bytes fixed at construction, passing
 * all three to the check of one of four parsers, chosen by the immutable parserType.
 */
package com.jalbevel.blesdk.utils;

public final class FrameValidator implements KeyValidCheck {
    public final int parserType;
    public final byte[] rawData;
    public final byte[] macBytes;

    public FrameValidator(byte[] rawData, byte[] macBytes, int parserType){
        this.parserType = parserType;
        this.rawData = rawData;
        this.macBytes = macBytes;
    }

    @Override
    public final boolean checkValidity(byte[] payload) {
        // Only 0, 1 and 2 have cases; any other value, negatives included, falls through to the
        // node-frame check.
        switch (parserType) {
            case 0:
                return BeaconFrameParser.verifyCrc(this.rawData,this.macBytes, payload);
            case 1:
                return BeaconFrameV2Parser.verifyCrc(this.rawData,this.macBytes, payload);
            case 2:
                return DongleFrameParser.checkDecryptedCrc(this.rawData,this.macBytes, payload);
        }
        return NodeFrameParser.checkDecryptedCrc(this.rawData,this.macBytes, payload);
    }
}
