/*
 * Decides how checkout for the current order (mOrderInfo) begins, then hands off to the next
 * layout. It shows no view of its own, because getContentViewId and getToolbarId both return 0.
 * showAfter either fetches the channel list straight away (when opened with from_out_web_page) or
 * first asks the server, through payTypePre, whether to switch to an outer web pay layout; a
 * failed pre-check, or a model of "0", falls back to startPayList. startPayList shows progress and
 * chooses the legacy or the new list request. Their callbacks pay directly when exactly one usable
 * channel remains, open a list layout when there are several, or report an error through
 * notifyResult, which also closes the progress indicator.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.LastPayTypeInfo;
import com.ralsatec.global.business.BusinessUtils;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.PayListNewResult;
import com.ralsatec.global.domain.PayListResult;
import com.ralsatec.global.domain.PayTypePreResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.reflect.GoogleUtil;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayChannelTree;
import com.ralsatec.global.third.pay.PayOrderHelper;
import com.ralsatec.global.ui.dialog.AgeConfirmDialog;
import com.ralsatec.global.ui.dialog.BindDialog;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.SPUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 支付
 */
public class PayIndexLayout extends BaseLayout {


    public PayIndexLayout(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }


    @Override
    protected void initView() {
        // Reports the pay-list window to DataAnalyzeUtils; the channel list itself is only
        // requested later, in showAfter.
        DataAnalyzeUtils.showPayListWindow(mContext, null, mOrderInfo);
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected void initViewAfter() {

    }

    @Override
    public void onDestroy() {
        // Dismisses any progress indicator that startPayList left showing before the base layout
        // tears down.
        closeProgress();
        super.onDestroy();
    }

    /**
     * 展示上级界面隐藏之后
     */
    @Override
    public void showAfter() {
        // Read from the params this layout was opened with, defaulting to false; when true the
        // payTypePre check is skipped and the channel list is requested at once.
        boolean fromOutWebPage = getDataParam("from_out_web_page", false);
        DataAnalyzeUtils.track(mContext, "g_p_list_layout_end");
        if (fromOutWebPage) {
            startPayList();
        } else {
            Logger.d("start get PayList Pre ...");
            getPayListPre();
        }
    }

    /**
     * 获取 payList的预判断，根据预判断结果执行接下来的方式
     */
    private void getPayListPre() {
        // Billing country from GoogleUtil, sent as userRegion; both list requests repeat the same
        // lookup for their own userRegion.
        String userRegion = GoogleUtil.getUserBillingCountryCode();

        Log.d("hgsdk", "getPayListPre userBillingCountryCode:" + userRegion);
        HttpApi.getInstance().payTypePre(mContext,
                mOrderInfo.getGoodsId(), userRegion, new ResponseHandlerAdapter<PayTypePreResult>(PayTypePreResult.class) {
                    @Override
                    public void onFailure(int responseCode, String errMsg) {
                        // A failed pre-check does not stop payment: it falls back to the in-app
                        // channel list.
                        Log.d("hgsdk", "getPayListPre fail code:" + responseCode + ";err:" + errMsg);
                        startPayList();
                    }

                    @Override
                    public void onSuccess(PayTypePreResult payTypePreResult, boolean secssion) {
                        Log.d("hgsdk", "on success ...result:" + payTypePreResult.toString());
                        // Only a model of exactly "0" keeps the in-app list; any other value, null
                        // included, opens the outer web pay layout with the whole pre-check
                        // result.
                        if (TextUtils.equals(payTypePreResult.model, "0")) {
                            startPayList();
                        } else {
                            showWebPayOuterLayout(payTypePreResult);
                        }
                    }
                });
    }

    /**
     * 原始 支付列表
     */
    @Deprecated
    private void getPayList() {

        // Legacy request, used when BusinessUtils reports business mode. It posts propId,
        // accessToken, apiVersion v2, userRegion and, for fix-order accounts, refundFixOrderId to
        // PAY_TYPE_LIST, then applies the same one-or-many channel decision as getPayListNew.
        // Unlike getPayListNew, it always takes the token from the global login result.
        DataAnalyzeUtils.getPayList(mContext, null, mOrderInfo);
        //请求支持的支付方式
        String userRegion = GoogleUtil.getUserBillingCountryCode();
        HashMap<String, Object> map = new HashMap<>();
        map.put("propId", mOrderInfo.getGoodsId());
        map.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
        map.put("apiVersion", "v2");
        map.put("userRegion", userRegion);
        if (Global.getInstance().getLoginResult().isFixOrderAccount()) {
            map.put("refundFixOrderId", Global.getInstance().getRefundFixOrderId());
        }
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.PAY_TYPE_LIST.url(),
                map, new ResponseHandlerAdapter<PayListResult>(PayListResult.class) {

                    @Override
                    public void onFailure(int responseCode, String errMsg) {
                        DataAnalyzeUtils.returnPayList(mContext, null,
                                mOrderInfo, "", "0", errMsg);
                        // Response code 20001 opens the age confirmation dialog instead of
                        // reporting an error; confirming there runs startPayList again, and
                        // cancelling reports -1.
                        if (responseCode == 20001) {
                            startAgeConfirmDialog(responseCode, errMsg);
                            return;
                        }
                        // Other failures report -2 with the server code as payCode, so
                        // notifyResult toasts errMsg unless that code is 20002.
                        notifyResult(-2, errMsg, responseCode);
                    }

                    @Override
                    public void onSuccess(PayListResult result, boolean secssion) {
                        DataAnalyzeUtils.returnPayList(mContext, null,
                                mOrderInfo, result.toString(), "1", "success");
                        // A transport success can still carry a non-zero business code; it is
                        // reported as -2 with payCode -1, so its message is always toasted.
                        if (result.getCode() != 0) {
                            notifyResult(-2, result.getMsg());
                            return;
                        }
                        // 储存 帮助信息 以及显示方式
                        PayCancelTipDialog.helpInfo = result.mHelpInfo;
                        PayCancelTipDialog.helpType = result.mHelpType;

                        PayChannel[] payChannels = result.mPayChannels;
                        if (payChannels == null || payChannels.length == 0) {
                            notifyResult(-2, ErrorCode.PAY_NO_PAYMENT.getCodeAndMessage());
                            return;
                        }
                        // genList turns the raw array into the list that is actually used, and its
                        // entries may be PayChannelTree nodes with children. A null or empty
                        // result is reported as PAY_VALID_PAYMENT, which is distinct from
                        // PAY_NO_PAYMENT for an empty server array.
                        List<PayChannel> payChannelTrees = PayChannelTree.genList(payChannels, mContext);
                        if (payChannelTrees == null || payChannelTrees.size() == 0) {
                            notifyResult(-2, ErrorCode.PAY_VALID_PAYMENT.getCodeAndMessage());
                        } else if (payChannelTrees.size() == 1) {

                            // With exactly one entry, a plain channel is paid at once and a tree
                            // with one child pays that child. A tree with, for example, three
                            // children still opens PayListLayout with this one-entry list so the
                            // user can pick among them. A tree with no children is reported as an
                            // error.
                            PayChannel payChannel = payChannelTrees.get(0);
                            if (payChannel instanceof PayChannelTree) {
                                PayChannelTree payChannelTree = (PayChannelTree) payChannel;
                                if (payChannelTree.getChildren() == null || payChannelTree.getChildren().isEmpty()) {
                                    notifyResult(-2, ErrorCode.PAY_VALID_PAYMENT.getCodeAndMessage());
                                } else if (payChannelTree.getChildren().size() == 1) {
                                    payDirect(payChannelTree.getChildren().get(0));
                                } else {
                                    showPayList(payChannelTrees);
                                }
                            } else {

                                payDirect(payChannel);
                            }
                        } else {
                            // With several entries, a guest login whose payBind is 1 is shown
                            // BindDialog when the no-longer-notice config is null or "0"; the list
                            // layout opens in every case.
                            if (Global.getInstance().getLoginResult() != null
                                    && Global.getInstance().getLoginResult().getPayBind() == 1) {
                                //游客账号提示绑定
                                String noticeNoMore = ConfigUtil.readConfigFromSharedPreferences(mContext, Constants.SDK_TOURIST_NO_LONGER_NOTICE);
                                if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt() &&
                                        (noticeNoMore == null || noticeNoMore.equals("0"))) {
                                    DialogStack.startDialog(mContext, BindDialog.class, DialogStack.createParams()
                                            .putNew("key_overlay", true)
                                            .putNew("key_not_show", 1)
                                            .putNew("type", "pay_layout"));
                                }
                            }
                            showPayList(payChannelTrees);
                        }
                    }
                });

    }

    /**
     * 新的获取渠道列表接口
     * <p>
     * 再此处进行 渠道列表的展示
     */
    private void getPayListNew() {

        // Newer request against PAY_TYPE_LIST_NEW. Unlike getPayList, it accepts an accessToken
        // passed in the layout params and adds the cached last payment region and type. A response
        // carrying a web pay URL can end in PayListWebLayout instead of PayListLayout.
        DataAnalyzeUtils.getPayList(mContext, null, mOrderInfo);
        HashMap<String, Object> map = new HashMap<>();
        map.put("propId", mOrderInfo.getGoodsId());
        //未传入 accessToken 时使用登录结果中的 accessToken
        String accessToken = (String) getDataParam("accessToken");
        if (TextUtils.isEmpty(accessToken)) {
            // If there is no login result either, the empty or null token from the params is sent
            // unchanged.
            accessToken = Global.getInstance().getLoginResult() != null ?
                    Global.getInstance().getLoginResult().getAccessToken() : accessToken;
        }
        String userBillingCountryCode = GoogleUtil.getUserBillingCountryCode();
        map.put("accessToken", accessToken);
        map.put("userRegion", userBillingCountryCode);
        map.put("apiVersion", "v2");
        // getLoginResult() is checked for null here as in the token lookup just above.
        if (Global.getInstance().getLoginResult() != null
                && Global.getInstance().getLoginResult().isFixOrderAccount()) {
            map.put("refundFixOrderId", Global.getInstance().getRefundFixOrderId());
        }
        // 本地有 上一次支付缓存的话，添加到 请求列表当中
        LastPayTypeInfo lastPayInfo = SPUtil.getLastPayTypeInfo(mContext);
        // When nothing is cached, both last-order keys are left out of the request rather than
        // sent empty.
        if (lastPayInfo != null) {
            map.put("lastOrderRegion", lastPayInfo.getPayRegion());
            map.put("lastOrderPayType", lastPayInfo.getPayType());
        }
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.PAY_TYPE_LIST_NEW.url(),
                map, new ResponseHandlerAdapter<PayListNewResult>(PayListNewResult.class) {

                    @Override
                    public void onFailure(int responseCode, String errMsg) {
                        DataAnalyzeUtils.returnPayList(mContext, null,
                                mOrderInfo, "", "0", errMsg);
                        // Failure handling matches the legacy request: 20001 leads to age
                        // confirmation, and anything else is reported as -2.
                        if (responseCode == 20001) {
                            startAgeConfirmDialog(responseCode, errMsg);
                            return;
                        }
                        notifyResult(-2, errMsg, responseCode);

                    }

                    @Override
                    public void onSuccess(PayListNewResult result, boolean secssion) {
                        DataAnalyzeUtils.returnPayList(mContext, null,
                                mOrderInfo, result.toString(), "1", "success");
                        if (result.getCode() != 0) {
                            notifyResult(-2, result.getMsg());
                            return;
                        }
                        // 储存 帮助信息 以及显示方式
                        PayCancelTipDialog.helpInfo = result.mHelpInfo;
                        PayCancelTipDialog.helpType = result.mHelpType;

                        List<PayChannel> payChannels = result.mPayChannelList;
                        if (payChannels == null || payChannels.size() == 0) {
                            notifyResult(-2, ErrorCode.PAY_NO_PAYMENT.getCodeAndMessage());
                            return;
                        }
                        List<PayChannel> resultList;
                        // A non-empty mWebPayUrl switches to web mode: entries come from
                        // result.genSupportPayList instead of PayChannelTree.genList, and the
                        // multi-entry case later hands the whole result to showWebPayList.
                        boolean webBasePay = !TextUtils.isEmpty(result.mWebPayUrl);
                        if (webBasePay) {
                            resultList = result.genSupportPayList(mContext);
                        } else {
                            resultList = PayChannelTree.genList(payChannels, mContext);
                        }
                        if (resultList == null || resultList.size() == 0) {
                            notifyResult(-2, ErrorCode.PAY_VALID_PAYMENT.getCodeAndMessage());
                        } else if (resultList.size() == 1) {

                            // The single-entry case is handled as in getPayList, even in web mode,
                            // so it pays directly or opens PayListLayout, never PayListWebLayout.
                            PayChannel payChannel = resultList.get(0);

                            if (payChannel instanceof PayChannelTree) {
                                PayChannelTree payChannelTree = (PayChannelTree) payChannel;
                                if (payChannelTree.getChildren() == null || payChannelTree.getChildren().isEmpty()) {
                                    notifyResult(-2, ErrorCode.PAY_VALID_PAYMENT.getCodeAndMessage());
                                } else if (payChannelTree.getChildren().size() == 1) {
                                    payDirect(payChannelTree.getChildren().get(0));
                                } else {
                                    showPayList(resultList);
                                }
                            } else {
                                payDirect(payChannel);
                            }
                        } else {
                            if (Global.getInstance().getLoginResult() != null
                                    && Global.getInstance().getLoginResult().getPayBind() == 1) {
                                //游客账号提示绑定
                                String noticeNoMore = ConfigUtil.readConfigFromSharedPreferences(mContext, Constants.SDK_TOURIST_NO_LONGER_NOTICE);
                                if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt() &&
                                        (noticeNoMore == null || noticeNoMore.equals("0"))) {
                                    DialogStack.startDialog(mContext, BindDialog.class, DialogStack.createParams()
                                            .putNew("key_overlay", true)
                                            .putNew("key_not_show", 1)
                                            .putNew("type", "pay_layout"));
                                }
                            }
                            // In web mode, resultList only decides how many entries there are;
                            // PayListWebLayout receives the full PayListNewResult.
                            if (!webBasePay) {
                                showPayList(resultList);
                            } else {
                                showWebPayList(result);
                            }
                        }
                    }
                });

    }

    /**
     * 开始 拉取 支付方式
     */
    private void startPayList() {
        // Progress is closed later by notifyResult, startAgeConfirmDialog or onDestroy. Business
        // mode takes the legacy getPayList; otherwise getPayListNew is used.
        showProgress();
        if (BusinessUtils.getInstance().isBusiness()) {
            getPayList();
        } else {
            getPayListNew();
        }
    }

    /**
     * 直接开始拉起支付
     *
     * @param payChannel 直接需要支持的 渠道
     */
    private void payDirect(final PayChannel payChannel) {

        // Only a -2 result is forwarded to notifyResult; for any other code from tryOrder, this
        // layout reports nothing.
        PayOrderHelper.tryOrder(mContext, payChannel, mOrderInfo, new PayOrderHelper.OnOrderListener() {
            @Override
            public void onResult(int code, String message, int errorCode) {
                if (code == -2) {
                    notifyResult(code, message, errorCode);
                }
            }
        });
    }


    /**
     * 展示 支付方式选择页面
     *
     * @param channels channels
     */
    private void showPayList(List<PayChannel> channels) {
        // The list goes under the key channels, the same key PayListLayout.initData reads back.
        startLayout(PayListLayout.class, createParams()
                .putNew("channels", channels), true);
    }

    /**
     * 显示外嵌的支付列表页面
     *
     * @param result 支付列表
     */
    private void showWebPayList(PayListNewResult result) {

        // PayListWebLayout receives the whole response under payList, including its web pay URL.
        startLayout(PayListWebLayout.class, createParams()
                .putNew("payList", result), true);
    }

    /**
     * 展示支付方式，通过获取到的外嵌支付页面 URI。
     *
     * @param payTypePreResult payTypePreResult
     */
    private void showWebPayOuterLayout(final PayTypePreResult payTypePreResult) {
        // Started through runOnMainThread because it is reached from the payTypePre response
        // callback; the other startLayout calls in this class are not wrapped this way.
        CommonUtils.runOnMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                startLayout(PayOuterWebLayout.class, createParams()
                        .putNew("pay_type_pre_result", payTypePreResult), true);
            }
        });

    }

    /**
     * 通知支付结果
     *
     * @param code    code
     * @param message message
     * @param payCode payCode
     */
    private void notifyResult(int code, String message, int payCode) {
        // Hides progress before reporting. A -2 result is toasted unless payCode is 20001 or
        // 20002, and the toast sits in try/catch so a failure to show it never blocks
        // notifyPayResult.
        closeProgress();
        if (code == -2 && payCode != 20001
                && payCode != 20002) {
            try {
                showToast(message);
            } catch (Throwable ignored) {
            }
        }
        notifyPayResult(code, message, payCode);
    }

    /**
     * notifyResult
     *
     * @param code    code
     * @param message message
     */
    private void notifyResult(int code, String message) {
        // payCode -1 matches neither 20001 nor 20002, so a -2 result from this overload is always
        // toasted.
        notifyResult(code, message, -1);
    }

    /**
     * 年龄检测界面
     *
     * @param responseCode responseCode
     * @param errMsg       errMsg
     */
    private void startAgeConfirmDialog(int responseCode, String errMsg) {
        // Progress is closed while the dialog waits for the user. Confirming calls startPayList,
        // which shows progress again and repeats the whole list request; cancelling reports -1
        // with the message age cancel.
        closeProgress();
        DialogStack.startDialog(mContext, AgeConfirmDialog.class, DialogStack.createParams()
                        .putNew("key_overlay", true)
                        .putNew("k_listener", new AgeConfirmDialog.OnAgeConfirmListener() {
                            @Override
                            public void onAgeCancel() {
                                notifyResult(-1, "age cancel");
                            }

                            @Override
                            public void onAgeConfirm(int year, int month, int day) {
                                startPayList();
                            }
                        })
        );
    }
}
