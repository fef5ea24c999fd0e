/*
 * Wraps an array of locales in an Android LocaleList through one static call.
 */
package com.ralsatec.global.utils;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListUtils {
    public static LocaleList toLocaleList(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }
}
