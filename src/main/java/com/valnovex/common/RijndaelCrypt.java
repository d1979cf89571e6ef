/*
 * Encrypts bytes with AES in CBC mode and returns Base64 text. The constructor hashes the key
 * string with MD5 into the AES key and prepares one cipher and one IV, both reused by every call.
 * encrypt re-initializes that cipher each time, so the same key and data always give the same
 * output. Checked exceptions are caught: setup may leave the cipher or key unset, and encrypt
 * returns null on failure.
 */
package com.valnovex.common;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RijndaelCrypt {
    /**
     * PKCS7 padding fills up to whole 16-byte blocks, so 5 input bytes give 16 encrypted bytes and
     * 16 give 32.
     */
    private static String transformation = "AES/CBC/PKCS7Padding";
    private Cipher cipher;
    private IvParameterSpec ivSpec;
    private SecretKey secretKey;
    /**
     * The 16 ASCII characters yield the 16 bytes that AES-CBC requires for its IV.
     */
    private static byte[] iv = "0000000000000000".getBytes();
    private static String algorithm = "AES";
    private static String digestAlgorithm = "MD5";

    public RijndaelCrypt(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            // MD5 output is always 16 bytes, so a key string of any length becomes a 128-bit AES
            // key.
            secretKey = new SecretKeySpec(digest.digest(key.getBytes()), algorithm);
            cipher = Cipher.getInstance(transformation);
            ivSpec = new IvParameterSpec(iv);
        } catch (NoSuchAlgorithmException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("No such algorithm ");
            stringBuilder.append(algorithm);
        } catch (NoSuchPaddingException noSuchPaddingException) {
        }
    }

    public String encrypt(byte[] data) {
        try {
            // Initializing before each call resets the CBC state, so one instance can encrypt many
            // times. Cipher is not thread-safe, so concurrent callers need separate instances.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // Base64.DEFAULT wraps lines every 76 characters and ends with a newline, and anyone
            // comparing or sending the text must allow for that.
            return Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Invalid or inappropriate algorithm parameters for ");
            stringBuilder.append(algorithm);
            return null;
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            return null;
        }
    }
}
