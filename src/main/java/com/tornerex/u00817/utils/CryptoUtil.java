package com.tornerex.u00817.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class CryptoUtil {

    /**
     * Changing any of these four constants changes every output, so values produced earlier will
     * no longer match.
     */
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final char[] PASSWORD = "u00817-feed".toCharArray();
    private static final byte[] SALT = {(byte) 0x81, 0x17, (byte) 0xA3, 0x21, 0x5C, (byte) 0xE0, 0x0F, 0x42};
    private static final int ITERATION = 19;

    /**
     * 고정 salt 의 PBE 암호화 후 Base64. 같은 입력은 같은 결과가 된다. null 은 "" 로 본다.
     */
    public static String encryptoPBE(String plain) {
        try {
            SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(PASSWORD));
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(SALT, ITERATION));
            // Null and "" encrypt the same way. Text is taken as UTF-8.
            byte[] out = cipher.doFinal((plain == null ? "" : plain).getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Even empty input yields a padded block, so "" comes back only on failure.
            return "";
        }
    }
}
