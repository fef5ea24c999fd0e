package com.ralsatec.global.utils;

/**
 * Argument checks for public entry points: a null argument throws at once, a failed check is
 * logged and the caller goes on.
 */
public class Asserts {

    /**
     * Returns the checked value, so it can be assigned in the same statement.
     */
    public static <T> T notNull(T obj, String name) {
        if (obj == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return obj;
    }

    public static void check(boolean condition, String msg) {
        // Only logged: the caller keeps running, so it must handle the failed case itself.
        if (!condition) {
            Logger.e(msg);
        }
    }
}
