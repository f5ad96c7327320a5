/*
 * Base64 helpers over android.util.Base64 for byte arrays and strings.
 */
package com.valvatro.tonetin.util;

/**
 * Base64 over android.util.Base64: encode gives one line, decode skips line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that DEFAULT would add every 76 characters.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        // android.util.Base64.decode throws IllegalArgumentException on malformed input.
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
