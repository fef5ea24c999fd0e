/*
 * Serves bridge calls from the make-up order page, whose owner is expected to be a FixOrderLayout.
 * invokeSdkMethodNew dispatches page actions by method_name: starting KFActivity, paying,
 * unlocking and finishing. The four-argument invokeSdkNetNew starts a request for the order list
 * and answers later by handing the rendered list back under the caller's task id. The
 * three-argument form only parses and logs.
 */
package com.ralsatec.global.w0;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralsatec.global.domain.FixOrderResult;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.ui.dialog.newui.KFActivity;
import com.ralsatec.global.ui.layout.FixOrderLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FixOrderInterface {
    public static String[] invokeSdkMethod_params = {"method_name", "params"};

    public static Object invokeSdkMethodNew(WebViewHandler owner, String name, String jsonStr){
        try {
            Logger.d("invokeSdkMethodNew");
            JSONObject invokObj = JsData.parseObject(jsonStr);
            // Unparsable input yields "Invalid"; all other paths return "ok", even when an action
            // throws and is caught below.
            if (invokObj == null) {
                return "Invalid";
            }

            Logger.d("invokeSdkMethod json: " + jsonStr);
            String method_name = invokObj.optString("method_name");
            JSONObject paramsObj = invokObj.optJSONObject("params");

            if(paramsObj != null){
                Log.d("hgsdk", "paramsObj:"+paramsObj);
            }

            switch (method_name) {
                case "makeUpOpenKefu":
                    // Assumes the handler's context is an Activity; any other context throws
                    // ClassCastException, which is caught and logged.
                    Activity context = (Activity) owner.getContext();
                    Intent intent = new Intent(context, KFActivity.class);
                    context.startActivity(intent);
                    Logger.d("启动KFActivity");
                    break;
                case "makeUpToPay":
                    // paramsObj is passed as-is and is null when the call carried no params
                    // object.
                    if(owner.getOwner() instanceof FixOrderLayout){
                        ((FixOrderLayout)owner.getOwner()).payFixUpOrderList(paramsObj);
                    }
                    break;
                case "makeUpUnlocked":
                    // Like makeUpToPay, the layout is changed on the main thread, not the script's.
                    if(owner.getOwner() instanceof FixOrderLayout){
                        final FixOrderLayout unlocked = owner.getOwner();
                        // The cache removal is queued before the back navigation in the same task,
                        // so it always runs first.
                        CommonUtils.runOnMainThread(owner.getContext(), () -> {
                            unlocked.removeSdkUserCache();
                            unlocked.onBackPressed();
                        });
                    }
                    break;
                case "makeUpFinishPay":
                    Log.d("hgsdk", "完整支付完成 ...");
                    if(owner.getOwner() instanceof FixOrderLayout){
                        final FixOrderLayout finished = owner.getOwner();
                        // Owners other than a FixOrderLayout are ignored.
                        CommonUtils.runOnMainThread(owner.getContext(), finished::fixAllOrderSuccess);
                    }
                    break;
            }

        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }

        return "ok";
    }

    public static String[] invokeSdkNet_params = {"method_name", "params"};
    /**
     * Parses and logs only; returns "Invalid" for unparsable input and null otherwise.
     */
    public static Object invokeSdkNetNew(WebViewHandler owner, String name, String jsonStr){
        try {
            JSONObject invokObj = JsData.parseObject(jsonStr);
            if (invokObj == null) {
                return "Invalid";
            }
            String url = invokObj.optString("url");
            JSONObject paramObject = invokObj.optJSONObject("params");
            Log.d("hgsdk", "url:"+url);

            Map<String, String> params = new HashMap<>();
            if (paramObject != null) {
                Iterator<String> it = paramObject.keys();
                while (it.hasNext()){
                    String key = it.next();
                    params.put(key, paramObject.optString(key));
                }

                Log.d("hgsdk", "paramObj:"+paramObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callback form: the page passes its task id so the reply can be matched to the waiting call.
     */
    public static Object invokeSdkNetNew(WebViewHandler owner, String name, String jsonStr, String taskId){
        try {
            JSONObject invokObj = JsData.parseObject(jsonStr);
            if (invokObj == null) {
                return "Invalid";
            }
            Log.d("hgsdk","obj:"+invokObj.toString());

            // 获取method_name
            String urlName = invokObj.optString("method_name");
            // 获取params
            JSONObject paramObject = invokObj.optJSONObject("params");

            Map<String, String> params = new HashMap<>();
            if (paramObject != null) {
                Iterator<String> it = paramObject.keys();
                while (it.hasNext()){
                    String key = it.next();
                    params.put(key, paramObject.optString(key));
                }
            }

            Log.d("hgsdk", "url is->"+urlName);

            // 获取补充列表
            if(urlName.equals("getFixOrderList")){
                if(owner.getOwner() instanceof FixOrderLayout) {
                    ((FixOrderLayout) owner.getOwner()).requestFixOrderList(new ResponseHandlerAdapter<FixOrderResult>(FixOrderResult.class) {
                        @Override
                        public void onSuccess(FixOrderResult result, boolean isCache) {
                            Log.d("hgsdk", "getFixOrderList result:" + result);
                            // 发送补单列表给js
                            String value = ((FixOrderLayout) owner.getOwner()).generateH5FixOrderList(result);
                            owner.callbackJsAsync(taskId, value);
                        }

                        @Override
                        public void onFailure(int statusCode, String err) {
                            Log.d("hgsdk", "getFixOrderList onFailure statusCode:" + statusCode + ";err:" + err);
                            // 请求补单列表接口失败
                        }
                    });

                }
                // "Wait" is returned for getFixOrderList whether or not a request was started;
                // other names return null.
                return "Wait";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
