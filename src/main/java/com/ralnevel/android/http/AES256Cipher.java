package com.ralnevel.android.http;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 for the encrypted query log (config "encryption" = "1"). The server sends the body as
 * Base64 of (16-byte IV + AES/CBC/PKCS5Padding ciphertext) and the 32-byte key RSA-encrypted for
 * this device in the "Semm-key" header (see RSAEncryption.decryptKey).
 */
public class AES256Cipher {

    /**
     * A fresh AES-256 key of this device, RSA-encrypted with the server public key and Base64
     * encoded; sent as the "semm-key" request header.
     */
    public static String mySecrectKey;

    public static void initKey() throws IOException {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        mySecrectKey = RSAEncryption.encryptData(key);
    }

    /**
     * @param data Base64 text of IV + ciphertext
     * @param key  the 32-byte AES key
     * @return the plain text, UTF-8
     */
    public static String decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        byte[] raw = Base64.decode(data, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(raw, 0, 16));
        return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
    }
}
