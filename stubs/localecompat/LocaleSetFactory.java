// Stand-in for a renamed copy of androidx.core's ConfigurationCompat (package localecompat, which no registry serves).
package localecompat;

import android.content.res.Configuration;

public final class LocaleSetFactory {
    private LocaleSetFactory() {
    }

    public static LocaleSet fromConfiguration(Configuration configuration) {
        return new LocaleSet(configuration.getLocales());
    }
}
