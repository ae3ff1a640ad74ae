package com.zaldaro.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** Encryption manager that uses one key for all users.
 * To create a subclass, override {@link #getUserId()}
 * and a constructor {@code super(namespaceId, key);}
 */
public abstract class StaticKeyEncryptionManager implements EncryptionManager {
    /**
     * The key map is static, so every instance and subclass shares it. Any constructor call or
     * setKey call affects all managers.
     */
    private static Map<String, byte[]> namespaceKeys = new HashMap<String, byte[]>();

    /** Creates encryption manager with static key.
     * @param namespaceId Namespace that is matched against frame senders.
     * @param key Key for corresponding namespace.
     */
    public StaticKeyEncryptionManager(String namespaceId, byte[] key) {
        setKey(namespaceId, key);
    }

    /** Creates encryption manager with static keys.
     * @param namespaces Map of namespaces to their keys; replaces all previously set keys.
     */
    public StaticKeyEncryptionManager(Map<String, byte[]> namespaces) {
        // This replaces the shared map with the caller's map itself, so later changes to that map,
        // or setKey calls, act on the same object.
        namespaceKeys = namespaces;
    }

    @Override
    public byte[] decryptData(SyosDescriptor desc, byte[] encryptedData,
                              KeyValidCheck validity) throws EncryptionManagerException {
        if (!namespaceKeys.containsKey(desc.getNamespaceId())) {
            throw new EncryptionManagerException(String.format("Unknown namespace - %s", desc.getNamespaceId()));
        }
        byte[] key = namespaceKeys.get(desc.getNamespaceId());
        // Decryption runs with whichever key is stored; the caller's validity check is the only
        // way a wrong key is detected.
        byte[] decData = Util.decryptData(encryptedData, key);

        return validity.checkValidity(decData) ? decData : null;
    }

    /** Sets key for the corresponding namespace.
     * @param namespaceId Namespace.
     * @param key Key for corresponding namespace.
     * */
    public void setKey(String namespaceId, byte[] key) {
        namespaceKeys.put(namespaceId, key);
    }

    @Override
    public byte[] signData(SyosDescriptor desc, byte[] data) throws EncryptionManagerException {
        if (!namespaceKeys.containsKey(desc.getNamespaceId())) {
            throw new EncryptionManagerException(String.format("Unknown namespace - %s", desc.getNamespaceId()));
        }
        byte[] key = namespaceKeys.get(desc.getNamespaceId());

        // Only the first 8 bytes are signed; any bytes beyond them are ignored.
        if (data.length < 8) {
            throw new EncryptionManagerException(String.format("Bad data length - %d", data.length));
        }

        // The 16-byte block is made of 8 data bytes, then the user ID truncated to 32 bits, then a
        // random 32-bit int, all little-endian, so identical input encrypts differently each time.
        ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        b.put(data, 0, 8);
        b.putInt((int) getUserId());
        b.putInt(ThreadLocalRandom.current().nextInt());

        return Util.encryptData(b.array(), key);
    }
}
