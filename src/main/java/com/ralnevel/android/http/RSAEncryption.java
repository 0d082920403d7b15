package com.ralnevel.android.http;

import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.Base64;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers. Outgoing data is encrypted with the server public key, and keys sent back are
 * decrypted with this device's private key, which is kept in SharedPreferences.
 */
public class RSAEncryption {


    public static final String SERVER_PUBLIC_KEY /*public key of server */ =

            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1IwSsJBYDp8c66lcmKX4bUD8H228ucSongTbouxK48RZ5IjjlljIoz2UZcT3LPpP9aGX0jEpmH02nYPn26cgbXPj2QIiYSYT0Bo+qRIuRIRwZSndDWQGGnf/aOMsLkAe9Ou85QRasdF9GuRhQWerOjnQ8an6ZCSEzBOseInuLPILHVUKk/H3YmUeWr3qOsFTv6PxhW+cleZXRe0YChVdFVBpo9lkxTprORWqEiGu0KM1m4DQXhl4mkf1BrO1nz1Wm18ZtsRjm8QqaxDtbmey5UmTWKZ5NW8NVAHHu03cGdCmrZwspD2/d+f4QttXUt57HMamDceEM3RnEwLpZDodrwIDAQAB";

    public static String MY_PRIVATE_KEY =

            "YOUR_PRIVATE_KEY";

    public static String MY_PUBLIC_KEY =

            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3haO8olovPpYzGbFDjZq+5sc3hMqEAORO+uLNj5NZLAEFSmAG/mYKs6wDVD07OegTQeZlqAkPACR060N67KXXhcTCbzSMCTG4ljl6LBgOajGPdt82HFk1tFgkq7eS8U56rlzi270KYXlusrScbD9ye+CAAZgVlTxSktzvvybCTg5yh0id7weEph6gp+tEOapmBcm8HCBINtY9VnyF+VLLqhxidZPLwOlAza2zFrrYk80F9sabPagnxU3u+qEITqVptlr853TM+wFkdvM92tQBEMsEQ0VcQk0FxMGdGxP6jMK4xIJFg9B4YSzb+3FhGPR9gzWBhmD8kla4g6qNLfleQIDAQAB";


    /**
     * This method is used to create public and private key if not present, and update the values in
     * SharedPreferences.
     *
     * @throws NoSuchAlgorithmException
     */
    public static void initKey() throws NoSuchAlgorithmException {

        // Both entries must be present. If only one exists, a new pair is generated and both are
        // overwritten, so the stored halves always belong together.
        if (SharedPreferenceUtil.contains("private_key") && SharedPreferenceUtil.contains("pub_key")) {
            MY_PRIVATE_KEY = SharedPreferenceUtil.getString("private_key", MY_PRIVATE_KEY);
            MY_PUBLIC_KEY = SharedPreferenceUtil.getString("pub_key", MY_PUBLIC_KEY);
            if (EventEdgeApplication.isInDebug) {
                System.out.println("Public Key - " + MY_PUBLIC_KEY);
            }
        } else {
            KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit modulus is 256 bytes. PKCS1 padding uses 11 of them, so one encrypt call
            // takes at most 245 bytes of input.
            keygen.initialize(2048);
            KeyPair kp = keygen.generateKeyPair();
            PublicKey pub = kp.getPublic();
            PrivateKey pvt = kp.getPrivate();
            if (EventEdgeApplication.isInDebug) {
                System.out.println("New Public Key - " + Base64.encodeBytes(pub.getEncoded()));
            }
            // getEncoded gives PKCS#8 for the private key and X.509 for the public key, which are
            // the forms readPrivateKeyFromFile and readPublicKeyFromFile expect.
            MY_PRIVATE_KEY = Base64.encodeBytes(pvt.getEncoded());
            MY_PUBLIC_KEY = Base64.encodeBytes(pub.getEncoded());
            SharedPreferenceUtil.putValue("private_key", MY_PRIVATE_KEY);
            SharedPreferenceUtil.putValue("pub_key", MY_PUBLIC_KEY);
            // Commit only after both values are put, so a saved pair is never half updated.
            SharedPreferenceUtil.save();
        }

    }

    /**
     * @param publicKey     Input string
     * @param dataToEncrypt byte array for encryption
     * @return Transformed data
     * @throws IOException
     */
    private static String encryptData(String publicKey, byte[] dataToEncrypt) throws IOException {
        byte[] cipherText = null;
        try {
            // get an RSA cipher object
            PublicKey pubKey = readPublicKeyFromFile(publicKey);
            // Transformation and padding must match the side that decrypts.
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            // encrypt the plain text using the public key
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            cipherText = cipher.doFinal(dataToEncrypt);


            if (EventEdgeApplication.isInDebug)
                System.out.println("Encryted Data: " + Base64.encodeBytes(cipherText));
        } catch (Exception e) {
            throw new IOException(e);
        }
        return Base64.encodeBytes(cipherText);
    }

    /**
     * @param dataToEncrypt byte array for encryption
     * @return Transformed data in string
     * @throws IOException
     */
    public static String encryptData(byte[] dataToEncrypt) throws IOException {

        // Encrypted with the server public key, so only the holder of the matching private key can
        // read the result.
        return encryptData(SERVER_PUBLIC_KEY, dataToEncrypt);

    }

    /**
     * @param priKey private key for decryption
     * @param data   byte array for decryption
     * @return Transformed data in byte
     * @throws IOException
     */
    private static byte[] decryptData(String priKey, byte[] data) throws IOException {

        byte[] dectyptedText = null;
        try {
            // get an RSA cipher object
            PrivateKey privateKey = readPrivateKeyFromFile(priKey);
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            // decrypt the data using the private key
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            dectyptedText = cipher.doFinal(data);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return dectyptedText;
    }


    /**
     * @param publicKeyString Key in string
     * @return Public key instance
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey readPublicKeyFromFile(String publicKeyString) throws IOException, NoSuchAlgorithmException,
            InvalidKeySpecException {

        // Expects Base64 of an X.509 encoded RSA public key.
        byte[] decoded = Base64.decode(publicKeyString);

        KeyFactory kf = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decoded);
        PublicKey pub = kf.generatePublic(keySpec);

        return pub;
    }


    /**
     * @param privateKeyString Key in string
     * @return Private key instance
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PrivateKey readPrivateKeyFromFile(String privateKeyString) throws IOException, NoSuchAlgorithmException,
            InvalidKeySpecException {


        byte[] decoded = Base64.decode(privateKeyString);

        KeyFactory kf = KeyFactory.getInstance("RSA");

        // Expects Base64 of a PKCS#8 encoded RSA private key.
        PKCS8EncodedKeySpec priv = new PKCS8EncodedKeySpec(decoded);

        PrivateKey privKey = kf.generatePrivate(priv);

        return privKey;
    }

    /**
     * @param encryptedText String to decrypt
     * @return Decrypted byte array
     * @throws IOException
     */
    public static byte[] decryptKey(String encryptedText) throws IOException {

        // Null or empty input is rejected before any Base64 decoding.
        if (TextUtils.isEmpty(encryptedText)) {
            throw new IOException();
        }

        // Decrypts with the current MY_PRIVATE_KEY, which initKey loads or generates, so initKey
        // must run first.
        return decryptData(MY_PRIVATE_KEY, Base64.decode(encryptedText));

    }
}
