/*
 * Decrypts hex-encoded DES ciphertext with a built-in key and converts between bytes and uppercase
 * hex text. decryptHex chains fromHex, decrypt and a String built with the platform default
 * charset.
 */
package com.ads.mediation;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 解密
 */
public class DesCrypto {
    private static final String DES_KEY = "YOUR_KEY";
    private static final String ALGORITHM = "DES";

    /**
     * Turns the raw key bytes into a DES key through a SecretKeyFactory and decrypts in a single
     * doFinal. "DES" with no mode or padding uses the provider's defaults, so the encrypting side
     * must use the same ones. Exceptions propagate to the caller.
     */
    public static byte[] decrypt(byte[] src, byte[] key)
            throws Exception {
        SecureRandom sr = new SecureRandom();
        // 从原始密匙数据创建一个DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // 真正开始解密操作
        return cipher.doFinal(src);
    }


    /**
     * 解密，失败时返回 null
     */
    public static final String decryptHex(String data) {
        String bt = null;
        // Any failure is caught and null is returned, whether from null input, an odd length, a
        // non-hex digit, a bad key or bad padding.
        try {
            bt = new String(decrypt(fromHex(data.getBytes()), DES_KEY.getBytes()));
        } catch (Exception e) {

        }
        return bt;
    }

    public static String toHex(byte[] buf) {
        String result = "";
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". Byte 0x0A becomes "a" and is padded to "0a".
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                result += "0" + hex;
            } else {
                result += hex;
            }
        }
        return result.toUpperCase();
    }

    public static byte[] fromHex(byte[] hex) {
        // Two hex characters make one byte, so an odd length is rejected.
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] nHex = new byte[hex.length / 2];
        final int length = hex.length;
        for (int i = 0; i < length; i += 2) {
            String str = new String(hex, i, 2);
            // Values above 127 wrap on the cast, so "FF" parses to 255 and is stored as -1. A
            // non-hex pair throws NumberFormatException.
            nHex[i / 2] = (byte) Integer.parseInt(str, 16);
        }
        return nHex;
    }
}
