/*
 * True for null, for "" and for strings made only of characters up to U+0020, since trim() removes
 * those. For example " \t\n" is blank, but a non-breaking space is not.
 */
package com.misaza.market.flatten.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

}
