package com.ralsatec.global.utils;

import android.os.LocaleList;

/**
 * Called by MultiLanguageUtils before the SDK puts its own locale list on a configuration.
 */
class ConfigurationHelper {

    private static LocaleList sSystemLocales;

    /**
     * Keeps the process default locale list from before the first SDK language change, and puts
     * it back as the default, so an override applied to one configuration does not leak into the
     * process-wide default used by code that formats with Locale.getDefault().
     */
    static synchronized void prepare() {
        // The first call records the process default list. Later calls restore it whenever
        // something has changed the default since then.
        if (sSystemLocales == null) {
            sSystemLocales = LocaleList.getDefault();
        } else if (!sSystemLocales.equals(LocaleList.getDefault())) {
            LocaleList.setDefault(sSystemLocales);
        }
    }
}
