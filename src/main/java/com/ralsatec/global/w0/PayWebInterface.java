/*
 * Native handlers for the payment pages' bridge calls; each receives a handler, a task id and JSON
 * message text from the page. invokeSdkMethodNew dispatches on method_name to start a payment,
 * open an outside browser, close or leave the page, show a transaction detail, or record an
 * analytics event. View work is posted to the main thread. invokeSdkNetNew answers a network call
 * from data the owning payment list layout supplies instead of fetching it. The two name arrays
 * match the fields each message carries.
 */
package com.ralsatec.global.w0;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.ui.layout.PayListWebLayout;
import com.ralsatec.global.ui.layout.PayOuterWebLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PayWebInterface {
    public static String[] invokeSdkMethod_params = new String[] {
            "method_name",
            "params",
    };

    public static String[] invokeSdkNet_params = new String[] {
            "url",
            "params",
    };

    public static Object invokeSdkMethodNew(final WebViewHandler handler, final String taskId, final String msg) {
        try {
            Logger.d("invokeSdkMethodNew");
            JSONObject json = JsData.parseObject(msg);
            // Empty or unparseable text, or an array whose first element is not an object, returns
            // RET_INVALID.
            if (json == null) return JsData.RET_INVALID;

            Context context = handler.getContext();
            Logger.d("invokeSdkMethod json: " + msg);
            // 方法名
            String type = json.optString("method_name");
            // 参数
            JSONObject params = json.optJSONObject("params");
            switch (type) {
                case "inPay":
                    //支付方式
                    //支付调用
                    CommonUtils.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (params != null) {
                                final PayOuterWebLayout mLayout = (PayOuterWebLayout)handler.getOwner();
                                if (mLayout == null) return;
                                String type = params.optString("type");
                                // Type "0" orders through GOOGLE_IAP; any other value, including a
                                // missing type (optString gives ""), starts web payment.
                                if (TextUtils.equals(type,"0")){
                                    mLayout.tryOrder(PayOuterWebLayout.GOOGLE_IAP);
                                }else{
                                    mLayout.startWebPayment();
                                }
                            }
                        }
                    });
                    return "ok";
                case "open_browser":
                    //打开浏览器
                    CommonUtils.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (params != null) {
                                String url = params.optString("url");
                                openBrowser(context, url);
                            }
                        }
                    });
                    return "ok";
                case "closeModal":
                    //关闭支付方式页
                    final PayOuterWebLayout m0Layout = (PayOuterWebLayout)handler.getOwner();
                    // The owner is checked before posting, so a missing owner returns RET_INVALID
                    // at once.
                    if (m0Layout == null) return JsData.RET_INVALID;
                    CommonUtils.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            m0Layout.onBackPressed();
                        }
                    });
                    return "ok";
                case "pay_detail":
                    //进入封装机交易详情
                    final PayListWebLayout m2Layout = (PayListWebLayout)handler.getOwner();
                    CommonUtils.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            m2Layout.enterPayDetail(params);
                        }
                    });
                    return "ok";
                case "current_page_exit":
                    // 当前页面退出
                    final PayListWebLayout mLayout = (PayListWebLayout)handler.getOwner();
                    // The method reference binds to this layout object at creation, so the owner
                    // is read now, not when the main thread runs it.
                    CommonUtils.runOnMainThread(context, mLayout::onBackPressed);
                    return "ok";
                case "buriedPoint":
                    // The analytics event is recorded on the calling thread rather than posted to
                    // the main thread.
                    webPoint(handler.getContext(), params);
                    return "ok";
                default:
                    break;
            }

        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        // Unknown method names and caught exceptions also end here, so the page receives "ok", the
        // same text as RET_OK.
        return "ok";
    }

    public static Object invokeSdkNetNew(final WebViewHandler handler, final String taskId, final String msg) {
        try {
            JSONObject json = JsData.parseObject(msg);
            if (json == null) return JsData.RET_INVALID;
            // url
            String url = json.optString("url");
            // 参数
            JSONObject params = json.optJSONObject("params");

            // Each param value is flattened with optString, so a nested object or array is passed
            // as its JSON text.
            Map<String, String> netMap = new HashMap<>();
            if (params != null) {  // 参数
                Iterator<String> keyIter = params.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    netMap.put(key, params.optString(key));
                }
            }

            // 获取到 payTypeList.lg 的接口信息
            if (url.endsWith("payTypeList.lg") && handler.getOwner() instanceof PayListWebLayout) {
                return ((PayListWebLayout) handler.getOwner()).getPaymentListResponse();
            }
            return "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void openBrowser(Context mContext, String msg) {
        try {
            if (TextUtils.isEmpty(msg)) {
                Logger.d("openBrowser fail, url is empty");
                return;
            }
            // ACTION_VIEW with the browsable category hands the URL to an outside app that can
            // show it. NEW_TASK is needed when the context is not an activity.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(msg));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"event": name, "params": {...}}. With a params object, the event goes to
     * DataAnalyzeUtils with those fields; without one, to TrackEvent with the name only. An empty
     * name records nothing.
     */
    public static void webPoint(Context context, JSONObject params) {
        try {
            if (params != null) {
                String event = params.optString("event");
                JSONObject value = params.optJSONObject("params");

                if (!TextUtils.isEmpty(event)) {
                    if (value != null) {
                        DataAnalyzeUtils.track(context, event, value);
                    } else {
                        TrackEvent.track(context, event);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
