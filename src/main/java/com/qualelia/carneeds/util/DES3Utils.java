/*
 * Encrypts request bytes with triple DES in ECB mode with PKCS5 padding, using a key held in the
 * class. A new Cipher is created on every call, and any failure is logged and turned into a null
 * result.
 */
package com.qualelia.carneeds.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数的 3DES 加密 (DESede/ECB/PKCS5Padding)
 */
public class DES3Utils {

    private static final String ALGORITHM = "DESede";
    private static final byte[] KEY = "carneeds3desrequestkey24".getBytes();

    /**
     * 加密, 失败返回 null
     */
    public static byte[] encryptMode(byte[] src) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
            // PKCS5 padding always adds 1 to 8 bytes, so the output is the input length rounded up
            // to the next multiple of 8. An empty input gives 8 bytes.
            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
