package com.jalbevel.blesdk.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public abstract class StaticKeyEncryptionManager implements EncryptionManager
{
    /**
     * Static, so every instance shares and changes one key table.
     */
    private static Map<String, byte[]> namespaceKeys;
    
    static
    {
        namespaceKeys = new HashMap<String, byte[]>();
    }
    
    /**
     * Constructor for StaticKeyEncryptionManager using a single encryption key.
     * @param namespaceId namespace ID
     * @param key encryption key
     */
    public StaticKeyEncryptionManager (String namespaceId, byte[] key)
    {
        setKey (namespaceId, key);
    }
    
    /**
     * Constructor for StaticKeyEncryptionManager using a map of namespace IDs to keys.
     * @param keys encryption keys by namespace ID
     */
    public StaticKeyEncryptionManager (Map<String, byte[]> keys)
    {
        // Replaces the shared table for all instances with the caller's map, without copying it;
        // later setKey calls write into that map.
        namespaceKeys = keys;
    }
    
    /**
     * Set key for a namespace
     * @param namespaceId namespace ID
     * @param key encryption key
     */
    public void setKey (String namespaceId, byte[] key)
    {
        namespaceKeys.put (namespaceId, key);
    }
    
    @Override
    public byte[] decryptData(SyosDescriptor descriptor, byte[] data, KeyValidCheck checker)
            throws EncryptionManagerException
    {
        String namespaceId = descriptor.getNamespaceId ();
        if (!namespaceKeys.containsKey(namespaceId))
            throw new EncryptionManagerException("Unknown namespace - " + namespaceId);
        
        // A key check that fails returns null rather than throwing, so callers must handle null.
        byte[] decData = Util.decryptData(data, namespaceKeys.get(namespaceId));
        if (checker.checkValidity(decData))
            return decData;
        else
            return null;
    }
    @Override
    public byte[] signData(SyosDescriptor descriptor, byte[] data) throws EncryptionManagerException
    {
        String namespaceId = descriptor.getNamespaceId ();
        if (!namespaceKeys.containsKey(namespaceId))
            throw new EncryptionManagerException("Unknown namespace - " + namespaceId);
        byte[] key = namespaceKeys.get(namespaceId);
        // Only the first 8 bytes are used; any extra bytes are ignored.
        if (data.length < 8)
            throw new EncryptionManagerException(String.format(
                    "Bad data length - %d", data.length));
        
        // 16-byte block: the first 8 data bytes, the user ID as a 4-byte little-endian value, then
        // 4 random bytes, so equal input gives different output.
        ByteBuffer buf = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        buf.put(data, 0, 8);
        buf.putInt((int)getUserId());
        buf.putInt(ThreadLocalRandom.current().nextInt());
        
        return Util.encryptData(buf.array(), key);
    }
}
