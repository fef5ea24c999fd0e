/*
 * Runs two asynchronous server calls through HttpHelper: one creates a payment order from a
 * GameOrderInfo and product id, and one confirms a purchase token. Each JsonCallback sorts the
 * parsed response into a success or a failure. The private handle methods then fan the outcome out
 * to every callback returned by BaseModel's getCallBacks. Presenters see results only through
 * GooglePayCallBack methods, never as return values.
 */
package com.pelnemex.sdk.model;

import com.misaza.time.wallet.basiclib.http.HttpHelper;
import com.misaza.time.wallet.heromvp.model.BaseModel;
import com.pelnemex.sdk.contract.GooglePayContract;
import com.pelnemex.sdk.data.TimeOrderData;
import com.pelnemex.sdk.http.JsonCallback;
import com.pelnemex.sdk.http.bean.GameOrderInfo;
import com.pelnemex.sdk.http.request.GoogleCreatePayOrderRequest;
import com.pelnemex.sdk.http.request.GooglePayOrderConfirmRequest;
import com.pelnemex.sdk.http.response.ConfirmGooglePayOrderResponse;
import com.pelnemex.sdk.http.response.GetGooglePayTimeOrderResponse;
import com.pelnemex.sdk.util.Logger;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

public class GooglePayModel extends BaseModel<GooglePayContract.GooglePayPresenter2.GooglePayCallBack> implements GooglePayContract.GooglePayPresenter2 {

    @Override
    public void getGooglePayOrderInfo(GameOrderInfo info, String productId, String extra1, String extra2, String extra3, String extra4,String consumptionCode) {
        HttpHelper.getInstance().newCall(new GoogleCreatePayOrderRequest(info, productId,extra1,extra2,extra3,extra4,consumptionCode)).enqueue(new JsonCallback<GetGooglePayTimeOrderResponse>(GetGooglePayTimeOrderResponse.class) {
            @Override
            public void onSuccess(GetGooglePayTimeOrderResponse o, Response response, Call call) {
                // Only code 200 counts as success. Any other code passes the server's own code and
                // message through, while a null parsed body becomes code -100 with a fixed
                // network-error message.
                if (o!=null) {
                    if (o.getCode()==200) {
                        Logger.log("aaa","getGooglePayOrderInfo success=== ");
                        handleGetGooglePayOrderInfoSuccess(o);
                    } else {
                        Logger.log("aaa","getGooglePayOrderInfo err0r=== "+o.getMsg());
                        handleGetGoogleOrderInfoFailed(o.getCode(),o.getMsg());
                    }
                } else {
                    Logger.log("aaa","getGooglePayOrderInfo err0r=== ");
                    handleGetGoogleOrderInfoFailed(-100,"网络错误!");
                }

            }

            @Override
            public void onFailure(Exception e, Call call) {
                // Transport and parsing failures also report -100, carrying the exception message,
                // which can be null. Callbacks therefore cannot tell this case from a null body by
                // code alone.
                Logger.log("aaa","getGooglePayOrderInfo err0r111=== "+e.getMessage());
                handleGetGoogleOrderInfoFailed(-100,e.getMessage());
            }
        });
    }

    @Override
    public void confirmGooglePayOrder(String purchaseToken, String productId, String developerPayload, String packageName,String extra1,String extra2) {
        // Building the request can throw JSONException. When that happens the stack trace is
        // printed, no request is sent, and no callback of either kind fires.
        try {
            HttpHelper.getInstance().newCall(new GooglePayOrderConfirmRequest(purchaseToken,productId,developerPayload,packageName,extra1,extra2,"2")).enqueue(new JsonCallback<ConfirmGooglePayOrderResponse>(ConfirmGooglePayOrderResponse.class) {
                @Override
                public void onSuccess(ConfirmGooglePayOrderResponse o, Response response, Call call) {
                    // Mirrors the order call: 200 means success, other codes go through unchanged,
                    // and a null body maps to -100.
                    if (o!=null) {
                        if (o.getCode()==200) {
                            handleConfirmGooglePayOrderInfoSuccess(o);
                        } else {
                            handleConfirmGooglePayOrderInfoFailed(o.getCode(),o.getMsg());
                        }
                    } else {
                        handleConfirmGooglePayOrderInfoFailed(-100,"网络错误!");
                    }

                }

                @Override
                public void onFailure(Exception e, Call call) {
                    handleConfirmGooglePayOrderInfoFailed(-100,e.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the order call's success path; it extracts only the order id from the response
     * data.
     */
    private void handleGetGooglePayOrderInfoSuccess(GetGooglePayTimeOrderResponse o) {
        TimeOrderData order = o.getData();
        // A 200 response without data ends here, so neither the success nor the failure callbacks
        // are notified.
        if (order == null) { return; }
        final String orderId = order.getTimeOrderId();
        for ( GooglePayContract.GooglePayPresenter2.GooglePayCallBack callBack : getCallBacks()) {
            callBack.getGooglePayOrderSuccess(orderId);
        }
    }

    /**
     * Used by all three failure branches of getGooglePayOrderInfo; each registered callback gets
     * the same code and message.
     */
    private void handleGetGoogleOrderInfoFailed(int code,String msg) {
        for ( GooglePayContract.GooglePayPresenter2.GooglePayCallBack callBack : getCallBacks()) {
            callBack.getGooglePayOrderFail(code,msg);
        }
    }

    private void handleConfirmGooglePayOrderInfoSuccess(ConfirmGooglePayOrderResponse o) {

        // As with order creation, a 200 response without data notifies no callback at all.
        if (o.getData() == null) { return; }
        // The integer result is forwarded unread, and its meaning is left to the callbacks.
        int result = o.getData().getResult();

        for ( GooglePayContract.GooglePayPresenter2.GooglePayCallBack callBack : getCallBacks()) {
            callBack.getGoogleConfirmOrderSuccess(result);
        }

    }

    private void handleConfirmGooglePayOrderInfoFailed(int code,String msg) {
        for ( GooglePayContract.GooglePayPresenter2.GooglePayCallBack callBack : getCallBacks()) {
            callBack.getGoogleConfirmOrderFail(code,msg);
        }
    }
}
