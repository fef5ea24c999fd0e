/*
 * Keeps the app's display language in line with a saved numeric choice stored through SPUtil under
 * Constants.SP_LANGUAGE. In that choice, 0 follows the system's first locale and 1 to 6 pick a
 * fixed locale. Once initLanguageConfig has registered the lifecycle callbacks on the Application,
 * each activity creation compares that activity's current locale with the saved choice and
 * rewrites its resources' configuration when they differ. setLanguage applies and saves a new
 * choice in one call, while updateResources returns a new context built for the saved locale.
 */
package com.ralsatec.global.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.manager.InitManager;

import java.util.Locale;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

public class MultiLanguageUtils {
    private static final String TAG = "hgsdk." + MultiLanguageUtils.class.getSimpleName();
    /**
     * Public flag read and cleared by doCacheInit; while it is true, the next doCacheInit call
     * reruns InitManager.doInitForCache.
     */
    public static boolean outChangeLanguage = false;

    /**
     * Reads the locale the given context's resources use now: from API 24 the first entry of the
     * locale list, before that the single legacy locale field.
     */
    public static Locale getAppLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0有多语言设置获取顶部的语言
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }


    /**
     * Only onActivityCreated does work, so the check runs once per created activity and not on
     * start or resume.
     */
    public static Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            updateLanguage(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    private static LocaleListCompat getSystemLanguage() {
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
    }

    /**
     * @return 1:简体中文 2：繁体中文 3：英文 4：日文 5：韩语 6：法语 其他为系统语言
     */
    private static Locale getLocaleWithStatus(int status) {
        // Any status outside 1 to 6, including the default 0, falls to the first system locale
        // read from Resources.getSystem, so an override applied to the app's own resources does
        // not affect it.
        switch (status) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TRADITIONAL_CHINESE;
            case 3:
                return Locale.ENGLISH;
            case 4:
                return Locale.JAPANESE;
            case 5:
                return Locale.KOREAN;
            case 6:
                return Locale.FRENCH;
            default:
                return getSystemLanguage().get(0);
        }
    }

    private static void saveLanguageSetting(Context context, int status) {
        SPUtil.put(context, Constants.SP_LANGUAGE, status);
    }

    /**
     * Compares language and country codes, so zh-CN and zh-TW count as different and switching
     * between codes 1 and 2 is detected here.
     */
    private static boolean isSameWithSetting(Context context) {

        Locale appLocale = getAppLocale(context);
        // Both sides become language_country keys. With status 3 the target is "en_" because
        // Locale.ENGLISH has no country, so an app locale of en_US does not match and English
        // without a country gets applied.
        String language = appLocale.getLanguage() + "_" + appLocale.getCountry();

        Log.d("MultiLanguageUtils", "getAppLocale..language:" + language);
        int status = SPUtil.get(context, Constants.SP_LANGUAGE, 0);
        String localLanguage;
        if (status != 0) {
            //手工设置了多语言
            Locale statusLocale = getLocaleWithStatus(status);
            localLanguage = statusLocale.getLanguage() + "_" + statusLocale.getCountry();
        } else {
            Locale systemLocale = getSystemLanguage().get(0);
            localLanguage = systemLocale.getLanguage() + "_" + systemLocale.getCountry();
        }

        return language.equals(localLanguage);
    }

    /**
     * 设置语言
     *
     * @param context
     * @param status
     */
    public static void setLanguage(Context context, int status) {
        // Applies the locale before persisting the status; updateLanguage passes the status it
        // just read, so in that path the save rewrites the same value.
        setAppLanguage(context, getLocaleWithStatus(status));
        saveLanguageSetting(context, status);
    }

    private static void updateLanguage(Context context) {
        final int language = SPUtil.get(context, Constants.SP_LANGUAGE, 0);
        Log.d(TAG, "onActivityCreated..language:" + language);
        // On a mismatch the saved status is applied to this activity's resources; on a match they
        // are left as they are.
        if (!isSameWithSetting(context)) {
            Log.d(TAG, "onActivityCreated..is not SameWithSetting:" + language);
            setLanguage(context, language);
        }
    }

    /**
     * Unlike setAppLanguage, this does not call updateConfiguration; the saved locale reaches the
     * context returned by createConfigurationContext, which the caller has to use in place of the
     * one passed in.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context updateResources(Context context) {
        Resources resources = context.getResources();
        int language = SPUtil.get(context, Constants.SP_LANGUAGE, 0);
        Locale locale = getLocaleWithStatus(language);

        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        ConfigurationHelper.prepare();
        configuration.setLocales(LocaleListUtils.toLocaleList(new Locale[]{locale}));
        context = context.createConfigurationContext(configuration);
        return context;
    }

    /**
     * 设置多语言
     *
     * @param context
     * @param locale
     */
    private static void setAppLanguage(Context context, Locale locale) {
        Log.d(TAG, "setAppLanguage..context.:" + context.getClass().getSimpleName());
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        configuration.setLocale(locale);

        // Writes the changed configuration back through updateConfiguration, which changes the
        // given context's resources in place, so strings loaded afterwards come from the new
        // locale.
        resources.updateConfiguration(configuration, dm);
        Log.d(TAG, "setAppLanguage...:" + MultiLanguageUtils.getAppLocale(context).getLanguage());
    }

    /**
     * 动态的方式初始化多语言
     *
     * @param context
     */
    public static void initLanguageConfig(Context context) {
        ((Application) context).registerActivityLifecycleCallbacks(callbacks);
    }

    public static void doCacheInit(Context context) {
        // The cache init runs once per raised flag, which is cleared right after.
        if (outChangeLanguage) {
            InitManager.doInitForCache(context);
            outChangeLanguage = false;
        }
    }
}
