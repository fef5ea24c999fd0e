/*
 * Base activity that applies the SDK's language resources to its context on Android 7.0 and later,
 * and keeps the window full screen with system bars hidden, hiding them again whenever the window
 * regains focus.
 */
package com.ralsatec.global;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ralsatec.global.ui.dialog.manger.IActivity;
import com.ralsatec.global.utils.MultiLanguageUtils;
import com.ralsatec.global.utils.ScreenUtils;

public class BaseActivity extends Activity implements IActivity {

    /**
     * Wraps the context through MultiLanguageUtils only on API 24 (N) and above; older versions
     * get the context unchanged.
     */
    public Context attachBase(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return MultiLanguageUtils.updateResources(newBase);
        } else {
            return newBase;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(attachBase(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScreenUtils.fullScreen(getWindow());
        super.onCreate(savedInstanceState);
        ScreenUtils.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ScreenUtils.hideSystemUI(getWindow());
        }
    }
}
