package org.cocos2dx.javascript.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XORs the UTF-8 bytes of the text with the key's bytes and carries the result as Base64, so the
 * encoded text is plain ASCII and survives getBytes() and new String(bytes).
 */
public class EncryptUtil {
    private static EncryptUtil instance;

    public static EncryptUtil getInstance() {
        if (instance == null) {
            instance = new EncryptUtil();
        }
        return instance;
    }

    public String XORencode(String text, String key) {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    /** Gives "" for text that is not Base64, so callers treat it as an unreadable file. */
    public String XORdecode(String text, String key) {
        try {
            return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k[i % k.length];
        }
        return data;
    }
}
