package com.pelnemex.sdk.contract;

import com.pelnemex.sdk.http.bean.GameOrderInfo;

/**
 * Google Play payment contract: the model that talks to the server and the callbacks it reports to.
 */
public interface GooglePayContract {

    interface GooglePayPresenter2 {

        void getGooglePayOrderInfo(GameOrderInfo info, String productId, String extra1, String extra2,
                                   String extra3, String extra4, String consumptionCode);

        void confirmGooglePayOrder(String purchaseToken, String productId, String developerPayload,
                                   String packageName, String extra1, String extra2);

        interface GooglePayCallBack {
            void getGooglePayOrderSuccess(String orderContent);

            void getGooglePayOrderFail(int errorCode, String msg);

            /**
             * @param result 1 when the server credited the order
             */
            void getGoogleConfirmOrderSuccess(int result);

            void getGoogleConfirmOrderFail(int errorCode, String msg);
        }
    }

    interface GooglePay {
        /**
         * A payment view: hears every result of the pay model.
         */
        interface GooglePayP2View extends GooglePayPresenter2.GooglePayCallBack {
        }
    }
}
