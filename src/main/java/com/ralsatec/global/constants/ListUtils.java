/*
 * Wraps one object in a one-element array and hands it to CollectionUtils.asList.
 */
package com.ralsatec.global.constants;

import java.util.List;

import util.CollectionUtils;

public abstract class ListUtils {
    public static List toList(final Object obj) {
        return CollectionUtils.asList(new Object[]{obj});
    }
}
