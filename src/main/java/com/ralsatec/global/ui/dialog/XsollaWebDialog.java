/*
 * Shows a payment web page inside a dialog and turns its outcomes into calls on a pay listener.
 * initData reads the page URL, the listener and the order from the parameter map. Result URLs
 * arrive through callUrlSuccess or through a custom-scheme URL whose authority is "ultraResult",
 * and callPayBack reads their "status" query value. If the user closes or backs out at the first
 * web page, the order status is checked with the server instead. A failed check opens a tip dialog
 * where the user either continues paying or exits with a failure report. onDestroy reports a
 * cancel only when no other result has settled the payment.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.third.interfaces.OnPayExitListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.ExternalAppUtils;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class XsollaWebDialog extends BaseWebDialog {
    private OnPayListener mOnPayListener;
    private OrderResult orderResult;
    private boolean mPayFinished;

    public XsollaWebDialog(Activity context) {
        super(context);
    }

    @Override
    public void initData(Map<String, Object> paramMap) {
        super.initData(paramMap);
        // The keys must match what the caller put into the parameter map, and a value of the wrong
        // type makes these casts throw.
        url = (String) getDataParam("xsollaUrl");
        mOnPayListener = (OnPayListener) getDataParam("pay_listener");
        orderResult = (OrderResult) getDataParam("order_result");
        Logger.d("xsolla:" + url);
    }

    @Override
    protected void callUrlSuccess(String url) {
        CommonUtils.runOnMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                try {
                    // If the URL cannot be parsed, the exception is logged and the listener is not
                    // called, so the dialog stays open.
                    Uri uri = Uri.parse(url);
                    callPayBack(uri);
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });
    }

    private void callPayBack(final Uri uri) {
        CommonUtils.runOnMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                try {
                    if (mOnPayListener != null) {
                        String status = uri.getQueryParameter("status");
                        // The two spellings are matched differently: status=Completed succeeds
                        // through equalsIgnoreCase, while status=DONE fails because "done" is
                        // compared exactly. A missing status gives null and is reported as a
                        // failure with a null message.
                        if ("COMPLETED".equalsIgnoreCase(status) || "done".equals(status)) {
                            mOnPayListener.onPaySucceed(null, null);
                        } else {
                            Logger.d("xsolla exit failed.");
                            mOnPayListener.onPayFailed(null, status);
                        }
                    }
                    // This flag is set even when there is no listener, so onDestroy will not
                    // report a cancel after a result has been handled.
                    mPayFinished = true;
                    DialogStack.onBack(mContext);
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });
    }

    @Override
    protected void callBackPressed() {
        // Back first walks the web page history, and only on the first page does it verify the
        // order before leaving.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            checkOrderStatus();
        }
    }

    private void goCancelDialog(final Activity mContext, final String msg) {
        // The inherited force-showing flag stays set while the tip dialog is up, and it is cleared
        // only if the user chooses to continue paying.
        mIsForceShowing.set(true);
        DialogStack.startDialog(mContext, PayCancelTipDialog.class,
                DialogStack.createParams()
                        .putNew("key_overlay", true)
                        .putNew("call_source_from_dialog", true)
                        .putNew("onPayExitListener", new OnPayExitListener() {
                            @Override
                            public void onPayContinue() {
                                mIsForceShowing.set(false);
                            }

                            @Override
                            public void onPayExit() {
                                if (mOnPayListener != null) {
                                    // On exit, the message from the failed status check is passed
                                    // on as the failure reason before this dialog is closed.
                                    mOnPayListener.onPayFailed(null, msg);
                                }
                                DialogStack.onBack(mContext);
                            }
                        }));
    }

    private void checkOrderStatus() {
        // Progress is shown for the duration of the server check, and both callbacks close it
        // before acting.
        showProgress();
        CommonUtils.checkOrderStatus(mContext, orderResult, new IStatusListener() {
            @Override
            public void onFailed(String msg) {
                closeProgress();
                goCancelDialog(mContext, msg);
            }

            @Override
            public void onSuccess() {
                closeProgress();
                if (mOnPayListener != null) {
                    mOnPayListener.onPaySucceed(null, null);
                }
                DialogStack.onBack(mContext);
            }
        });
    }

    @Override
    protected void callOrderNumber(String data) {
        if (orderResult != null) {
            // The same order object is later handed to checkOrderStatus, so the order number taken
            // from the page data is what the server check sees.
            orderResult.setHgOrderNum(ExternalAppUtils.getOrderNum(data));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With an order present, closing goes through checkOrderStatus, which reports success or
        // failure itself. So a cancel is reported only when no order was supplied and no result
        // was delivered.
        if (mOnPayListener != null && !mPayFinished && orderResult == null) {
            mOnPayListener.onPayCancel(null);
        }
    }

    @Override
    protected void callCustomizeMethod(String url) {
        try {
            Uri uri = Uri.parse(url);
            // A custom URL with authority "ultraResult" is treated as the payment result, and any
            // other custom URL is passed to launchOsp together with the listener.
            if ("ultraResult".equals(uri.getAuthority())) {
                callPayBack(uri);
            } else {
                ExternalAppUtils.launchOsp(mContext, uri, mOnPayListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void callOnClick(View v) {
        // The close icon and the text back button always check the order status, while the back
        // arrow first tries the web history, as hardware back does.
        if (v == img_close || v == text_back) {
            //cancel
            checkOrderStatus();
        } else if (v == back) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                checkOrderStatus();
            }
        }
    }
}
