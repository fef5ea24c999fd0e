/*
 * Starts an Xsolla payment without a layout of its own: it shows progress and requests a payment
 * URL from the server. Calling initData with the order info, the external-browser flag and cpUid
 * triggers that request right away through initSDK. With no login result, the request is not sent
 * and all dialogs close. A non-empty URL is either opened in the external browser or passed to
 * XsollaWebDialog, depending on the "isOut" flag. A failure or an empty URL is tracked, shown as a
 * toast, and all dialogs close.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.XsollaResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ErrorUtils;

import java.util.HashMap;
import java.util.Map;

public class XsollaIndexDialog extends BaseDialog {


    private OrderInfo mOrderInfo;
    /**
     * From the "isOut" param; true sends the payment URL to an external browser instead of the
     * in-app web dialog.
     */
    private boolean isJumpOutBrowser;
    private String cpUid;

    public XsollaIndexDialog(Activity context) {
        super(context);
        // Tracks an event as soon as the dialog object is created, before initData runs.
        TrackEvent.T(context,"g_xsolla_indexdialog_start");
    }

    @Override
    protected int getContentViewId() {
        // Returns 0 because this dialog has no layout to inflate; it shows only progress while the
        // URL is fetched.
        return 0;
    }

    @Override
    protected void initView(Map<String, Object> params) {

    }

    private void initSDK() {
        showProgress();
        HashMap<String, Object> params = new HashMap<>();
        // The area, game-name, role, custom-message and cpUid fields are copied from the order
        // info and params into the request body.
        params.put(Constants.XSOLLA_AREA, mOrderInfo.getServerId());
        params.put(Constants.XSOLLA_GAME_NAME, mOrderInfo.getRoleName());
        params.put(Constants.XSOLLA_ROLE, mOrderInfo.getRoleId());
        params.put(Constants.XSOLLA_CUSTOM_MSG, mOrderInfo.getCustomMsg());
        params.put(Constants.XSOLLA_CP_UID, cpUid);
        LoginResult loginResult = Global.getInstance().getLoginResult();
        // The login check comes after the params are filled; with no login, progress is cleared, a
        // toast is shown and every dialog is closed without a request.
        if(loginResult ==null){
            closeProgress();
            CommonUtils.showToast(this.mContext,"Please login first!!!",Toast.LENGTH_SHORT);
            DialogStack.exitAllDialog(mContext);
            return;
        }
        params.put("accessToken",loginResult.getAccessToken());
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.PAY_XSOLLA.url(), params,
                new ResponseHandlerAdapter<XsollaResult>(XsollaResult.class) {
                    @Override
                    public void onFailure(int statusCode, String message) {
                        closeProgress();
                        // The status code and message are tracked together, for example "code:500
                        // msg:..." for a server error.
                        TrackEvent.T(mContext,"g_xsolla_geturl_failed","code:"+statusCode+" msg:"+message);
                        CommonUtils.showToast(mContext, message, Toast.LENGTH_SHORT);
                        DialogStack.exitAllDialog(mContext);
                    }

                    @Override
                    public void onSuccess(XsollaResult data, boolean healthLogTip) {
                        closeProgress();
                        // A null result and an empty URL are handled the same way, in the else
                        // branch.
                        if (data != null && !TextUtils.isEmpty(data.getXsollaUrl())) {
                            TrackEvent.T(mContext,"g_xsolla_geturl_succ",data.getXsollaUrl());
                            if (isJumpOutBrowser) {
                                openBrowser(mContext, data.getXsollaUrl());
                                // After an external browser is opened, the SDK dialogs close,
                                // since payment continues outside the app.
                                DialogStack.exitAllDialog(mContext);
                            } else {
                                // XsollaWebDialog is opened as an overlay with the URL under
                                // Constants.XSOLLA_URL.
                                DialogStack.startDialog(mContext, XsollaWebDialog.class, DialogStack.createParams().putNew("key_overlay", Boolean.TRUE).putNew(Constants.XSOLLA_URL, data.getXsollaUrl()), true);
                            }
                        } else {
                            TrackEvent.T(mContext,"g_xsolla_geturl_failed","xsollaUrl is null");
                            CommonUtils.showToast(mContext, "xsollaUrl is null", Toast.LENGTH_SHORT);
                            DialogStack.exitAllDialog(mContext);
                        }
                    }
                });
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        mOrderInfo = getDataParam("data");
        isJumpOutBrowser = getDataParam("isOut");
        cpUid = getDataParam("cpUid");
        // The request starts here, so params must hold "data", "isOut" and "cpUid" before initData
        // runs.
        initSDK();
    }

    public void openBrowser(Context context, String url) {
        // An ACTION_VIEW intent for the URL lets the system pick an app; if none can handle it,
        // the exception is only logged.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }


    /**
     * show 之后调用的方法
     */
    @Override
    public void showAfter() {
        super.showAfter();
    }
}
