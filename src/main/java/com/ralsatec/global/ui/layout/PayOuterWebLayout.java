/*
 * Hosts a WebView payment page for the current order and bridges it to the SDK. initData reads the
 * PayTypePreResult and fills the shared GOOGLE_IAP channel. initView then configures the WebView
 * handler with an error filter, a page-finished filter and two async script entry points, and
 * starts the first load. loadRet and the main-thread handler share the load state: each load
 * clears loadRet and arms an 8-second check, the page-finished filter sets it, and a check that
 * still finds it false ends the flow as a failure with code -2. The tip layout serves as a retry
 * button that reloads the page.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.HgSDKConfig;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.PayTypePreResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayOrderHelper;
import com.ralsatec.global.third.pay.PayType;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.w0.Events;
import com.ralsatec.global.w0.PayWebInterface;
import com.ralsatec.global.w0.WebViewHandler;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 提供用户第3方web充值支付
 */
public class PayOuterWebLayout extends BaseLayout {
    public final static String KEY_PAY_INFO = "last_pay_info";
    private PayTypePreResult payTypePreResult;
    private WebView webView;
    /**
     * Static, so one PayChannel object is shared by every instance; initGooglePayChannel
     * overwrites its fields from the current order each time initData runs.
     */
    public final static PayChannel GOOGLE_IAP = new PayChannel();
    private WebViewHandler webViewHandler;
    private ViewGroup mTipLayout;
    private ImageView mImgLoading;
    private TextView mTvTip;
    /**
     * False while a load is pending. loadWebUrl clears it, the page-finished filter sets it, and
     * timeObserver reads it.
     */
    private final AtomicBoolean loadRet = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so timeObserver runs on the UI thread and can close progress and
     * show a toast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 页面加载超时则按支付失败处理
    private final Runnable timeObserver = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the page finished in time. Otherwise it passes errCode -1, which
            // notifyResult does not filter out, so the network error text is shown as a toast.
            if (!loadRet.get()) {
                notifyResult(-2, mContext.getString(ResUtil.getStringId(mContext, "network_connection_fails")), -1);
            }
        }
    };

    public PayOuterWebLayout(Activity context) {
        super(context);
        // Tracked before initData and initView run; g_p_view_end is tracked later, in showAfter.
        DataAnalyzeUtils.track(mContext, "g_p_view_start");
    }

    @Override
    protected int getToolbarId() {
        return -1;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_layout_payouter_web;
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        // loadWebUrl reads choicePayUrl from this object during initView, so the map has to carry
        // this entry.
        payTypePreResult = (PayTypePreResult) map.get("pay_type_pre_result");
        // Reads mOrderInfo.getGoodsId(), so mOrderInfo must already be set when super.initData
        // returns.
        initGooglePayChannel();
    }

    @Override
    protected void initView() {
        webView = (WebView) findView(R.id.payWebView);
        webView.setBackgroundColor(Color.parseColor("#00000000")); // 设置webview背景全透明
        webViewHandler = new WebViewHandler(mContext, this, webView);
        // On a load error the filter blanks the WebView and shows the tip layout, whose click
        // reloads through loadWebUrl. The two invoke entries expose PayWebInterface handlers to
        // the page under the names invokeSdkNet and invokeSdkMethod, each with its declared
        // parameter list.
        webViewHandler.initNormalSettings().addFilterOnReceivedError("", new Events.IOnReceivedError() {
            @Override
            public boolean onReceivedError(WebViewHandler wh, int errorCode, String description, String failingUrl) {
                webView.loadUrl("");
                showRetryView();
                return false;
            }
        }).addInvokeAsync("invokeSdkNet", PayWebInterface::invokeSdkNetNew, PayWebInterface.invokeSdkNet_params)
                .addInvokeAsync("invokeSdkMethod", PayWebInterface::invokeSdkMethodNew, PayWebInterface.invokeSdkMethod_params);

        webViewHandler.addFilterOnPageFinished("PayOuterWebLayout.PageFinished", new Events.IOnPageFinished() {
            @Override
            public boolean onPageFinished(WebViewHandler wh, WebView view, String url) {
                Logger.d("PayOuterWebLayout pageFinished ...");
                // Marks this load as finished so the pending timeObserver check does nothing when
                // it fires.
                loadRet.set(true);
                return false;
            }
        });

        // Has to run before loadWebUrl, which hides mTipLayout and needs the view already looked
        // up.
        initTipLayout();
        loadWebUrl();
    }

    /**
     * 发起下单
     */
    public void tryOrder(PayChannel pc) {
        // Both analytics events fire before the order request, so a click is counted even if
        // ordering fails.
        DataAnalyzeUtils.selectPayMethod(mContext,null,mOrderInfo,pc.getType().getDefName());
        DataAnalyzeUtils.track(mContext, "g_p_click_pay");
        showProgress();
        PayOrderHelper.tryOrder(mContext, pc, mOrderInfo, new PayOrderHelper.OnOrderListener() {
            @Override
            public void onResult(int code, String err, int errCode) {
                closeProgress();
                // Only code -2 shows a toast; other codes just close the progress indicator.
                if (code == -2) {
                    showToast(err);
                }
            }
        });
    }


    /**
     * 构造web支付页所需的支付信息
     */
    private String buildWebPayInfo() {
        // Builds up to five sections: order_data (only when mOrderInfo is set), device_data,
        // sdk_data, account_data (left empty when there is no login result) and other_data. An
        // exception stops the filling where it happened, and whatever was put so far is still
        // returned, at least "{}".
        final JSONObject jsonObject = new JSONObject();
        try {
            if (mOrderInfo != null) {
                jsonObject.put("order_data", mOrderInfo.buildJson());
            }
            JSONObject deviceData = new JSONObject();
            deviceData.put("device_number", Utils.getDeviceID(mContext));
            // Example: a 1080 by 2340 screen gives "1080x2340".
            deviceData.put("screen_size", Utils.getWidth(mContext) + "x" + Utils.getHeight(mContext));
            deviceData.put("os_version", Build.VERSION.RELEASE);
            deviceData.put("device_model", Build.MODEL);
            deviceData.put("lang", Utils.getLanguage(mContext));
            jsonObject.put("device_data", deviceData);
            JSONObject sdkData = new JSONObject();
            Global global = Global.getInstance();
            sdkData.put("gid", global.getGameId());
            sdkData.put("pjid", global.getProjectId());
            sdkData.put("pcode", global.getProductCode());
            sdkData.put("pkey", global.getProductKey());
            sdkData.put("sdk_version", HgSDKConfig.VERSION_NAME);
            jsonObject.put("sdk_data", sdkData);
            JSONObject accountData = new JSONObject();
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                accountData.put("uid", loginResult.getSuid());
                accountData.put("token", loginResult.getAccessToken());
                accountData.put("login_name", loginResult.getUsername());
            }
            jsonObject.put("account_data", accountData);
            JSONObject otherData = new JSONObject();
            otherData.put("package_name", mContext.getPackageName());
            otherData.put("game_name", Utils.getAppName(mContext));
            otherData.put("help_email", Global.getInstance().getHelpEmail());
            // The same config flag that loadWebUrl turns into theme=dark or theme=light.
            otherData.put("skinType", SDKManager.getConfig().isGoldTheme());
            jsonObject.put("other_data", otherData);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject.toString();
    }


    public void logout() {
        // The activity is finished before the SDK logout is started.
        finishActivity();
        SDKManager.logout(mContext);
    }

    /**
     * Closes progress, shows err as a toast only when code is -2 and errCode is neither 20001 nor
     * 20002, then forwards all three values to notifyPayResult. Example: (-2, text, 20001) shows
     * no toast but is still forwarded. A failing toast is swallowed so the result is still
     * delivered.
     */
    private void notifyResult(int code, String err, int errCode) {
        closeProgress();
        if (code == -2) {
            if (errCode != 20001 && errCode != 20002) {
                try {
                    showToast(err);
                } catch (Throwable ignored) {
                }
            }
        }
        notifyPayResult(code, err, errCode);
    }

    private void initGooglePayChannel() {
        PayChannel googleChannel = GOOGLE_IAP;
        // payId and type both come from PayType.GOOGLE_PLAY, and goodsId from the current order.
        googleChannel.payId = PayType.GOOGLE_PLAY.getType();
        googleChannel.goodsId = mOrderInfo.getGoodsId();
        googleChannel.setType(PayType.GOOGLE_PLAY);
    }

    public void startWebPayment() {
        // Hands the same order to PayIndexLayout with key_overlay and from_out_web_page both set
        // to true.
        startLayout(PayIndexLayout.class, createParams()
                .putNew("key_overlay", true)
                .putNew("data", mOrderInfo)
                .putNew("from_out_web_page", true), true);
    }

    /**
     * Every attempt, whether the first load or a retry from the tip layout, clears loadRet and
     * hides the tip before loading, so it starts from a fresh state.
     */
    private void loadWebUrl() {
        loadRet.set(false);
        mTipLayout.setVisibility(View.GONE);
        String url = payTypePreResult.choicePayUrl;
        // Example: "pay" becomes "pay?theme=light&timestamp=…", and "pay?a=1" becomes
        // "pay?a=1&theme=dark&timestamp=…".
        if (url.contains("?")) {
            url = url + "&";
        } else {
            url = url + "?";
        }
        url = url + "theme=" + (Global.getInstance().getConfig().isGoldTheme() ? "dark" : "light");

        // The timestamp changes on every call, so each retry requests a URL different from the one
        // before.
        String final_url = url + (url.contains("?") ? "&" : "?") + "timestamp=" + System.currentTimeMillis();
        webViewHandler.loadUrl(final_url);
        // Each load posts another timeout check. Checks still pending from earlier loads are
        // removed first.
        handler.removeCallbacks(timeObserver);
        // 8 * 1000L is 8000 ms; timeObserver reports failure when it fires unless the
        // page-finished filter ran first.
        handler.postDelayed(timeObserver, 8 * 1000L);
    }

    private void showRetryView() {
        // Called only from the load-error filter; the tip's click handler calls loadWebUrl, which
        // hides it again.
        mTipLayout.setVisibility(View.VISIBLE);
    }

    private void initTipLayout() {
        mTipLayout = (ViewGroup) findView(R.id.hg_pay_tip_layout);
        mImgLoading = (ImageView) findView(R.id.hg_pay_img_loading);
        mTvTip = (TextView) findView(R.id.hg_pay_tv_tip);
        mTipLayout.setOnClickListener((v) -> loadWebUrl());
    }

    @Override
    public boolean onBackPressed() {
        // The pending timeout is cancelled so it cannot report a failure while the cancel dialog
        // is open; the method returns true in every case.
        handler.removeCallbacks(timeObserver);
        PayCancelTipDialog.goCancelDialog(mContext);
        return true;
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // Runs after the base showAfter and pairs with g_p_view_start from the constructor.
        DataAnalyzeUtils.track(mContext, "g_p_view_end");
    }
}
