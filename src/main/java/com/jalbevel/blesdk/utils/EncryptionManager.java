package com.jalbevel.blesdk.utils;

/**
 * Holds key material for decoding and signing SyOS frames; the parsers treat a null from
 * decryptData as "not decrypted".
 */
public interface EncryptionManager {

    /**
     * Decrypts data.
     *
     * @param descriptor SyOS descriptor
     * @param data       data for decryption
     * @param validator  validity checker
     * @return decrypted data
     * @throws EncryptionManagerException manager exception
     */
    byte[] decryptData(SyosDescriptor descriptor, byte[] data, KeyValidCheck validator)
        throws EncryptionManagerException;

    /**
     * Returns assigned user id
     *
     * @return assigned user id
     */
    long getUserId();

    /**
     * Signs data.
     *
     * @param descriptor SyOS descriptor
     * @param data       data for signing
     * @return signed data
     * @throws EncryptionManagerException manager exception
     */
    byte[] signData(SyosDescriptor descriptor, byte[] data) throws EncryptionManagerException;
}
