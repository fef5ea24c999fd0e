package com.pelnemex.sdk.util;

/**
 * Turns a store's display price into a number string for BigDecimal.
 */
public class PriceParser {

    /**
     * Drops currency signs, spaces and letters and turns commas into dots: "$0.99" gives "0.99",
     * "1.234,56 €" gives "1.234.56" (which callers must still clean up).
     */
    public static String normalizePrice(String price) {
        if (price == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char ch : price.toCharArray()) {
            if (ch >= '0' && ch <= '9' || ch == '.') {
                sb.append(ch);
            } else if (ch == ',') {
                sb.append('.');
            }
        }
        return sb.toString();
    }
}
