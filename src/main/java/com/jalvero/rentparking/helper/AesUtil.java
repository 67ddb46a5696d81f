/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes ciphertext
 * around as Base64 text. The public encrypt turns text into bytes, encrypts them under a key built
 * from a fixed seed string, and encodes the result. decrypt reverses those steps with the same
 * seed and the same IV, so only text produced by encrypt with that seed round-trips. Null or empty
 * input yields an empty string in both directions.
 */
package com.jalvero.rentparking.helper;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static byte[] encryptBytes(String seed, String cleartext)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = toKeySpec(seed);
        // 使用AES/CBC/PKCS5Padding方式进行加密
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is the same 16 bytes on every call, so equal plaintexts under this seed give
        // equal ciphertexts, and decryptToString must use the identical IV. Text is converted with
        // the platform default charset, both here and when decrypting.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec("0102030405060708".getBytes()));
        return cipher.doFinal(cleartext.getBytes());
    }

    private static String decryptToString(byte[] encrypted, String seed)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = toKeySpec(seed);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec("0102030405060708".getBytes()));
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted);
    }

    /**
     * Builds a 16-byte AES-128 key by copying seed bytes in order. Longer seeds are cut at 16
     * bytes and shorter ones leave the tail zero; for example, a 5-byte seed gives those 5 bytes
     * followed by 11 zero bytes.
     */
    private static SecretKeySpec toKeySpec(String key) {
        byte[] keyByte = new byte[16];
        byte[] originKey = key.getBytes();

        for (int i = 0; i < originKey.length && i < keyByte.length; i++) {
            keyByte[i] = originKey[i];
        }

        return new SecretKeySpec(keyByte, "AES");
    }

    private static String toBase64(byte[] input) {
        return new String(Base64.encode(input, Base64.DEFAULT));
    }

    /**
     * Returns null for an empty string. decrypt filters out empty input first, so that branch is
     * not reached from it.
     */
    private static byte[] fromBase64(String base64) {
        if (base64.isEmpty()) {
            return null;
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static String encrypt(String str)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        // Base64.DEFAULT wraps its output with newlines, which are removed here so the token stays
        // on one line.
        return toBase64(encryptBytes("YOUR_AES_KEY", str)).replace("\n", "");
    }

    public static String decrypt(String str)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        return decryptToString(fromBase64(str), "YOUR_AES_KEY");
    }
}
