/*
 * Small string helpers for joining items with a separator and for lenient integer parsing.
 */
package com.cyrilix.device;

final public class TextUtil {

    /**
     * String.valueOf of each item, separator between them; null items read "null".
     */
    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives an empty string; a null array throws.
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * 0 when s is null or not a decimal number. Values up to 2^32-1 keep their low 32 bits, so an
     * unsigned id such as "3000000000" gives the same int bits.
     */
    public static int toInt(String s) {
        try {
            // trim allows surrounding spaces, as in " 42 ". parseLong rejects input such as "4.2",
            // and the catch turns that into 0.
            return (int) Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
