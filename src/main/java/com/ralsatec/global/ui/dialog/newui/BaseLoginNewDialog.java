/*
 * An abstract login dialog that loads the list of login channels and dispatches clicks on channel
 * views. If config has not been initialised, initView shows a rotating loading image and runs SDK
 * init, then builds the list on success or shows the Wi-Fi image on failure. Otherwise it builds
 * the list at once and starts a cache init if the init request has not yet succeeded. showAfter
 * schedules a window capture after 20 seconds, which any click or onStop cancels, and tells Global
 * the login dialog is showing; onDestroy reports that it is gone.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsatec.global.HgSDKConfig;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.domain.HelpInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalInit;
import com.ralsatec.global.manager.InitManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.ResUtils;

import java.util.Map;

public abstract class BaseLoginNewDialog extends BaseLoginDialog implements View.OnClickListener {
    public final int ITEM_DEFAULT_COUNT = 4;

    private FrameLayout uiLayout;

    private ImageView progressImg;

    private Runnable mCaptureRunnable;

    public BaseLoginNewDialog(Activity context) {
        super(context);
        // The login-window analytics event fires when the dialog is constructed, before any view
        // is set up.
        DataAnalyzeUtils.showLoginWindow(mContext);
    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);
        DataAnalyzeUtils.track(mContext, "g_l_view_init_view");
        uiLayout = (FrameLayout) findViewById(R.id.fl_view_root);
        progressImg = (ImageView) findViewById(R.id.login_progress_img);
        //尝试初始化参数从缓存里面读取
        if (!GlobalInit.isInited(GlobalInit.InitType.Config)) {
            initLoginList();
        } else {
            // With config already available, the list is built right away, and the cache init only
            // runs if the init request itself has not succeeded.
            createLoginList();
            if (!GlobalInit.isInited(GlobalInit.InitType.Init_Req_Succ))
                InitManager.doInitForCache(mContext);
        }

    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        DataAnalyzeUtils.track(mContext, "g_l_view_init_data");
    }

    private void initLoginList() {
        DataAnalyzeUtils.track(mContext, "g_l_init_LoginList");
        showLoading();
        InitManager.initSDK(mContext, new InitManager.InitResponseCallBack() {
            @Override
            public void onFailure(int code, String msg) {
                TrackEvent.TS(mContext, "g_l_getlogtype", "req_err", "req_err", msg, "req_code", code);
                // On failure, the loading image is replaced with the Wi-Fi image and the login
                // list stays hidden.
                showErrorRetry();
            }

            @Override
            public void onSuccess(HelpInfo info, boolean ignoreCache) {
                TrackEvent.T(mContext, "g_l_getlogtype", "login_list", LoginUtils.getLoginModeString());
                // The device is registered before the list is built, and only after a successful
                // init.
                LoginUtils.registerDevice(mContext);
                createLoginList();
            }
        });

    }

    public void createLoginList() {
        DataAnalyzeUtils.track(mContext, "g_l_create_LoginList");
        // Restores the main layout and stops the spinner, whether or not loading was ever shown.
        closeLoading();
        ImageView img = findViewById(R.id.login_logo_img);
        // Tapping the logo three times within a second shows the SDK version
        img.setOnClickListener((v) -> {
            // The view tag counts taps and is reset to null one second after the first tap. Taps
            // one and two store 1 and 2, and the third shows the version without storing 3, so any
            // further taps in that second show it again.
            Object tag = v.getTag();
            if (tag == null) {
                v.setTag(1);
                v.postDelayed(() -> v.setTag(null), 1000);
            } else if (tag instanceof Integer) {
                int count = (int) tag;
                count++;
                if (count == 3) {
                    CommonUtils.showCustomToast(mContext, HgSDKConfig.VERSION_NAME);
                } else {
                    v.setTag(count);
                }
            }
        });
    }

    public void loginByMode(ThirdChannel mode) {
        doLoginByPlat(mode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        removeCaptureRunnable();
        Object tag = v.getTag();
        if (tag instanceof ThirdChannel) {
            loginByMode((ThirdChannel) tag);
        }
    }

    @Override
    public void onBackPressed() {
    }

    private void showLoading() {
        uiLayout.setVisibility(View.GONE);
        progressImg.setVisibility(View.VISIBLE);
        progressImg.setImageResource(ResUtils.id(mContext, R.drawable.hg_sdk_login_loading));
        // Rotates from 360 to 0 degrees around the image centre, turning once every 2 seconds and
        // repeating until clearAnimation is called.
        Animation rotate = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setInterpolator(new LinearInterpolator());
        progressImg.startAnimation(rotate);
    }

    private void closeLoading() {
        uiLayout.setVisibility(View.VISIBLE);
        progressImg.setVisibility(View.GONE);
        progressImg.clearAnimation();
    }

    private void showErrorRetry() {
        uiLayout.setVisibility(View.GONE);
        progressImg.setVisibility(View.VISIBLE);
        progressImg.clearAnimation();
        progressImg.setImageResource(ResUtils.id(mContext, R.drawable.hg_sdk_login_wifi));
    }

    @Override
    public void showAfter() {
        super.showAfter();
        DataAnalyzeUtils.track(mContext, "g_l_view_end");
        // The capture runs 20000 ms after the dialog is shown unless a click or onStop removes it
        // first.
        mCaptureRunnable = () -> DataAnalyzeUtils.trackWindow(mContext);
        mHandler.postDelayed(mCaptureRunnable, 20000);
        Global.getInstance().noticeLoginDialogShow(true);
    }

    private void removeCaptureRunnable() {
        if (mCaptureRunnable != null) {
            // Nulling the field makes a second call do nothing.
            mHandler.removeCallbacks(mCaptureRunnable);
            mCaptureRunnable = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeCaptureRunnable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the true notice sent from showAfter.
        Global.getInstance().noticeLoginDialogShow(false);
    }
}
