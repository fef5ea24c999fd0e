/*
 * Shows the payment cashier as a web page inside the SDK layout. initData takes the payment list
 * passed in under "payList" and serializes it for the page. initView sets up a WebView through
 * WebViewHandler, giving it device, SDK, account and order data plus two async bridges, then loads
 * the cashier URL; showAfter starts the spinner and the slide-in animation. enterPayDetail takes a
 * JSON object whose payItem describes a channel, checks it against the payment list, saves it as
 * the last pay type and places the order through PayOrderHelper. A load error clears the page and
 * shows a tap-to-retry tip, and closing by button or back key opens a cancel confirmation.
 */
package com.ralsatec.global.ui.layout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.HgSDKConfig;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.bean.LastPayTypeInfo;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.PayListNewResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayOrderHelper;
import com.ralsatec.global.third.pay.PayType;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.SPUtil;
import com.ralsatec.global.w0.PayWebInterface;
import com.ralsatec.global.w0.WebViewHandler;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayListWebLayout extends BaseLayout {
    private WebView webView;
    private WebViewHandler webViewHandler;
    /**
     * Set in initData; the channel check and loadWebUrl both dereference it, so it must be set
     * before initView runs.
     */
    private PayListNewResult payListResult;
    private ImageView mImgLoading;
    private ViewGroup          mTipLayout;
    private TextView           mTvTip;
    /**
     * JSON string of the form {"payList": ...}, built once in initData and exposed through
     * getPaymentListResponse.
     */
    private String paymentListResponse;

    public PayListWebLayout(Activity activity) {
        super(activity);
        // Paired with g_p_view_end tracked in showAfter, so the two events bracket the time from
        // construction to display.
        DataAnalyzeUtils.track(mContext, "g_p_view_start");
    }

    /**
     * Builds the data the page receives through setInitData. order_data is left out when there is
     * no order info, and account_data stays an empty object when nobody is logged in. Any
     * exception stops filling, but the keys added so far are still returned.
     */
    private String buildWebPayInfo() {
        JSONObject res = new JSONObject();
        try {

            if(mOrderInfo!=null) {
                res.put("order_data", mOrderInfo.buildJson());
            }
            JSONObject device_data = new JSONObject();
            device_data.put("device_number", Utils.getDeviceID(mContext));
            device_data.put("screen_size", Utils.getWidth(mContext) + "x" + Utils.getHeight(mContext));
            device_data.put("os_version", Build.VERSION.RELEASE);
            device_data.put("device_model", Build.MODEL);
            device_data.put("lang", Utils.getLanguage(mContext));
            res.put("device_data", device_data);
            JSONObject sdk_data = new JSONObject();
            Global global = Global.getInstance();
            sdk_data.put("gid", global.getGameId());
            sdk_data.put("pjid", global.getProjectId());
            sdk_data.put("pcode", global.getProductCode());
            sdk_data.put("pkey", global.getProductKey());
            sdk_data.put("sdk_version", HgSDKConfig.VERSION_NAME);
            res.put("sdk_data", sdk_data);
            JSONObject account_data = new JSONObject();
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                account_data.put("uid", loginResult.getSuid());
                account_data.put("token", loginResult.getAccessToken());
                account_data.put("login_name", loginResult.getUsername());
            }
            res.put("account_data", account_data);

            JSONObject other_data = new JSONObject();
            other_data.put("package_name", mContext.getPackageName());
            other_data.put("game_name", Utils.getAppName(mContext));
            other_data.put("help_email", Global.getInstance().getHelpEmail());
            other_data.put("skinType", SDKManager.getConfig().isGoldTheme());
            res.put("other_data", other_data);

        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return res.toString();
    }

    /**
     * Wraps the list as {"payList": <list JSON>}; if building throws, including when payListResult
     * is null, the catch leaves the result as "{}".
     */
    private String generateH5PaymentList() {
        JSONObject object = new JSONObject();
        try {
            object.put("payList", payListResult.buildJson());
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return object.toString();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_layout_paylist_web;
    }

    public String getPaymentListResponse() {
        return paymentListResponse;
    }

    @Override
    public void initData(Map<String, Object> param) {
        super.initData(param);
        // The cast assumes the caller put a PayListNewResult under "payList"; any other type
        // throws ClassCastException here.
        payListResult = (PayListNewResult) getDataParam("payList");
        paymentListResponse = generateH5PaymentList();
    }

    @Override
    protected void initView() {
        // The close button goes through onBackPressed, so it is tracked and asks for confirmation
        // just like the back key.
        findView(R.id.ivPayWebClose).setOnClickListener(v -> onBackPressed());
        mImgLoading = (ImageView) findView(R.id.ivPayWebLoading);
        webView = (WebView) findView(R.id.payWebView);
        // Transparent so whatever lies behind the WebView in the layout shows through until the
        // page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webViewHandler = new WebViewHandler(mContext, this, webView);
        webViewHandler.initNormalSettings()
                .addFilterOnReceivedError("", (handler, errorCode, description, failingUrl) -> {
                    // Loading an empty URL replaces the failed page before the retry tip is shown.
                    webView.loadUrl("");
                    showRetryView();
                    return false;
                }).setInitData(buildWebPayInfo())
                .addInvokeAsync("invokeSdkNet", PayWebInterface::invokeSdkNetNew, PayWebInterface.invokeSdkNet_params)
                .addInvokeAsync("invokeSdkMethod", PayWebInterface::invokeSdkMethodNew, PayWebInterface.invokeSdkMethod_params)
                .addFilterOnPageFinished("loading animation", (handler, view, url) -> {
                    // Hides the spinner once any page finishes; the retry tip makes it visible
                    // again before reloading.
                    mImgLoading.setVisibility(View.GONE);
                    return false;
                });
        // Must come before loadWebUrl, which sets mTipLayout's visibility and needs the field
        // assigned.
        initTipLayout();
        loadWebUrl();
    }

    @Override
    public boolean onBackPressed() {
        DataAnalyzeUtils.webPay(getContext(), "g_p_closecashier", mOrderInfo);
        // Returning true consumes the back key, so the layout stays open; what happens next is
        // left to the cancel dialog.
        PayCancelTipDialog.goCancelDialog(mContext,mOrderInfo);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataAnalyzeUtils.webPay(getContext(), "g_p_closecashier_final", mOrderInfo);
    }

    @Override
    public void showAfter() {
        super.showAfter();
        DataAnalyzeUtils.track(mContext, "g_p_view_end");
        DataAnalyzeUtils.webPay(getContext(), "g_p_checkout", mOrderInfo);
        // Spinner and slide-in start together when the layout is shown, while the page may still
        // be loading.
        startLoadingAnimation();
        startStartAnimation();
    }

    /**
     * A null argument is only tracked. An item that parses to a channel missing from the payment
     * list is tracked and shown as a failed payment, so only listed channels can be ordered.
     */
    public void enterPayDetail(JSONObject data) {
        if (data != null) {
            JSONObject payItem = data.optJSONObject("payItem");
            PayChannel channel = new PayChannel();
            channel.parseJson(payItem);
            if (!isValidPayChannel(channel)) {
                TrackEvent.TS(mContext, "g_p_click_pay", "err", "reason", ErrorCode.PAY_VALID_PAYMENT.getMessage());
                showToast(ErrorCode.PAY_FAILED.getCodeAndMessage(mContext));
                return;
            }
            // Saved before ordering, so the choice is kept even if the order then fails.
            saveLastPayInfo(data);
            tryOrder(channel);
        } else {
            TrackEvent.TS(mContext, "g_p_click_pay", "err", "reason", "no params");
        }
    }

    private boolean isValidPayChannel(PayChannel channel) {
        // contains compares with PayChannel.equals, so validity depends on how that class defines
        // equality.
        return payListResult.mPayChannelList.contains(channel);
    }

    private void tryOrder(PayChannel channel) {
        PayType type = channel.getType();
        DataAnalyzeUtils.selectPayMethod(mContext, null, mOrderInfo, type.getDefName());
        DataAnalyzeUtils.track(mContext, "g_p_click_pay");
        showProgress();
        PayOrderHelper.tryOrder(mContext, channel, mOrderInfo, new PayOrderHelper.OnOrderListener() {
            @Override
            public void onResult(int code, String message, int payid) {
                closeProgress();
                if (code == -2) {
                    showToast(message);
                } else if (code == 0) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("pay_type", channel.getType().getDefName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DataAnalyzeUtils.webPay(getContext(), "g_p_payto3", mOrderInfo, object);
                }
            }
        });
    }

    private void saveLastPayInfo(JSONObject data) {
        // May be null when the item lacks a region code or pay id; it is passed on to SPUtil as
        // is.
        LastPayTypeInfo lastPayTypeInfo = getLastPayTypeInfo(data);
        SPUtil.putLastPayTypeInfo(mContext, lastPayTypeInfo);
    }

    /**
     * Example: {"payItem":{"regionCode":"K","payId":5}} gives (K, 5). An empty regionCode, or a
     * missing or non-numeric payId that optInt turns into -1, gives null.
     */
    private LastPayTypeInfo getLastPayTypeInfo(JSONObject data) {
        JSONObject payItem = data.optJSONObject("payItem");
        if (payItem == null) {
            return null;
        }
        String regionCode = payItem.optString("regionCode");
        if (regionCode.isEmpty()) {
            return null;
        }
        int payId = payItem.optInt("payId", -1);
        if (payId == -1) {
            return null;
        }
        return new LastPayTypeInfo(regionCode, payId);
    }

    private void initTipLayout() {
        mTipLayout = (ViewGroup) findView(R.id.hg_pay_tip_layout);
        mTvTip = (TextView) findView(R.id.hg_pay_tv_tip);
        // Tapping the tip shows the spinner again and reloads; loadWebUrl hides the tip itself.
        mTipLayout.setOnClickListener(v -> {
            mImgLoading.setVisibility(View.VISIBLE);
            loadWebUrl();
        });
    }

    private void showRetryView() {
        mTipLayout.setVisibility(View.VISIBLE);
    }

    private void loadWebUrl() {
        mTipLayout.setVisibility(View.GONE);
        String url = payListResult.mWebPayUrl;
        // A base of "pay" becomes "pay?timestamp=42&theme=light" and "pay?a=1" becomes
        // "pay?a=1&timestamp=42&theme=light"; the timestamp makes every load, retries included, a
        // new URL.
        url += (url.contains("?") ? "&" : "?") + "timestamp=" + System.currentTimeMillis();
        url += "&theme=light";
        Logger.d("PayListWebLayout url:" + url);
        webViewHandler.loadUrl(url);
    }

    private void startLoadingAnimation() {
        // One full turn every 1500 ms, restarting forever.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mImgLoading, "rotation", 0f, 360f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    private void startStartAnimation() {
        final View contentView = findView(R.id.clPayWebContent);
        final View bgView = findView(R.id.bgPayWeb);
        // Posted so the content view has been laid out and getHeight returns its real height for
        // the slide.
        contentView.post(() -> {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f);
            alpha.setDuration(600);
            alpha.addUpdateListener(animation -> {
                // The first frame, at alpha 0, reveals the content, so it appears together with
                // the fade.
                if ((float) animation.getAnimatedValue() == 0f) {
                    contentView.setVisibility(View.VISIBLE);
                }
            });
            alpha.start();

            // Starts one full content height below its place and slides up over the same 600 ms as
            // the fade.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0f);
            translationY.setDuration(600);
            translationY.start();
        });
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    public void logout(){
        // Closes the host activity before the SDK logout.
        finishActivity();
        SDKManager.logout(mContext);
    }
}
