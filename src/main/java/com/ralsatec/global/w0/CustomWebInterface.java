/*
 * Handles bridge calls from the account web page: invokeSdkMethodNew parses a JSON object and
 * dispatches on its method_name, and invokeSdkNetNew collects request parameters. Account deletion
 * depends on call order: "cancelSuccess" sets the static isAccountCancellation flag, and a later
 * "close" reads and clears it to choose between the success and failure outcomes.
 */
package com.ralsatec.global.w0;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.CustomWebActivity;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CustomWebInterface {

    /**
     * The two keys invokeSdkMethodNew reads from its JSON argument.
     */
    public static String[] invokeSdkMethod_params = {"method_name", "params"};
    /**
     * Static, so it is shared by all pages and persists between calls until a "close" clears it.
     */
    public static boolean isAccountCancellation;
    public static Object invokeSdkMethodNew(WebViewHandler owner, String name, String jsonStr){
        try {
            Logger.d("invokeSdkMethodNew");
            // Unparsable input yields "Invalid"; every other path, including unknown method names
            // and caught exceptions, returns "ok".
            JSONObject invokObj = JsData.parseObject(jsonStr);
            if (invokObj == null) {
                return "Invalid";
            }
            Logger.d("invokeSdkMethod json: " + jsonStr);
            String method_name = invokObj.optString("method_name");
            JSONObject paramsObj = invokObj.optJSONObject("params");

            switch (method_name) {
                case "close":
                    // Deletion confirmed: the login result is cleared even when the owner is not a
                    // CustomWebActivity, but only an activity owner reports code 0 and finishes
                    // with RESULT_OK.
                    if (isAccountCancellation) {
                        isAccountCancellation = false;
                        // 注销账号成功
                        Global.getInstance().setLoginResult(null);
                        if (owner.getOwner() instanceof CustomWebActivity) {
                            Global.getInstance().noticeOnDeleteAccountListener(0);
                            ((CustomWebActivity) owner.getOwner()).setResult(Activity.RESULT_OK);
                            ((CustomWebActivity) owner.getOwner()).finish();
                        }
                    } else if (owner.getOwner() instanceof CustomWebActivity) {
                       // 注销账号失败
                        isAccountCancellation = false;
                        // Without a prior "cancelSuccess" the activity closes, reporting -1 only
                        // when sIsAutoAccountDelete is set.
                        if (ConstantUtils.sIsAutoAccountDelete) {
                            Global.getInstance().noticeOnDeleteAccountListener(-1);
                        }
                        ((CustomWebActivity) owner.getOwner()).finish();
                    }
                    // Reset on every close, whichever branch ran.
                    ConstantUtils.sIsAutoAccountDelete = false;

                    break;
                case "buriedPoint":
                    if (owner.getOwner() instanceof CustomWebActivity){
                        // Tracked only with a non-empty event; the nested params object supplies
                        // is_success and reason, and both default to empty strings when it is
                        // absent.
                        if (paramsObj != null) {
                            String event = paramsObj.optString("event");
                            JSONObject obj = paramsObj.optJSONObject("params");

                            if (!TextUtils.isEmpty(event)) {
                                if (obj != null) {
                                    String isSuccess = obj.optString("is_success");
                                    String reason = obj.optString("reason");
                                    DataAnalyzeUtils.buriedPoint((Context) owner.getOwner(), event, "0",isSuccess, reason);
                                } else {
                                    DataAnalyzeUtils.buriedPoint((Context) owner.getOwner(), event, "0", "", "");
                                }
                            }
                        }
                    }
                    break;
                case "cancelSuccess":
                    isAccountCancellation = true;
                    break;

            }

        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }

        return "ok";
    }


    public static String[] invokeSdkNet_params = {"url", "params"};
    public static Object invokeSdkNetNew(WebViewHandler owner, String name, String jsonStr){
        try {
            JSONObject invokObj = JsData.parseObject(jsonStr);
            if (invokObj == null) {
                return "Invalid";
            }
            String url = invokObj.optString("url");
            JSONObject paramObject = invokObj.optJSONObject("params");

            Map<String, String> params = new HashMap<>();
            if (paramObject != null) {
                Iterator<String> it = paramObject.keys();
                while (it.hasNext()){
                    String key = it.next();
                    // optString turns non-string values into text, so {"n": 1} becomes the entry n
                    // -> "1".
                    params.put(key, paramObject.optString(key));
                }

            }
            return "ConnectionUtil.getInstance(handler.getContext()).getRequestData(Constants.URL_PREFIX.LOGIN.url() + url, map, 1)";
        } catch (Exception e) {
            // Exceptions yield null rather than "ok".
            e.printStackTrace();
        }
        return null;
    }
}
