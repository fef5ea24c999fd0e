/*
 * Shows a web page where the logged-in user pays outstanding orders listed by the server, and
 * links that page to the SDK. initView builds the WebView handler, gives it device, SDK, account
 * and app data as init JSON, registers two script bridges, then loads the page. The page calls
 * back in through the public methods: requestFixOrderList fetches the list, payFixUpOrderList
 * opens PayIndexLayout for one item, and a successful payment reaches the page through
 * fixOrderPayResultCallback and payCompleteWithOK. fixAllOrderSuccess or the back key end the flow
 * and notify the caller's FixOrderResultCallback.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.ralsatec.global.HgSDKConfig;
import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.FixOrderItemInfo;
import com.ralsatec.global.domain.FixOrderResult;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.ui.layout.manager.LayoutStack;
import com.ralsatec.global.utils.CacheUtils;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.w0.FixOrderInterface;
import com.ralsatec.global.w0.WebViewHandler;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FixOrderLayout extends BaseLayout
{
    private WebView             webView;
    private WebViewHandler      webViewHandler;
    /**
     * Caller's callback, read from the "resultCallback" param in initData.
     */
    private FixOrderResultCallback callback;

    public FixOrderLayout(Activity context)
    {
        super(context);
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.hg_sdk_custom_web;
    }

    @Override
    public void initData(Map<String, Object> dataParams)
    {
        super.initData(dataParams);
        // May be null when the caller passes no "resultCallback"; fixAllOrderSuccess and
        // onBackPressed check for that.
        callback = (FixOrderResultCallback) getDataParam("resultCallback");
    }

    @Override
    protected void initView()
    {
        webView = (WebView) findViewById(R.id.custom_web);
        webViewHandler = new WebViewHandler(mContext, this, webView);
        // Order matters: settings, the error filter, the init JSON and the bridges are all set on
        // the handler before loadWebUrl starts the load.
        webViewHandler.initNormalSettings()
                .addFilterOnReceivedError("", (webViewHandler1, errorCode, description, failingUrl) ->
                {
                    webView.loadUrl("");
                    return false;
                })
                .setInitData(buildWebPayInfo())
                .addInvokeManual("invokeSdkNet", FixOrderInterface::invokeSdkNetNew, FixOrderInterface.invokeSdkNet_params)
                .addInvokeAsync("invokeSdkMethod", FixOrderInterface::invokeSdkMethodNew, FixOrderInterface.invokeSdkMethod_params);
        this.loadWebUrl();
    }

    /**
     * Builds the init JSON from four objects: device_data, sdk_data, account_data and other_data.
     * account_data stays an empty object when no login result exists. Any exception is logged and
     * the object built so far is still returned, so a failure part-way gives partial JSON, or "{}"
     * if the first put fails.
     */
    private String buildWebPayInfo()
    {
        JSONObject result     = new JSONObject();
        try
        {
            JSONObject deviceData = new JSONObject();
            deviceData.put("device_number", Utils.getDeviceID(mContext));
            deviceData.put("screen_size", Utils.getWidth(mContext) + "x" + Utils.getHeight(mContext));
            deviceData.put("os_version", android.os.Build.VERSION.RELEASE);
            deviceData.put("device_model", android.os.Build.MODEL);
            deviceData.put("lang", Utils.getLanguage(mContext));
            result.put("device_data", deviceData);
            JSONObject sdkData = new JSONObject();
            sdkData.put("gid", Global.getInstance().getGameId());
            sdkData.put("pjid", Global.getInstance().getProjectId());
            sdkData.put("pcode", Global.getInstance().getProductCode());
            sdkData.put("pkey", Global.getInstance().getProductKey());
            sdkData.put("sdk_version", HgSDKConfig.VERSION_NAME);
            result.put("sdk_data", sdkData);
            JSONObject accountData = new JSONObject();
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null)
            {
                accountData.put("uid", loginResult.getSuid());
                accountData.put("token", loginResult.getAccessToken());
                accountData.put("login_name", loginResult.getUsername());
            }
            result.put("account_data", accountData);
            JSONObject other = new JSONObject();
            other.put("package_name", mContext.getPackageName());
            other.put("game_name", Utils.getAppName(mContext));
            other.put("help_email", Global.getInstance().getHelpEmail());
            // skinType is sent as the isGoldTheme boolean, not as a theme name.
            other.put("skinType", SDKManager.getConfig().isGoldTheme());
            result.put("other_data", other);
        }
        catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
        }
        return result.toString();
    }

    /**
     * The URL is built in three steps. First, theme is appended by string concatenation. Next,
     * gameId and lang are added through Uri.Builder, which encodes them. Last, a millisecond
     * timestamp is appended by string. For example, base p with the gold theme becomes
     * p?theme=dark&gameId=G&lang=L&timestamp=T, while a base already containing "?" gets
     * "&theme=dark". The login result must be set, or the first line throws.
     */
    private void loadWebUrl()
    {
        String url = Global.getInstance().getLoginResult().getRefundFixOrderPageUrl();
        Logger.d("base refundFixOrderPageUrl url: " + url);
        Uri.Builder uriBuilder = Uri.parse(url + (url.contains("?") ? "&" : "?") + "theme" + "=" + ((Global.getInstance().getConfig().isGoldTheme()) ? "dark" : "light")).buildUpon();
        uriBuilder.appendQueryParameter("gameId", Global.getInstance().getGameId());
        uriBuilder.appendQueryParameter("lang", Utils.getLanguage(mContext));
        url = uriBuilder.build().toString();
        Logger.d("final refundFixOrderPageUrl url: " + url);
        url = url + (url.contains("?") ? "&" : "?") + "timestamp=" + System.currentTimeMillis();
        webViewHandler.loadUrl(url);
    }

    /**
     * Wraps the order list's JSON under the key payFixOrderList. If that put throws, "{}" is
     * returned.
     */
    public String generateH5FixOrderList(FixOrderResult result)
    {
        JSONObject resultObject = new JSONObject();
        try
        {
            resultObject.put("payFixOrderList", result.buildJson());
        }
        catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
        }

        return resultObject.toString();
    }

    /**
     * 补单全部成功
     */
    public void fixAllOrderSuccess()
    {
        // Exit of all layouts is requested before the caller is told of success.
        LayoutStack.exitAllLayout(mContext);
        if (callback != null)
        {
            callback.onSuccess();
        }
    }

    public void payCompleteWithOK()
    {
        // WebView methods must be called on the main thread, so the page notice is posted there.
        CommonUtils.runOnMainThread(mContext, () ->
        {
            webViewHandler.callJS("AndroidCallBackPayFinish", "");
            Logger.d(" AndroidCallBackPayFinish ");
        });
    }

    /**
     * The callback gets the result or error as is. Called on the page's script thread, so the
     * progress is shown and closed on the main thread.
     */
    public void requestFixOrderList(final ResponseHandler<FixOrderResult> callback)
    {
        CommonUtils.runOnMainThread(mContext, this::showProgress);
        HashMap<String, Object> paramsMap = new HashMap<>();
        // suid comes from the login result, which must already be set.
        paramsMap.put("suid", Global.getInstance().getLoginResult().getSuid());
        paramsMap.put("lang", Utils.getLanguage(mContext));
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.PAY_FIX_ORDER.url(), paramsMap, new ResponseHandlerAdapter<FixOrderResult>(FixOrderResult.class)
        {
            @Override
            public void onSuccess(FixOrderResult result, boolean appended)
            {
                CommonUtils.runOnMainThread(mContext, FixOrderLayout.this::closeProgress);
                // The close is only posted, so the caller's callback can run before the progress
                // has actually closed.
                callback.onSuccess(result, appended);
            }

            @Override
            public void onFailure(int code, String errorMsg)
            {
                CommonUtils.runOnMainThread(mContext, FixOrderLayout.this::closeProgress);
                callback.onFailure(code, errorMsg);
            }
        });
    }

    /**
     * Takes one order item from the page. Its id is stored in Global, and an OrderInfo is made
     * with the item's prop id as goods id and its refund order id as the game-side order. The
     * static BaseLayout.fixOrderPayResultCallback is pointed at this layout's handler before
     * PayIndexLayout opens as an overlay. Because that field is static, any later assignment
     * replaces it.
     */
    public void payFixUpOrderList(JSONObject json)
    {
        FixOrderItemInfo info = FixOrderItemInfo.create(json);
        Global.getInstance().setRefundFixOrderId(info.getId());

        OrderInfo order = new OrderInfo();
        order.setGoodsId(info.getPropId());
        order.setCpOrder(info.getRefundOrderId());

        BaseLayout.fixOrderPayResultCallback = fixOrderPayResultCallback;
        CommonUtils.runOnMainThread(mContext, () ->
                LayoutStack.startLayout(mContext,
                                        PayIndexLayout.class,
                                        LayoutStack.createParams()
                                                   .putNew("key_overlay", true)
                                                   .putNew("data", order)
                                                   .putNew("from_out_web_page", false),
                                        false)
        );
    }

    public interface FixOrderPayResultCallback
    {
        void onSuccess();
    }

    /**
     * Runs when the fix-order payment reports success. If FreqUtil.isInvalidAndMark returns true
     * for FixOrder, the notice is dropped. Otherwise the page gets AndroidCallBackPayFinish
     * through payCompleteWithOK.
     */
    private final FixOrderPayResultCallback fixOrderPayResultCallback = () ->
    {
        Log.d("hgsdk", "FixOrderPayResultCallback onSuccess .");
        if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.FixOrder))
        {
            return;
        }
        payCompleteWithOK();
    };

    /**
     * Removes from the saved account history the first entry that matches the current login's user
     * id and login type and is flagged as the latest login. The shortened list is then written
     * back under LOGIN_SWITCH_KEY. With a null history or no match, nothing is written. Returning
     * right after remove(i) keeps the index loop from skipping an element.
     */
    public void removeSdkUserCache()
    {
        String suid       = Global.getInstance().getLoginResult().getSuid();
        int    loginType  = Global.getInstance().getLoginResult().getLoginType();
        Logger.d("hgsdk", "removeSdkUserCache suid:" + suid);
        ArrayList<SdkUser> userArrayList = CommonUtils.getHistoryUserList(mContext);
        if (userArrayList == null)
        {
            Logger.d("hgsdk", "removeSdkUserCache remove");
            return;
        }
        Logger.d("hgsdk", "removeSdkUserCache userArrayList size:" + userArrayList.size());
        for (int i = 0; i < userArrayList.size(); i++)
        {
            SdkUser user = userArrayList.get(i);
            if (user.sdkUserId.equals(suid) && user.loginType == loginType && user.isLatestLoginUser)
            {
                Logger.d("hgsdk", "removeSdkUserCache return");
                userArrayList.remove(i);
                CacheUtils.get(mContext).put(ConstantUtils.LOGIN_SWITCH_KEY, userArrayList);
                return;
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Base back handling runs first, then the caller gets onCancle. The method returns true in
        // every case.
        super.onBackPressed();
        // callback is checked for null, as in fixAllOrderSuccess.
        if (callback != null)
        {
            callback.onCancle();
        }
        return true;
    }

    /**
     * The caller's view of the flow: onSuccess comes from fixAllOrderSuccess, and onCancle comes
     * from the back key.
     */
    public interface FixOrderResultCallback
    {
        void onSuccess();

        void onCancle();
    }

}
