/*
 * Maps each payment type to the server endpoint, the response class and the request parameters
 * used to create a charge order, and also decides whether a payment channel is shown and which
 * icon it uses. getChargeAction, getChargeResultClass and getRequestParams each check the exact
 * PayType first and then fall back to its parent type, so MY_CARD subtypes share the MY_CARD
 * endpoint and MyCardResult. getRequestParams reads the access token from the global login result,
 * so a user must be logged in before an order request is built. isValid and getPayTypeIcon only
 * look at the channel and the type.
 */
package com.ralsatec.global.third.pay;

import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.MyCardResult;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.reflect.GoogleUtil;

import java.util.HashMap;

public class PayTypeHelper {
    /**
     * Switching on a null payType throws NullPointerException. Types listed here match exactly;
     * any other type falls through to the parent lookup below.
     */
    public static URLConstants.URL getChargeAction(PayType payType) {
        switch (payType) {
            case GOOGLE_PLAY:
                return URLConstants.URL.PAY_ORDER;
            case HMS:
                return URLConstants.URL.PAY_ORDER_HMS;
            case VIVO:
                return URLConstants.URL.PAY_ORDER_VIVO;
            case OPPO:
                return URLConstants.URL.PAY_ORDER_OPPO;
            case ONE_STORE:
                return URLConstants.URL.PAY_ORDER_ONE_STORE;
            case BAZAAR:
                return URLConstants.URL.PAY_ORDER_BAZAAR;
            case MTS_PAY:
                return URLConstants.URL.PAY_ORDER_MTS;
            case RUSTORE_PAY:
                return URLConstants.URL.PAY_ORDER_RUSTORE;
            case MORE:
            case WEB_PAY:
                return URLConstants.URL.PAY_MORE;
            case SAMSUNG_PAY:
                return URLConstants.URL.PAY_ORDER_SAMSUNG;
            case APTOIDE_PAY:
                return URLConstants.URL.PAY_ORDER_APTOIDE;
            case TAPTAP_PAY:
                return URLConstants.URL.PAY_ORDER_TAPTAP;
        }

        // A type without a parent is matched on itself, so MY_CARD and every MY_CARD subtype both
        // resolve to PAY_ORDER_MYCARD. Any type matched by neither switch gets null, so callers
        // must handle a missing endpoint.
        PayType parentType = payType.getParent() == null ? payType : payType.getParent();
        switch (parentType) {
            case MY_CARD:
                return URLConstants.URL.PAY_ORDER_MYCARD;
        }
        return null;
    }

    /**
     * Must stay in step with getChargeAction: each type given an order endpoint there returns
     * OrderResult here. Unlike that method, an unmatched type gets the base Result class rather
     * than null.
     */
    public static Class<? extends Result> getChargeResultClass(PayType payType) {
        switch (payType) {
            case GOOGLE_PLAY:
            case HMS:
            case VIVO:
            case OPPO:
            case ONE_STORE:
            case BAZAAR:
            case MTS_PAY:
            case RUSTORE_PAY:
            case MORE:
            case WEB_PAY:
            case SAMSUNG_PAY:
            case APTOIDE_PAY:
            case TAPTAP_PAY:
                return OrderResult.class;

        }

        PayType parentType = payType.getParent() == null ? payType : payType.getParent();
        switch (parentType) {
            case MY_CARD:
                return MyCardResult.class;
        }
        return Result.class;
    }

    /**
     * Known currency codes are replaced by a display name or symbol, and any other code is
     * returned unchanged, e.g. "EUR" stays "EUR". A null currency throws NullPointerException,
     * because equals is called on it.
     */
    public static String getCurrencyName(String currency) {

        if (currency.equals("KRW")) {
            currency = "원";
        } else if (currency.equals("TWD")) {
            currency = "臺幣";
        } else if (currency.equals("THB")) {
            currency = "บาท";
        } else if (currency.equals("HKD")) {
            currency = "港幣";
        } else if (currency.equals("USD")) {
            currency = "$";
        }
        return currency;
    }

