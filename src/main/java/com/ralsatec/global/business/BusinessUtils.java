package com.ralsatec.global.business;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralsatec.global.Config;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.Logger;

/**
 * Business-line switches. The "business" (ultra) line is chosen by Config.isDemoBusiness(); it
 * uses the ultra base address, no CDN/IP fallback and no issue-log upload. Server addresses always
 * come from the game's Config when it gives them; the built-in URLConstants addresses are only
 * placeholders.
 */
public class BusinessUtils {

    /**
     * Created eagerly; every caller shares this one instance and its Config.
     */
    private static final BusinessUtils INSTANCE = new BusinessUtils();
    private Config config;

    public static BusinessUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the game's Config (SDKManager.init passes it before copying it into Global) and puts
     * its server addresses in place.
     */
    public void init(Activity activity, Config config) {
        this.config = config;
        setUrlServer();
    }

    /**
     * The Config given to init comes first. Before init, Global's Config is used, and any
     * exception from Global counts as having no Config.
     */
    private Config config() {
        if (config != null) {
            return config;
        }
        try {
            return Global.getInstance().getConfig();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isBusiness() {
        Config c = config();
        // Without any Config, the standard line applies.
        return c != null && c.isDemoBusiness();
    }

    /**
     * Applies the Config's urlServer, cdnAddress and directAddress to URLConstants when the Config
     * has a server address; otherwise the current settings stay.
     */
    public void setUrlServer() {
        Config c = config();
        // A null or empty server list leaves URLConstants as it is, whether that is the built-in
        // addresses or an earlier setting.
        if (c == null || c.getUrlServer() == null || c.getUrlServer().length == 0) {
            Logger.d("hgsdk", "BusinessUtils.setUrlServer: no server address in Config");
            return;
        }
        URLConstants.setUrlServer(c);
    }

    /**
     * Opens the login page, where a new account can be registered (email registration); the
     * result comes back to the listener as a login result.
     */
    public void showRegister(Activity activity, OnResultListener listener) {
        if (activity == null) {
            return;
        }
        // A null listener keeps whatever login listener Global already holds.
        if (listener != null) {
            Global.getInstance().setOnLoginListener(listener);
        }
        HgActivity.start(activity, HgActivity.V_TYPE_SWITCH_ACCOUNT_LOGIN);
    }

    /**
     * Issue logs are uploaded (and the upload link shown) on the standard line only.
     */
    public boolean isNeedUploadIssues() {
        return !isBusiness();
    }

    public void showUploadLogcatUI(TextView textView) {
        if (textView != null) {
            textView.setVisibility(isNeedUploadIssues() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The first of the named classes that can be loaded (the analytics SDK ships under either
     * package name).
     */
    public static Class<?> forName(String... classNames) throws ClassNotFoundException {
        // Names are tried in the given order, null names are skipped, and the first class that
        // loads is returned.
        for (String name : classNames) {
            if (name == null) {
                continue;
            }
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // When nothing loads, the message lists every name, e.g. "a.B / c.B". With no names at
        // all, it is thrown at once.
        throw new ClassNotFoundException(String.join(" / ", classNames));
    }
}
