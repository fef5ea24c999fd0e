/*
 * Confirms a Google Play purchase with the server from a background service and retries after each
 * failure. Each start intent supplies the order details, which are kept in fields and passed to
 * GooglePayModel.confirmGooglePayOrder, and the model answers through the view callbacks
 * registered in onCreate. A failure posts a delayed message to a handler on its own thread, and
 * that handler resends the stored details. Success clears the model and the shared handler,
 * reports currency and price to the game callback held by SDKTool, and stops the service.
 */
package com.pelnemex.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.pelnemex.sdk.contract.GooglePayContract;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.model.GooglePayModel;

public class GooglePayService extends Service implements GooglePayContract.GooglePay.GooglePayP2View {

    GooglePayModel payModel;
    /**
     * These hold the details of the most recent start intent; a later intent overwrites them, so
     * any pending retry resends the newer order.
     */
    String timeOrderId,originalJson,signature,gameName,roleId,roleName,price,priceCurrencyCode;

    private static final long CONFIRM_RETRY_DELAY_MS = 5000L;

    /**
     * Static, so it is shared by all instances: each onCreate replaces it, and setting it to null
     * ends the retry loop.
     */
    private static ConfirmHandler confirmHandler;
    private Looper looper;

    @Override
    public void onCreate() {
        super.onCreate();
        payModel = new GooglePayModel();
        payModel.addCallBack(this);
        // Retries run on this background looper, so the delayed confirmation calls stay off the
        // main thread.
        final HandlerThread handlerThread = new HandlerThread("Google Confirm Thread");
        handlerThread.start();
        looper = handlerThread.getLooper();
        confirmHandler = new ConfirmHandler(looper);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no order, so nothing is confirmed.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        timeOrderId = intent.getStringExtra("timeOrderId");
        originalJson = intent.getStringExtra("originalJson");
        signature = intent.getStringExtra("signature");
        gameName = intent.getStringExtra("gameName");
        roleId = intent.getStringExtra("roleId");
        roleName = intent.getStringExtra("roleName");
        price = intent.getStringExtra("price");
        priceCurrencyCode = intent.getStringExtra("priceCurrencyCode");

        payModel.confirmGooglePayOrder(timeOrderId, originalJson, signature, gameName, roleId, roleName);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void getGooglePayOrderSuccess(String orderContent) {

    }

    @Override
    public void getGooglePayOrderFail(int errorCode, String msg) {

    }

    @Override
    public void getGoogleConfirmOrderSuccess(int errorCode) {
        // Clearing the model and handler first means a late failure callback after success finds
        // no handler and does not retry a finished order.
        payModel = null;
        confirmHandler = null;
        releaseResources();
        // Currency and price come from the last start intent, so they are null if that intent
        // lacked those extras.
        SDKTool.getInstance().getmGameCallBack().callBack(2, "1", priceCurrencyCode,price);

        stopSelf();
    }

    @Override
    public void getGoogleConfirmOrderFail(int errorCode, String msg) {
        // retry the confirmation on the handler thread, after a pause so a server that keeps
        // rejecting it is not flooded
        ConfirmHandler handler = confirmHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1101, CONFIRM_RETRY_DELAY_MS);
        }
    }


    private void releaseResources() {

    }

    /**
     * Handler for Confirm thread
     */
    private class ConfirmHandler extends Handler {
        public ConfirmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1101 resends the same stored order details, with no retry limit.
            if (msg.what == 1101){
                // The field is read once so the null check and the call use the same reference,
                // even if success clears the field in between.
                GooglePayModel model = payModel;
                if (model != null) {
                    model.confirmGooglePayOrder(timeOrderId, originalJson, signature, gameName, roleId, roleName);
                }
            }
            if (msg.what == 1102){
                payModel = null;
                confirmHandler = null;
                stopSelf();
            }
        }
    }
}