    public static HashMap<String, Object> getRequestParams(PayChannel payChannel, OrderInfo orderInfo) {
        PayType payType = payChannel.getType();

        HashMap<String, Object> params = new HashMap<>();

        // Dereferences the global login result, so this throws if no login has completed.
        params.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
        params.put("customMsg", orderInfo.getCustomMsg());
        params.put("cpOrder", orderInfo.getCpOrder());
        params.put("roleId", orderInfo.getRoleId());
        params.put("serverId", orderInfo.getServerId());
        params.put("roleName", orderInfo.getRoleName());
        params.put("serverName", orderInfo.getServerName());
        params.put("goodsId", orderInfo.getGoodsId());
        params.put("callbackUrl", orderInfo.getCallbackUrl());
        params.put("userRegion", GoogleUtil.getUserBillingCountryCode());

        // The refund order id is only sent for accounts flagged as fix-order accounts; for other
        // accounts the key is absent.
        if (Global.getInstance().getLoginResult().isFixOrderAccount()) {
            params.put("refundFixOrderId", Global.getInstance().getRefundFixOrderId());
        }

        // WEB_PAY takes its payId from the channel and adds paySubType only when it is non-empty.
        // MORE always sends the fixed id.
        switch (payType) {
            case MORE:
                params.put("payId", "18");
                break;
            case WEB_PAY:
                params.put("payId", payChannel.payId);
                String payType2 = payChannel.paySubType;
                if (!TextUtils.isEmpty(payType2)) {
                    params.put("paySubType", payType2);
                }
                break;
        }

        // Only true subtypes get "type"; MY_CARD itself has no parent, so it sends no "type"
        // entry.
        PayType parentType = payType.getParent();
        if (parentType != null) {
            switch (parentType) {
                case MY_CARD:
                    params.put("type", payType.getType());
                    break;
            }
        }

        return params;
    }

    /**
     * Scene 1 shows a usable channel only if showOnWifi is set; in every other scene a usable
     * channel is always valid. A channel is usable if it is a web pay channel or has a valid type.
     * Example: scene 1, webPayType true, showOnWifi false returns false and logs nothing.
     * payChannel must not be null.
     */
    public static boolean isValid(int scene, PayChannel payChannel) {
        PayType payType = payChannel.getType();
        if (scene == 1) {
            if ((payChannel.webPayType || (payType != null && payType.isValid()))) {
                return payChannel.showOnWifi;
            }
        } else {
            if ((payChannel.webPayType || (payType != null && payType.isValid()))) {
                return true;
            }
        }


        // Reached only for unusable channels; the log shows whether the type was missing or marked
        // invalid.
        if (payType == null) {
            Log.i("hgsdk", "payType==null");
        } else if (!payType.isValid()) {
            Log.i("hgsdk", "payType.isValid()==false");
        }
        return false;
    }

    /**
     * 充值方式icon
     */
    public static int getPayTypeIcon(PayType payType) {
        // 0 means no icon and is returned for a null or invalid type.
        int icon = 0;
        if (payType == null) {
            return icon;
        }
        if (payType.isValid()) {
            switch (payType) {
                case MORE:
                    icon = R.drawable.hg_sdk_icon_pay_more;
                    break;
                case WEB_PAY:
                    icon = R.drawable.hg_sdk_icon_pay_more;
                    break;
                case VIVO:
                    icon = R.drawable.hg_sdk_icon_pay_vivo;
                    break;
                case OPPO:
                    icon = R.drawable.hg_sdk_icon_pay_oppo;
                    break;
                case GOOGLE_PLAY:
                    icon = R.drawable.hg_sdk_icon_pay_google;
                    break;
                case MY_CARD:
                    icon = R.drawable.hg_sdk_icon_pay_mycard;
                    break;
                case HMS:
                    icon = R.drawable.hg_sdk_icon_pay_hms;
                    break;
                case ONE_STORE:
                    icon = R.drawable.hg_sdk_icon_pay_onestore;
                    break;
                case BAZAAR:
                    icon = R.drawable.hg_sdk_icon_pay_bazaar;
                    break;
                case MTS_PAY:
                    icon = R.drawable.hg_sdk_icon_pay_mts;
                    break;
                case RUSTORE_PAY:
                    icon = R.drawable.hg_sdk_icon_pay_rustore;
                    break;

                case TAPTAP_PAY:
                    icon = R.drawable.hg_sdk_icon_pay_taptap;
                    break;
                // Types without their own drawable, such as SAMSUNG_PAY, APTOIDE_PAY and MY_CARD
                // subtypes, use the generic "more" icon.
                default:
                    icon = R.drawable.hg_sdk_icon_pay_more;
                    break;
            }
        }
        return icon;
    }
}
