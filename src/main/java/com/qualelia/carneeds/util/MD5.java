/*
 * Computes an MD5 digest of a byte array and renders it as hex text.
 */
package com.qualelia.carneeds.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * 32 位小写十六进制摘要, 失败返回 null
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                // Masking with 0xff turns the signed byte into 0 to 255, so a negative byte prints
                // as two digits; for example, -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
