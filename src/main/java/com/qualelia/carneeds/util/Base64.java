package com.qualelia.carneeds.util;

/**
 * 请求参数的 Base64 编码 (标准字母表, 不换行)
 */
public class Base64 {

    /**
     * src 为 null (加密失败) 时返回空数组, 请求照常发出而不崩溃
     */
    public static byte[] encode(byte[] src) {
        if (src == null) {
            return new byte[0];
        }
        return android.util.Base64.encode(src, android.util.Base64.NO_WRAP);
    }
}
