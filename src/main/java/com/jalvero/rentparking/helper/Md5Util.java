/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. It returns an
 * empty string for null or empty input, or if hashing fails.
 */
package com.jalvero.rentparking.helper;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into its unsigned value, so -1 becomes
                // "ff". toHexString drops leading zeros, so 0x0A gives "a", which the loop pads to
                // "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
