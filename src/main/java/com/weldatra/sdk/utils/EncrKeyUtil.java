package com.weldatra.sdk.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hashes passwords and signs request parameters.
 */
public class EncrKeyUtil {

    /**
     * MD5 of the text as lower-case hex. An empty text stays empty, so an empty password is sent
     * as empty (the phone code sign-in sends none).
     */
    public static String stringToMD5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sign of a request: its parameters sorted by name, "k=v" joined by "&", then MD5. Null
     * values are left out, as they are not sent.
     */
    public static String getRequestParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return stringToMD5(sb.toString());
    }
}
