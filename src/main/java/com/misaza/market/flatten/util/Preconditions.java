/*
 * Returns obj unchanged when it is not null, and otherwise throws IllegalStateException (not
 * NullPointerException) with " is null" added to message, so "config" becomes "config is null".
 */
package com.misaza.market.flatten.util;

public class Preconditions {

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new IllegalStateException(message + " is null");
        }
        return obj;
    }

}
