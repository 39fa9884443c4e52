/*
 * Null-tolerant helpers for comparing objects, testing strings for emptiness and parsing integers.
 */
package com.skt.aidev.util;

public final class ObjectUtil {

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Returns 0 when the value is not a number.
     */
    public static int parseInt(String value) {
        try {
            // A null value, a blank value and an out-of-range value all throw
            // NumberFormatException too, so each yields 0, the same as a genuine "0".
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
