package com.jalbevel.blesdk.utils;

public final class FrameValidator implements KeyValidCheck {
    public final int parserType;
    public final byte[] key;
    public final byte[] nonce;

    public FrameValidator(byte[] key, byte[] nonce, int parserType){
        this.parserType = parserType;
        this.key = key;
        this.nonce = nonce;
    }

    /**
     * Types 0-2 pick a parser. Any other value falls through to the node parser.
     */
    @Override
    public final boolean checkValidity(byte[] payload) {
        switch (parserType) {
            case 0:
                return BeaconFrameParser.verifyCrc(this.key,this.nonce, payload);
            case 1:
                return BeaconFrameV2Parser.verifyCrc(this.key,this.nonce, payload);
            case 2:
                return DongleFrameParser.checkDecryptedCrc(this.key,this.nonce, payload);
        }
        return NodeFrameParser.checkDecryptedCrc(this.key,this.nonce, payload);
    }
}
