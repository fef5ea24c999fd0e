// Stand-in for a renamed copy of androidx.core's LocaleListCompat (package localecompat, which no registry serves):
// the locales of a configuration, in preference order.
package localecompat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleSet {
    private final LocaleList locales;

    LocaleSet(LocaleList locales) {
        this.locales = locales;
    }

    public Locale get(int index) {
        return locales.get(index);
    }

    public int size() {
        return locales.size();
    }

    public boolean isEmpty() {
        return locales.isEmpty();
    }

    @Override
    public String toString() {
        return locales.toString();
    }
}
