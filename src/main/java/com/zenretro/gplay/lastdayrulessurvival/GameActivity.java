package com.zenretro.gplay.lastdayrulessurvival;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ralsatec.global.Config;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.SDKManager;
import com.syvinor.market.MarketSDK;
import com.syvinor.market.MkConfig;

/**
 * Stands for the game's activity: the game engine is not part of this tree, so this is the
 * shortest activity that starts the embedded SDKs as the game does and forwards to SDKManager
 * and MarketSDK the lifecycle and result calls they ask their game to forward.
 * <p>
 * Settings: the game and product ids and the market channel keys are the manifest's meta-data;
 * the addresses of the SDK's server are the Java system properties below (the start command and
 * the tests set them to the server stand-in's).
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    /**
     * Java system property keys. Unset properties reach the SDK as null.
     */
    public static final String SERVER = "hgsdk.server";
    public static final String CDN = "hgsdk.cdn";
    public static final String DIRECT = "hgsdk.direct";
    public static final String ANALYTICS = "hgsdk.analytics";

    /** The SDK's last login result (uid and token), as the game keeps it. */
    Intent loginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle meta = metaData();
        // String.valueOf turns a missing meta-data key into the text "null".
        Config config = new Config()
                .setGameId(String.valueOf(meta.get("hg_game_id")))
                .setProductCode(String.valueOf(meta.get("hg_product_code")))
                .setProductKey(String.valueOf(meta.get("hg_product_key")));
        // Without this property, setUrlServer is not called at all.
        if (System.getProperty(SERVER) != null) {
            config.setUrlServer(new String[]{System.getProperty(SERVER)});
        }
        // The CDN and direct addresses are passed even when null.
        config.setCdnAddress(System.getProperty(CDN));
        config.setDirectAddress(System.getProperty(DIRECT));
        // The channel keys of both SDKs (FB_APP_ID, TWITTER_LOGIN_URL, af_dev_key...) are meta-data too.
        MkConfig mkConfig = new MkConfig();
        // Every meta-data key goes to both SDKs: to Config as text, to MkConfig with its original
        // type.
        for (String key : meta.keySet()) {
            config.putThirdExtra(key, String.valueOf(meta.get(key)));
            mkConfig.putThirdExtra(key, meta.get(key));
        }
        SDKManager.init(this, config);
        MarketSDK.init(getApplication(), mkConfig);
        // The market channels' data bundle is the same settings (the BDC channel reads bdc_cps_id).
        MarketSDK.onCreate(this, meta);
        SDKManager.startAnalyze(getApplication(), System.getProperty(ANALYTICS));

        OnResultListener loginListener = data -> {
            Log.i(TAG, "login result " + data.getExtras());
            loginResult = data;
        };
        // Both listeners are set before startLogin, so the first login result reaches
        // loginListener.
        SDKManager.setLoginListener(this, loginListener);
        SDKManager.setLogoutListener(data -> {
            Log.i(TAG, "logout " + data.getExtras());
            // A logout clears the kept login result.
            loginResult = null;
        });
        SDKManager.startLogin(this, loginListener);
    }

    private Bundle metaData() {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Apps with no meta-data get an empty bundle, so lookups return null instead of
            // failing.
            return meta != null ? meta : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded after super, to SDKManager first and then MarketSDK.
        SDKManager.onResume(this);
        MarketSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.onPause(this);
        MarketSDK.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.onActivityResult(this, requestCode, resultCode, data);
        MarketSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        MarketSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
