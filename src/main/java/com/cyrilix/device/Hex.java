/*
 * Turns strings into UTF-8 bytes and turns bytes into lower-case hex characters.
 */
package com.cyrilix.device;

import java.nio.charset.StandardCharsets;

final public class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Two lower-case hex digits per byte, high nibble first: {0x1f, (byte) 0xa0} gives "1fa0".
     */
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The shift sign-extends negative bytes, so the mask is needed. For example, (byte)
            // 0xa0 is -96, -96 >> 4 is -6, and -6 & 0x0F is 10, which gives 'a'.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return out;
    }
}
