/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text. The key comes from the native method getSecureKey.
 */
package com.zendeto.androidlelibrary.encryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.Charsets;

public class AdvancedEncryptionStandard {

    static {
        // Loads the native library that backs getSecureKey when the class is initialised, before
        // any encrypt call.
        System.loadLibrary("keys");
    }

    public String encrypt(String strToEncrypt) throws Exception {
        // The UTF-8 bytes of the key must be 16, 24 or 32 long, or cipher.init throws.
        SecretKeySpec key = new SecretKeySpec(getSecureKey().getBytes(Charsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        IvParameterSpec ivspec = new IvParameterSpec(iv);

        cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);

        byte[] cipherText = cipher.doFinal(strToEncrypt.getBytes(Charsets.UTF_8));
        return new String(Base64.encode(cipherText,Base64.DEFAULT));
    }

    public native String getSecureKey();
}
