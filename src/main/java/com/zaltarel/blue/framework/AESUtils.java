/*
 * Encrypts and decrypts strings with one fixed 16-character key. Encrypt turns UTF-8 text into
 * AES/ECB/PKCS5Padding ciphertext carried as single-line Base64, and Decrypt undoes those steps
 * with the same settings. Both report failure by returning null instead of throwing, so callers
 * must check the result.
 */
package com.zaltarel.blue.framework;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String AES_KEY = "KEY_PLACEHOLDER_";

    public static String Encrypt(String sSrc) {
        String sKey = AES_KEY;
        String sEnc = null;
        try {
            if (sKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (sKey.length() != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // Padding always adds 1 to 16 bytes: a 5-byte input becomes one 16-byte block, which
            // is 24 Base64 characters, and a 16-byte input becomes 32 bytes, which is 44
            // characters.
            byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

            sEnc = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {

        }
        // Still null if any step threw, including for a null sSrc; the empty catch above prints
        // nothing.
        return sEnc;


    }

    public static String Decrypt(String sSrc) {


        try {
            String sKey = AES_KEY;
            // 判断Key是否为空
            if (sKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (sKey.length() != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Malformed Base64, a decoded length that is not a multiple of 16, or bad padding
            // after decryption all end in a catch block that prints the exception and returns
            // null.
            byte[] encrypted = Base64.decode(sSrc, Base64.NO_WRAP);
            try {
                byte[] original = cipher.doFinal(encrypted);
                return new String(original, "utf-8");
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

}
