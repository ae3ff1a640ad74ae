/*
 * Validates a 24-byte advertisement, builds its SyosDescriptor and passes the last 15 bytes to
 * RepeaterFrame.parse; encrypted repeaters are rejected before that call.
 */
package com.jalbevel.blesdk.utils;

public class RepeaterFrameParser
{
    private EncryptionManager encryptionManager;
    
    public RepeaterFrameParser(EncryptionManager encryptionManager)
    {
        this.encryptionManager = encryptionManager;
    }
    
    /**
     * Retrieve the currently used encryption manager class
     * @return EncryptionManager current encryption manager
     */
    public EncryptionManager getEncryptionManager()
    {
        return encryptionManager;
    }
    
    public RepeaterFrame parse (byte[] data, String advAddr) throws ParseException, EncryptionManagerException
    {
        if (data == null)
        {
            throw new ParseException("Data is null");
        }
        // Exactly 24 bytes: bytes 0–8 come before the 15-byte repeater payload copied below.
        if (data.length != 24)
        {
            throw new ParseException(String.format("Bad frame length - %d", data.length));
        }
        
        // data[0] must have both low bits set, data[1] must have bits 2–5 clear, and data[3] must
        // have both top bits set; anything else is rejected.
        if ((data[0] & 0x3) != 3 || (data[1] & 0x3C) != 0 || (data[3] & 0xC0) != 0xC0)
        {
            throw new ParseException("Bad frame marker");
        }
        
        SyosDescriptor desc = SyosDescriptor.advParse(data, advAddr);
        
        byte[] frameData = new byte[15];
        System.arraycopy(data, 9, frameData, 0, 15);
        
        
        // Because of this check, RepeaterFrame.parse only receives unencrypted descriptors here,
        // so it always runs its CRC check.
        if (desc.isEncrypted())
        {
            throw new ParseException("Encrypted repeaters are not supported");
        }
        
        
        
        return RepeaterFrame.parse(frameData, desc);
    }
    
    
    
    
}
