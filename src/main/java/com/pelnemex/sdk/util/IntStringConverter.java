package com.pelnemex.sdk.util;

/**
 * Int to form-field text.
 */
public class IntStringConverter {

    public static String toStringValue(int value) {
        return Integer.toString(value);
    }
}
