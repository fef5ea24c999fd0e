package debug;

import android.app.Activity;
import android.content.Context;

import util.Prefs;

/**
 * Lets the BDC debug tool see what the SDK holds from earlier runs, such as the last ads_json.
 */
public class DebugHelper {
    private static volatile DebugHelper instance;

    /**
     * Null until init. Until then getAdsJson returns "".
     */
    private Context appContext;

    public static synchronized DebugHelper getInstance() {
        if (instance == null) {
            instance = new DebugHelper();
        }
        return instance;
    }

    public static void init(Activity activity) {
        // Holds the application context, so the passed activity is not kept alive.
        getInstance().appContext = activity.getApplicationContext();
    }

    /**
     * The ads_json AdSdkManager saved last, "" when there is none.
     */
    public String getAdsJson() {
        // With no saved value, or before init, Prefs gives null, which becomes "".
        String adsJson = Prefs.get(appContext, "adsJson");
        return adsJson == null ? "" : adsJson;
    }
}
