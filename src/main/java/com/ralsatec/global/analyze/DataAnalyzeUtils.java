/*
 * Builds analytics events for the login, payment, user-agreement, network and billing flows as
 * JSONObjects and hands them to an analytics DataAPI object that is reached only through
 * reflection. The two-argument startDataAnalyze stores the application context and, on a pool
 * thread, initialises DataAPI, caches its shared instance in sDataApi and registers two proxy
 * callbacks that supply game and public properties on demand. Every track path checks isInit() and
 * returns while sDataApi is still null, so events raised before then go no further than an
 * optional logcat line. The payment helpers share sOrderResult, sOrderInfo and sPayType, so
 * cpPayResult can fill in arguments that earlier calls in the same purchase already supplied.
 */
package com.ralsatec.global.analyze;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syvinor.market.MarketSDK;
import com.syvinor.market.third.interfaces.OnTrackEventListener;
import com.ralsatec.global.Config;
import com.ralsatec.global.HgSDKConfig;
import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.business.BusinessUtils;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.MyCardResult;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.listener.IDataEventListener;
import com.ralsatec.global.reflect.AppsflyerUtil;
import com.ralsatec.global.reflect.FirebaseUtil;
import com.ralsatec.global.utils.JsonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.MarketUtils;
import com.ralsatec.global.utils.NetworkUtils;
import com.ralsatec.global.utils.ThreadPoolUtils;
import com.ralsatec.global.utils.cache.GoogleIDUtils;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static fields below; all members are static and are called from UI
 * code, pool threads and reflective proxies alike.
 */
public class DataAnalyzeUtils {
    private static final String TAG = "hgsdk.data";
    public static final String SDK_TYPE = "global";
    /**
     * Set by the two-argument startDataAnalyze and read on a pool thread inside its Runnable;
     * volatile so that thread sees the value written just before the task was submitted.
     */
    public static volatile String  SERVER_URL ;

    /**
     * Always an application context once set, so holding it statically does not pin an Activity;
     * null until startDataAnalyze runs, which silences netDomainStatus and trackException(String,
     * Throwable) and drops the context-based public properties.
     */
    private static Context sContext;
    /**
     * The DataAPI shared instance, typed as Object because its class is only known by name; null
     * means not initialised, and isInit() and every track path key off that.
     */
    private static volatile Object sDataApi;

    //基础事件
    public static void callHgActivityType(Context context, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            // On a JSONException the catch skips the track call, so no event is sent with a
            // partial payload.
            DataAnalyzeUtils.track(context, "g_l_call_hg_type", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 第三方账户登录
    public static void callChooseLoginType(Context context, String isInterface, String loginType, String isOneKeyLog) {
        try {
            JSONObject json = new JSONObject();
            json.put("is_interface", isInterface);
            json.put("login_type", loginType);
            json.put("is_one_key_log", isOneKeyLog);
            DataAnalyzeUtils.track(context, "g_l_call3log", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //第三方账户回调
    public static void loginCallBack(Context context, String isInterface, String loginType, String isOneKeyLog, String isSuccess, String reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("is_interface", isInterface);
            json.put("login_type", loginType);
            json.put("is_one_key_log", isOneKeyLog);
            json.put("is_success", isSuccess);
            json.put("reason", reason);
            DataAnalyzeUtils.track(context, "g_l_back3log", json);
            // isSuccess must be non-null: a null throws NullPointerException, which this catch
            // does not handle. Only the value "0" triggers the extra mCSessionPlus call, always
            // with reset false.
            if (isSuccess.equals("0"))
                DataAnalyzeUtils.mCSessionPlus(context, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //第三方账户后台请求
    public static void chooseLoginType(Context context, String isInterface, String loginType, String isOneKeyLog) {
        try {
            JSONObject json = new JSONObject();
            json.put("is_interface", isInterface);
            json.put("login_type", loginType);
            json.put("is_one_key_log", isOneKeyLog);
            DataAnalyzeUtils.track(context, "g_l_chologtype", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取 SDK 层的 HG 账户信息   SDK 向服务器请求
    public static void loginCheckCallBack(Context context, String isInterface, String loginType, String isOneKeyLog, String isSuccess, String reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("is_interface", isInterface);
            json.put("login_type", loginType);
            json.put("is_one_key_log", isOneKeyLog);
            json.put("is_success", isSuccess);
            json.put("reason", reason);
            DataAnalyzeUtils.track(context, "g_l_getcheckmsg", json);
            // Same rule as in loginCallBack: "0" calls mCSessionPlus without reset, and a null
            // isSuccess throws past the JSONException catch.
            if (isSuccess.equals("0"))
                DataAnalyzeUtils.mCSessionPlus(context, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //SDK 层获取 HG 账户信息至页面显示
    public static void loginUserAccount(Context context, String isInterface, String loginType, String isOneKeyLog, String isSuccess, String reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("is_interface", isInterface);
            json.put("login_type", loginType);
            json.put("is_one_key_log", isOneKeyLog);
            json.put("is_success", isSuccess);
            json.put("reason", reason);
            DataAnalyzeUtils.track(context, "g_l_backchamsg_to_u", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void mCSessionPlus(final Context context, final boolean reset) {
        Log.d(TAG, "mCSessionPlus...reset=" + reset);
        // A null context is rejected here rather than on the pool thread, because the reflective
        // call passes it straight to DataAPI.
        if (context == null) {
            Log.d(TAG, "plus...null context");
            return;
        }
        try {
            // The reflective call runs on a pool thread, so this try only catches failures to
            // submit the task; anything the Runnable throws is not seen here. context and reset
            // are final so the anonymous Runnable can capture them.
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Two fully qualified names of the DataAPI class are supplied, and the
                    // argument types are listed explicitly so the primitive boolean parameter can
                    // be matched.
                    ReflectionUtil.invokeStaticMethod("com.misaza.analytics.android.sdk.DataAPI", "com.syvinor.analytics.android.sdk.DataAPI",
                            "mCSessionPlus", new Object[]{context, reset}, Context.class, boolean.class);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //打开登录窗口
    public static void cpClickLogin(Context context) {
        DataAnalyzeUtils.track(context, "g_l_call");
    }

    // 未经SDK登录页面的直接登录
    public static void cpClickLoginNoUI(Context context) {
        DataAnalyzeUtils.track(context, "login_click_bg");
    }

    // 客户端点击登录帮助
    public static void clickLoginHelp(Context context, boolean aiHelp) {
        try {
            JSONObject json = new JSONObject();
            // The boolean is sent as the string "1" or "0", not as a JSON boolean.
            json.put("ai_help", aiHelp ? "1" : "0");
            DataAnalyzeUtils.track(context, "g_l_click_help", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //客户端显示HG登录窗口
    public static void showLoginWindow(Context context) {
        DataAnalyzeUtils.track(context, "g_l_view_start");
    }

    // 创建角色
    public static void createRole(Context context, RoleInfo roleInfo) {
        try {
            JSONObject json = new JSONObject();
            // With no role, all five keys are still written as empty strings, so the event always
            // carries the same key set.
            if (roleInfo != null) {
                json.put("role_id", roleInfo.getRoleId());
                json.put("role_name", roleInfo.getRoleName());
                json.put("role_level", roleInfo.getRoleLevel());
                json.put("server_id", roleInfo.getServerId());
                json.put("server_name", roleInfo.getServerName());
            } else {
                json.put("role_id", "");
                json.put("role_name", "");
                json.put("role_level", "");
                json.put("server_id", "");
                json.put("server_name", "");
            }
            DataAnalyzeUtils.track(context, "create_role_success", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void cpPayResult(Context context, OrderResult orderResult, OrderInfo orderInfo, String payType, String type, String reason) {
        try {
            // Null arguments fall back to what earlier calls stored: sOrderResult and sOrderInfo
            // from the OrderResult overload of generateOrderResult, sPayType from getOrderInfo.
            // For example, after getOrderInfo(ctx, r, i, "gp") and generateOrderResult(ctx, r, i,
            // ...), calling cpPayResult(ctx, null, null, null, "1", "") reports r, i and "gp".
            orderResult = orderResult == null ? sOrderResult : orderResult;
            orderInfo = orderInfo == null ? sOrderInfo : orderInfo;
            payType = payType == null ? sPayType : payType;
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType);
            // A null reason removes the key rather than storing JSON null, as org.json's put does
            // for null values.
            json.put("result", type);
            json.put("reason", reason);
            DataAnalyzeUtils.track(context, "g_p_backpaymsg_tou", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The shared state is cleared after the attempt, whether or not the JSON build failed, so
        // the next purchase cannot report this order's data.
        sOrderInfo = null;
        sOrderResult = null;
        sPayType = null;
    }

    public static void selectPayMethod(Context context, OrderResult orderResult, OrderInfo orderInfo, String payType) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType);
            DataAnalyzeUtils.track(context, "g_p_choice_type", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客户端SDK生成orderResult数据
    public static void generateOrderResult(Context context, MyCardResult orderResult, OrderInfo orderInfo, String payType, String type, String reason) {
        try {

            // Unlike the OrderResult overload below, this MyCardResult overload stores nothing in
            // the static fields, so a later cpPayResult with null arguments cannot fall back to
            // this order.
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType);
            json.put("result", type);
            json.put("reason", reason);
            DataAnalyzeUtils.track(context, "g_p_order_get", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hand-off between calls in one purchase flow: written by generateOrderResult(OrderResult ...)
     * and getOrderInfo, read and then nulled by cpPayResult. volatile because these methods may
     * run on different threads.
     */
    private static volatile OrderResult sOrderResult;
    private static volatile OrderInfo sOrderInfo;
    private static volatile String sPayType;

    public static void generateOrderResult(Context context, OrderResult orderResult, OrderInfo orderInfo, String payType, String type, String reason) {
        try {
            // Stored before the JSON is built so the values survive even if a put fails and the
            // event is skipped.
            sOrderResult = orderResult;
            sOrderInfo = orderInfo;
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType);
            json.put("result", type);
            json.put("reason", reason);
            DataAnalyzeUtils.track(context, "g_p_order_get", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void netError(Context context, String url, int errorCode, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("domain", url);
            // The numeric code is sent as a string, e.g. 404 becomes "404".
            json.put("status", String.valueOf(errorCode));
            json.put("msg", msg);
            DataAnalyzeUtils.track(context, "g_params_error", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客户端SDK上报获取到第三方支付token(订单)
    public static void getTicketFromServer(Context context, OrderResult orderResult, OrderInfo orderInfo, String ticketId, String channelOrder, String channel, String type, String reason) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("channel", channel);
            // The same channel value is written under both "channel" and "pay_type".
            json.put("pay_type", channel); // platform pay type
            json.put("ticket_id", ticketId);
            json.put("channel_order", channelOrder);
            json.put("result", type);
            json.put("reason", reason);

            DataAnalyzeUtils.track(context, "g_p_getcheck_ticket", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客户端SDK回传订单号至服务器
    public static void sendTicketToServer(Context context, OrderResult orderResult, OrderInfo orderInfo, String ticketId, String channelOrder, String channel) {
        try {

            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("ticket_id", ticketId);
            json.put("channel_order", channelOrder);
            json.put("channel", channel);
            json.put("pay_type", channel); // platform pay type
            DataAnalyzeUtils.track(context, "g_p_back_ticket_togs", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void webPay(Context context, String event, OrderInfo orderInfo) {
        // Delegates with an empty extra object, so the event carries only the order fields.
        DataAnalyzeUtils.webPay(context, event, orderInfo, new JSONObject());
    }

    public static void webPay(Context context, String event, OrderInfo orderInfo, JSONObject res) {
        try {
            // The cast picks the public OrderResult overload of getJsonOrder; a bare null would
            // match both overloads and not compile. The order fields are merged with res through
            // JsonUtils.merge before tracking.
            JSONObject newReq = getJsonOrder((OrderResult) null, orderInfo);
            DataAnalyzeUtils.track(context, event, JsonUtils.merge(newReq, res));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void thirdPayResult(Context context, OrderResult orderResult, OrderInfo orderInfo, String payType, String type, String reason) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType);
            json.put("result", type);
            json.put("reason", reason);
            DataAnalyzeUtils.track(context, "g_p_getpaymsg", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showPayListWindow(Context context, OrderResult orderResult, OrderInfo orderInfo) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            DataAnalyzeUtils.track(context, "g_p_list_layout_start", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //客户端SDK上报获取到第三方支付token
    public static void getTicketFromSDK(Context context, String ticketId, String channelOrder, OrderResult orderResult, OrderInfo orderInfo, String payType) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType);
            json.put("ticket_id", ticketId);
            json.put("channel_order", channelOrder);
            DataAnalyzeUtils.track(context, "g_p_get_ticket", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客户端SDK上报获取到第三方支付token 填单
    public static void getTicketFromFillOrder(Context context, String ticketId, String channelOrder, OrderResult orderResult, OrderInfo orderInfo, String payType) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType);
            json.put("ticket_id", ticketId);
            json.put("channel_order", channelOrder);
            DataAnalyzeUtils.track(context, "g_p_get_fill_order_ticket", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客户端SDK上报获取到第三方支付token 填单
    public static void getCheckTicketFromFillOrder(Context context, String ticketId, String channelOrder, OrderResult orderResult, OrderInfo orderInfo, String payType, boolean canPaySuccess) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType);
            json.put("ticket_id", ticketId);
            json.put("channel_order", channelOrder);
            // The boolean is encoded as the integer 1 or 0 under "in_app".
            json.put("in_app", canPaySuccess ? 1 : 0);
            DataAnalyzeUtils.track(context, "g_p_get_check_fill_order_ticket", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 客户端SDK告知平台支付途径 (走支付接口)
    public static void callPayMethod(Context context, OrderResult orderResult, OrderInfo orderInfo) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            DataAnalyzeUtils.track(context, "g_p_call", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客户端SDK告知第三方支付途径
    public static void callThirdPay(Context context, String payType) {
        try {
            JSONObject json = new JSONObject();
            json.put("pay_type", payType); // platform pay type
            DataAnalyzeUtils.track(context, "g_p_call_third_pay", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客户端SDK生成订单到发出支付，追踪订单
    public static void generateOrderToPay(Context context, OrderResult orderResult, OrderInfo orderInfo, String payType, String type, String reason) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType); // platform pay type
            json.put("result", type);
            json.put("reason", reason);

            DataAnalyzeUtils.track(context, "g_p_order_topay", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void generateOrderToPay(Context context, MyCardResult orderResult, OrderInfo orderInfo, String payType, String type, String reason) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType); // platform pay type
            json.put("result", type);
            json.put("reason", reason);

            DataAnalyzeUtils.track(context, "g_p_order_topay", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 获取支付列表 手动请求
    public static void getPayList(Context context, OrderResult orderResult, OrderInfo orderInfo) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            DataAnalyzeUtils.track(context, "g_p_paylist_start", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取到支付列表
    public static void returnPayList(Context context, OrderResult orderResult, OrderInfo orderInfo, String payList, String type, String reason) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_list", payList);
            json.put("result", type);
            json.put("reason", reason);

            DataAnalyzeUtils.track(context, "g_p_paylist_get", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // CP上报订单信息至 SDK
    public static void getOrderInfo(Context context, OrderResult orderResult, OrderInfo orderInfo, String payType) {
        try {
            // Saved before the JSON is built so cpPayResult can reuse this pay type when it
            // receives null.
            sPayType = payType;
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType); // platform pay type
            DataAnalyzeUtils.track(context, "g_p_orderto_gs", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // SDK 创建订单并提单
    public static void clientGetOrderInfo(Context context, OrderResult orderResult, OrderInfo orderInfo, String type, String reason) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("result", type);
            json.put("reason", reason);
            DataAnalyzeUtils.track(context, "g_p_getumsg", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 商品发放

    private static void goodArrive(Context context, OrderResult orderResult, OrderInfo orderInfo, String payType) {
        try {
            JSONObject json = getJsonOrder(orderResult, orderInfo);
            json.put("pay_type", payType); // serverPayType
            DataAnalyzeUtils.track(context, "g_p_item_flow", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 击打 buriedPoint 事件
    public static void buriedPoint(Context context, String event, String operType, String operSuccess, String reason) {
        try {
            JSONObject json = new JSONObject();
            LoginResult loginResult = Global.getInstance().getLoginResult();
            // user_id is only added when a login result exists; otherwise the key is absent rather
            // than empty.
            if (loginResult != null) {
                json.put("user_id",
                        loginResult.getSuid()
                );
            }
            json.put("game_id", Global.getInstance().getGameId());
            json.put("is_success", operSuccess);
            json.put("reason", reason);
            // operType must be non-null, since equals is called on it; the value "0" means the
            // oper_type key is left out.
            if (!operType.equals("0"))
                json.put("oper_type", operType);

            DataAnalyzeUtils.track(context, event, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void switchAccount(Context context) {
        DataAnalyzeUtils.track(context, "g_switch_account");
    }


    public static void payError(Context context, String function, String errorMsg) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", errorMsg);
            // The caller's function string is used directly as the event name, so every call site
            // chooses its own event.
            DataAnalyzeUtils.track(context, function, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //发送验证码
    public static void sendSmsCodeAction(Context context, int phoneCode, String phoneNum) {
        JSONObject json = new JSONObject();
        try {
            // phoneCode goes under "type" and phoneNum under "email", the same keys that
            // sendSmsCodeResult and smsCodeEnter use. A JSONException here is swallowed silently
            // and the event is skipped.
            json.put("type", phoneCode);
            json.put("email", phoneNum);
            DataAnalyzeUtils.track(context, "g_call_click_authcode", json);
        } catch (JSONException e) {

        }
    }

    //发送验证码结果
    public static void sendSmsCodeResult(Context context, int phoneCode, String phoneNum, boolean isSuccess, String errorMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", phoneCode);
            json.put("email", phoneNum);
            json.put("is_success", isSuccess ? 1 : 0);
            json.put("reason", errorMsg);
            // The error text is written twice, under "reason" and "err".
            json.put("err", errorMsg);
            DataAnalyzeUtils.track(context, "g_call_click_authcode_result", json);
        } catch (JSONException e) {

        }
    }

    //三方邮箱或者电话号码登录
    public static void smsCodeEnter(Context context, int phoneCode, String phoneNum, String code, boolean isSuccess, String errorMsg) {
        Logger.d("track sms enter type:" + phoneCode + ";email:" + phoneNum + ";isSuccess:" + isSuccess + ";errMsg:" + errorMsg);
        JSONObject json = new JSONObject();
        try {
            // An empty or null error message becomes "success", so both "err" and "reason" are
            // always present in the event.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "success";
            }
            json.put("type", phoneCode);
            json.put("email", phoneNum);
            json.put("code", code);
            json.put("is_success", isSuccess ? 1 : 0);
                json.put("err", errorMsg);
                json.put("reason", errorMsg);

        } catch (JSONException e) {

        }
        // Tracking sits outside the try, so the event is sent even if a put failed, carrying
        // whatever keys were written before the failure.
        DataAnalyzeUtils.track(context, "sms_enter_verify_code", json);
    }

    /**
     * orderInfo is written first and orderResult second, so when both are present goods_id comes
     * from orderResult; e.g. goods_id "g1" in orderInfo and "g2" in orderResult ends as "g2". With
     * both null the result is an empty object. The amount is written twice, as "amount" and
     * "total_amount".
     */
    public static JSONObject getJsonOrder(OrderResult orderResult, OrderInfo orderInfo) throws JSONException {
        JSONObject json = new JSONObject();
        if (orderInfo != null) {
            json.put("cp_order", orderInfo.getCpOrder());
            json.put("goods_id", orderInfo.getGoodsId());
        }

        if (orderResult != null) {
            json.put("goods_id", orderResult.getGoodsId());
            json.put("goods_name", orderResult.getGoodsName());
            json.put("coin_type", orderResult.getCurrency());
            json.put("amount", orderResult.getAmount());
            json.put("goods_info", orderResult.getGoodsDesc());
            json.put("gsdk_order", orderResult.getHgOrderNum());
            json.put("total_amount", orderResult.getAmount());
        }

        return json;
    }

    /**
     * The MyCardResult variant writes the result fields first and adds only cp_order from
     * orderInfo, so goods_id can come only from the MyCardResult, and there is no goods_info key.
     */
    private static JSONObject getJsonOrder(MyCardResult orderResult, OrderInfo orderInfo) throws JSONException {
        JSONObject json = new JSONObject();

        if (orderResult != null) {
            json.put("goods_id", orderResult.getGoodsId());
            json.put("goods_name", orderResult.getGoodsName());
            json.put("coin_type", orderResult.getCurrency());
            json.put("amount", orderResult.getAmount());
            json.put("gsdk_order", orderResult.getHgOrderNum());
            json.put("total_amount", orderResult.getAmount());
        }
        if (orderInfo != null) {
            json.put("cp_order", orderInfo.getCpOrder());
        }

        return json;
    }


    public static void popUserDealStart(Context context) {
        track(context, "g_deal_start");
    }

    public static void popUserDealEnd(Context context) {
        track(context, "g_deal_end");
    }

    /**
     * The result string is sent under "type".
     */
    public static void userDealResult(Context context, String resule) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", resule);
            track(context, "g_deal_result", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized on the class together with getDataAPI; the volatile sDataApi is the only state
     * either method reads.
     */
    private static synchronized boolean isInit() {
        return sDataApi != null;
    }

    /**
     * The context parameter is unused; the cached instance is returned as is, possibly null.
     */
    private static synchronized Object getDataAPI(Context context) {
        return sDataApi;
    }

    private static void initialDataApi(Context context, String serverUrl, String jobUrl) {
        try {
           // Two reflective steps, in this order: the static initialialisation with the server URL
           // and the job string, then sharedInstance with the application context. Only
           // sharedInstance's result is stored; while it is null every track path stays a no-op.
           ReflectionUtil.invokeStaticMethod("com.misaza.analytics.android.sdk.DataAPI", "com.syvinor.analytics.android.sdk.DataAPI",
                    "initialDataApi", new Object[]{context, serverUrl, jobUrl}
                    , Context.class, String.class, String.class);
            sDataApi = ReflectionUtil.invokeStaticMethod("com.misaza.analytics.android.sdk.DataAPI", "com.syvinor.analytics.android.sdk.DataAPI",
                    "sharedInstance", new Object[]{context.getApplicationContext()}, Context.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void track(final Context context, final String event, final JSONObject properties) {
        // Logging happens before the init check, so g_l_ and g_p_ events still show in logcat
        // while analytics is not yet initialised.
        log(event, properties);
        if (!isInit()) return;
        // The reflective send runs on a pool thread, so callers on the UI thread never wait for
        // DataAPI. event and properties are final so the Runnable can capture them.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // getDataAPI is read on the pool thread, when the task runs, not when it is
                // submitted.
                ReflectionUtil.invokeDeclaredMethod(getDataAPI(context), "track",
                        new Object[]{event, properties});
            }
        });
    }
    public static void track(final Context context, final String event) {
        log(event, null);

        if (!isInit()) return;
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only the event name is passed, with no properties argument.
                ReflectionUtil.invokeDeclaredMethod(getDataAPI(context), "track",
                        new Object[]{event});
            }
        });
    }

    private static void log(String function, JSONObject json) {
        try {
            // Only login events (g_l_) and payment events (g_p_) are logged; all other events are
            // silent. When the payload has a reason it is appended, e.g. "g_p_order_get" with
            // reason "timeout" logs "g_p_order_get/timeout".
            if (function.startsWith("g_l_") || function.startsWith("g_p_")) {
                if (json != null && json.has("reason")) {
                    Log.d(TAG, function + "/" + json.getString("reason"));
                } else {
                    Log.d(TAG, function);
                }
            }
        } catch (Exception e) {
            // If reading the reason fails, the name alone is logged in its place.
            Log.d(TAG, function);
        }
    }

    private static void logE(String function, Throwable json) {
        try {
            // Unlike log, there is no prefix filter: every exception tag is logged, with the
            // throwable's message appended when one is given.
            if (json != null) {
                Log.d(TAG, function + "/" + json.getMessage());
            } else {
                Log.d(TAG, function);
            }
        } catch (Exception e) {
            Log.d(TAG, function);
        }
    }

    public static void track(Context context, String event, String[] keys, String[] values) {
        // Unlike the other track overloads, this one skips log and sends on the calling thread,
        // not on the pool.
        if (!isInit()) return;
        JSONObject jsonObject = new JSONObject();
        try {

            // keys and values are paired by index, and keys sets the length. If values is shorter,
            // the ArrayIndexOutOfBoundsException is caught and the pairs put so far are still
            // sent; e.g. keys {"a","b"} with values {"1"} sends {"a":"1"}.
            for (int i = 0; i < keys.length; i++) {
                jsonObject.put(keys[i], values[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReflectionUtil.invokeDeclaredMethod(getDataAPI(context), "track",
                new Object[]{event, jsonObject});
    }

    public static void trackViewAppClick(Context context, View view) {
        if (!isInit()) return;
        // Parameter types are given explicitly so the View overload is resolved even when view is
        // null; the call is synchronous.
        ReflectionUtil.invokeDeclaredMethod(getDataAPI(context), "trackViewAppClick",
                new Object[]{view},
                new Class[]{View.class});
    }

    public static void trackViewAppClick(Context context, View view, JSONObject props) {
        if (!isInit()) return;
        // Both parameter types are fixed here, so null props still select the two-argument
        // overload.
        ReflectionUtil.invokeDeclaredMethod(getDataAPI(context), "trackViewAppClick",
                new Object[]{view, props},
                new Class[]{View.class, JSONObject.class});
    }

    public static void trackWindow(Context context) {
        if (!isInit()) return;
        // The context is both the lookup argument, which getDataAPI ignores, and the value handed
        // to DataAPI.
        ReflectionUtil.invokeDeclaredMethod(getDataAPI(context), "trackWindow",
                new Object[]{context},
                new Class[]{Context.class});
    }

    public static void trackException(String tag, Throwable tr) {
        // Logged before the init check, so the exception shows in logcat even when it cannot be
        // tracked.
        logE(tag, tr);

        if (!isInit()) return;
        // This overload has no context, so it relies on sContext; before startDataAnalyze the
        // exception is only logged.
        if (null != sContext) {
            trackException(sContext, tag, tr);
        }
    }

    public static void trackException(Context context, String tag, Throwable tr) {
        logE(tag, tr);
        if (!isInit()) return;
        // Runs on the calling thread, unlike the JSON track calls, with the parameter types fixed
        // as String and Throwable.
        ReflectionUtil.invokeDeclaredMethod(getDataAPI(context), "trackException", new Object[]{tag, tr},
                new Class[]{String.class, Throwable.class});
    }
    public static void setDataEventListener(final IDataEventListener eventListener) {
        try {
            Log.d(TAG, "st lsnr");
            // Must be called after initialisation: before that the listener is silently not
            // registered, and nothing retries later.
            if (!isInit()) return;
            // The listener interface is resolved under either of two names through
            // BusinessUtils.forName.
            Class<?> SAEventListener = BusinessUtils.forName(
                    "com.misaza.analytics.android.sdk.listener.SAEventListener","com.syvinor.analytics.android.sdk.listener.SAEventListener");
            // The proxy is created with the class loader of sDataApi's class so the interface type
            // matches the one DataAPI expects.
            Object object = Proxy.newProxyInstance(sDataApi.getClass().getClassLoader(), new Class[]{SAEventListener}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        if (eventListener != null) {
                            // Only trackEvent with a single JSONObject argument is forwarded, as
                            // its JSON text; every other interface method is ignored.
                            if (method.getName().equals("trackEvent") && args.length == 1 && (args[0] instanceof JSONObject)) {
                                eventListener.trackEvent(args[0].toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every proxied method returns null, whichever method DataAPI calls.
                    return null;
                }
            });
            ReflectionUtil.invokeDeclaredMethod(sDataApi, "addEventListener", new Object[]{object}, new Class[]{SAEventListener});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();

        // Every value is converted with optString, so numbers and nested objects become their
        // string form; e.g. hg_amount 9.99 becomes "9.99".
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();

            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }

    /**
     * Called by the registered proxy each time DataAPI asks, so user, game and role are read fresh
     * on every call rather than at registration. Missing parts are written as empty strings; any
     * exception yields null instead of a partial object.
     */
    private static JSONObject getGameProperties() {
        try {
            JSONObject jsonObject = new JSONObject();
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                jsonObject.put("user_id", loginResult.getSuid());
            } else {
                jsonObject.put("user_id", "");
            }

            Config config = Global.getInstance().getConfig();
            if (config != null) {
                jsonObject.put("game_id", config.getGameId());
            } else {
                jsonObject.put("game_id", "");
            }

            RoleInfo roleInfo = Global.getInstance().getRoleInfoResult();
            if (roleInfo != null) {
                jsonObject.put("role_id", roleInfo.getRoleId());
                jsonObject.put("role_name", roleInfo.getRoleName());
                jsonObject.put("role_level", roleInfo.getRoleLevel());
                jsonObject.put("server_id", roleInfo.getServerId());
                jsonObject.put("server_name", roleInfo.getServerName());
            } else {
                jsonObject.put("role_id", "");
                jsonObject.put("role_name", "");
                jsonObject.put("role_level", "");
                jsonObject.put("server_id", "");
                jsonObject.put("server_name", "");
            }
            return jsonObject;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getGameProperties, rebuilt on each proxy call, and null on any exception. The
     * $game_version and device-ID keys are added only once sContext is set, so properties
     * requested before startDataAnalyze lack them.
     */
    private static JSONObject getPublicProperties() {
        try {
            JSONObject jsonObject = new JSONObject();
            Config config = Global.getInstance().getConfig();
            if (config != null) {
                jsonObject.put("$hgsdk_project_id", config.getProjectId());
                jsonObject.put("$hgsdk_product_id", config.getProductCode());
                jsonObject.put("$hgsdk_product_key", config.getProductKey());
            } else {
                jsonObject.put("$hgsdk_project_id", "");
                jsonObject.put("$hgsdk_product_id", "");
                jsonObject.put("$hgsdk_product_key", "");
            }
            jsonObject.put("$hgsdk_version", HgSDKConfig.VERSION_NAME);

            if (sContext != null){
                // getAppVersionName can return null, and org.json's put then leaves the key out
                // instead of storing JSON null.
                jsonObject.put("$game_version", getAppVersionName(sContext));
            }
            String appsFlyerUID = AppsflyerUtil.getAppsFlyerUID(null);
            String afVersion = AppsflyerUtil.getVersion();
            // Null IDs from the attribution library become empty strings so the keys are always
            // present.
            jsonObject.put("$appsflyer_id", appsFlyerUID == null ? "" : appsFlyerUID);
            jsonObject.put("$af_version", afVersion == null ? "" : afVersion);

            jsonObject.put("$channel_version", "5.0.0.28");

            if (sContext != null) {
                jsonObject.put("$hgsdk_device_id", Utils.getDeviceID(sContext));
                jsonObject.put("$hgsdk_gaid", GoogleIDUtils.getCacheGAID());
                jsonObject.put("$hgsdk_gfsid", GoogleIDUtils.getGfsID(sContext));
            }

            String pushToken = FirebaseUtil.getToken();
            jsonObject.put("$push_token",  pushToken == null ? "" : pushToken);
            // "firebase" is written only for a non-empty token; otherwise both push keys are empty
            // strings.
            jsonObject.put("$push_type", pushToken != null && !pushToken.isEmpty() ? "firebase" : "");
            // The pure-version flag is sent as the string "1" or "0".
            jsonObject.put("is_upv", Global.getInstance().isPureUSDKVersion() ? "1" : "0");
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void registerGameProperties(Context context) {
        try {
            // Returns without registering if DataAPI is not ready; startDataAnalyze calls this
            // only after initialDataApi on the same pool thread, which meets that precondition.
            if (!isInit()) return;
            Object mDataAPI = getDataAPI(context);
            Class<?> mDataDynamicSuperProperties = BusinessUtils.forName(
                    "com.misaza.analytics.android.sdk.DataGameProperties","com.syvinor.analytics.android.sdk.DataGameProperties");
            // The proxy answers any method of the properties interface with getGameProperties(),
            // whatever the method or arguments, and SDK_TYPE is passed as the first argument.
            ReflectionUtil.invokeDeclaredMethod(mDataAPI, "registerGameProperties",
                    new Object[]{SDK_TYPE, Proxy.newProxyInstance(mDataAPI.getClass().getClassLoader(), new Class[]{mDataDynamicSuperProperties}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return getGameProperties();
                        }
                    })}, new Class[]{String.class, mDataDynamicSuperProperties});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerDynamicSuperProperties(Context context) {
        try {
            // Same precondition as registerGameProperties: nothing is registered before DataAPI is
            // initialised.
            if (!isInit()) return;
            Object mDataAPI = getDataAPI(context);
            Class<?> mDataDynamicSuperProperties = BusinessUtils.forName(
                    "com.misaza.analytics.android.sdk.DataDynamicSuperProperties","com.syvinor.analytics.android.sdk.DataDynamicSuperProperties");
            // The proxy answers any method of this interface with getPublicProperties(), so the
            // values are rebuilt each time DataAPI asks for them.
            ReflectionUtil.invokeDeclaredMethod(mDataAPI, "registerDynamicSuperProperties",
                    new Object[]{SDK_TYPE, Proxy.newProxyInstance(mDataAPI.getClass().getClassLoader(), new Class[]{mDataDynamicSuperProperties}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return getPublicProperties();
                        }
                    })}, new Class[]{String.class, mDataDynamicSuperProperties});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void payCancelDialogInfo(Context context, String event, String helpType, String helpValue) {
        try {
            JSONObject json = new JSONObject();
            json.put("help_type", helpType);
            json.put("help_value", helpValue);
            // The caller supplies the event name, so one helper serves several pay-cancel dialog
            // events.
            DataAnalyzeUtils.track(context, event, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public static void payCancelDialogRetainSwitch (Context context, String helpType,
                                                    String helpValue, String closeS,String closeF){
        try {
            JSONObject json = new JSONObject();
            // The two close flags are written under "retain_switch" and "five_day", next to the
            // help type and value.
            json.put("retain_switch", closeS);
            json.put("five_day", closeF);
            json.put("help_type", helpType);
            json.put("help_value", helpValue);
            DataAnalyzeUtils.track(context, "g_p_retain_switch", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public static void googleAgeSignalTrack(Context context, String errorCode, String status,
                                            String userStatus, String age,
                                            String installId) {
        // A JSONException is swallowed without logging, and the event is then skipped.
        JSONObject json = new JSONObject();
        try {
            json.put("reason", errorCode);
            json.put("ageLower", status);
            json.put("ageUpper", userStatus);
            json.put("installId", age);
            json.put("userStatus", installId);

            DataAnalyzeUtils.track(context, "g_l_getagerange", json);
        } catch (JSONException e) {

        }
    }

    public static void setMarketOnTrackEventListener(final Context context) {
        Log.d(TAG, "setMarketOnTrackEventListener");
        try {
            // reading a static field loads MarketSDK before its setter is looked up
            int marketState = MarketSDK.sdkState;
            // getMethod finds only public methods. setAccessible is applied before the call, and
            // the static setter is invoked with MarketSDK.class as the receiver, which Java
            // ignores for static methods.
            Method m = MarketSDK.class.getMethod("setOnTrackEventListener", OnTrackEventListener.class);
            m.setAccessible(true);
            // The proxy is built from the caller context's class loader, and that context is
            // captured and reused for every forwarded event.
            m.invoke(MarketSDK.class, Proxy.newProxyInstance(context.getClassLoader(), new Class[]{OnTrackEventListener.class}, new InvocationHandler() {
                public Object invoke(Object o, Method method, Object[] args) throws Throwable {
                    try {
                        Log.d(TAG, "marketOnTrackEvent invoke");
                        // Only onTrackEvent with two String arguments is forwarded: the first is
                        // the event name, the second JSON text. Empty text becomes an empty
                        // object, while malformed text throws JSONException and the Throwable
                        // catch drops that single event.
                        if (method.getName().equals("onTrackEvent") && args.length == 2 && args[0] instanceof String && args[1] instanceof String) {
                            DataAnalyzeUtils.track(context, (String) args[0], TextUtils.isEmpty((String) args[1]) ? new JSONObject() : new JSONObject((String) args[1]));
                            Log.d(TAG, "marketOnTrackEvent..track start..event=" + args[0] + ",json=" + args[1]);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // All listener methods return null to the caller.
                    return null;
                }
            }));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void checkPurchasesAvailability(Context context, String serverPayType, String goodsId, String orderId) {
        TrackEvent.T(context, "g_p_checkPurchasesAvailability",
                "PayType", serverPayType, "developerPayload", goodsId, "goodsId", orderId);
    }

    public static void startBillingConnection(Context context, String serverPayType,  String goodsId, String orderId) {
        TrackEvent.T(context, "g_p_startBillingConnection",
                "PayType", serverPayType, "developerPayload", goodsId, "goodsId", orderId);
    }


    public static void startBillingConnectionFinish(Context context, String serverPayType, String goodsId, String orderId, int responseCode) {
        TrackEvent.T(context, "g_p_startBillingConnection_finish",
                "PayType", serverPayType, "developerPayload", goodsId, "goodsId", orderId, "responseCode", responseCode);
    }


    public static void startBillingConnectionError(Context context, String serverPayType, String goodsId, String orderId) {
        TrackEvent.T(context, "g_p_startBillingConnection_error",
                "PayType", serverPayType, "developerPayload", goodsId, "goodsId", orderId);
    }


    public static void queryPurchasesAsync(Context context, String serverPayType) {
        TrackEvent.T(context, "g_p_queryPurchasesAsync", "PayType", serverPayType);
    }



    public static void queryPurchasesAsyncResult(Context context, String serverPayType,
                                                 String errorCode, String status) {
        TrackEvent.TS(context, "g_p_queryPurchasesAsync", "result", "PayType", serverPayType, "purchaseState", errorCode,
                "purchaseId", status);
    }

    public static void startDataAnalyze(final Context context, String url) {
        try {
            Log.d(TAG, "ini");
            // The application context is stored, not the passed one, so the static field does not
            // pin an Activity.
            sContext = context.getApplicationContext();

            SERVER_URL = url;
            // An empty or null url falls back to the built-in default endpoint.
            if (TextUtils.isEmpty(SERVER_URL)) {
                SERVER_URL = "https://data-track-global.analytics.example/v3/track/android/data";
            }
            // Initialisation runs on a pool thread and this method returns at once; until the task
            // sets sDataApi, events are dropped. The order inside matters: both register methods
            // return early unless initialDataApi has already set sDataApi.
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The caller's context goes to initialDataApi, which itself asks for the
                    // application context only for sharedInstance.
                    initialDataApi(context, SERVER_URL, SDK_TYPE);
                    registerGameProperties(context);
                    registerDynamicSuperProperties(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startDataAnalyze(Context context, String serverURL, Map<String, String> uploadingIntervalMillis, int dataPort, boolean isReportNetDomainStatus) {
        try {
            Log.d(TAG, "ini");
            // This overload stores sContext and forwards everything to DataAPI's
            // startGlobalDataApi on the calling thread. It leaves sDataApi and SERVER_URL as they
            // are and registers no property callbacks.
            sContext = context.getApplicationContext();

            ReflectionUtil.invokeStaticMethod("com.misaza.analytics.android.sdk.DataAPI", "com.syvinor.analytics.android.sdk.DataAPI",
                    "startGlobalDataApi",
                    new Object[]{context, serverURL, uploadingIntervalMillis, dataPort, isReportNetDomainStatus}, Context.class, String.class, Map.class, int.class, boolean.class  );


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void netDomainStatus(String url, long cost, int status, String errMsg) {
        try {
            // Uses the stored context, so this is a no-op before startDataAnalyze has run.
            if (sContext == null) return;

            JSONObject json = new JSONObject();
            json.put("domain", url);
            // The delay and status are sent as strings, e.g. a cost of 120 becomes "120".
            json.put("delay", String.valueOf(cost));
            json.put("status", String.valueOf(status));
            json.put("msg", errMsg);
            DataAnalyzeUtils.track(sContext, "net_status", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportPayMsg(Context context, String orderId, double amountUsd, String currency, String goodsName, OrderResult orderResult, String serverPayType) {
        try {
            Log.d(TAG, "reportPayMsg...order=" + orderId + ", amount=" + amountUsd + ", currency=" + currency + ", goodsId=" + goodsName + ", payType=" + serverPayType);
            // The explicit orderId, amountUsd and currency override the matching orderResult
            // fields; see getOrderInfo.
            JSONObject json = getOrderInfo(orderResult, orderId, amountUsd, currency);

            json.put("hg_pay_type", serverPayType);
            // Epoch milliseconds, written as a string.
            json.put("hg_time", System.currentTimeMillis() + "");

            RoleInfo roleInfo = Global.getInstance().getRoleInfoResult();
            if (roleInfo != null) {
                json.put("hg_role_id", roleInfo.getRoleId());
            }

            json.put("hg_network_type", NetworkUtils.networkType(context));
            // The carrier is always sent as an empty string.
            json.put("hg_carrier", "");
            String hgModel = Build.MODEL;
            // An empty or null model becomes "UNKNOWN", and the value is trimmed so stray spaces
            // do not split reports.
            if (TextUtils.isEmpty(hgModel)) {
                hgModel = "UNKNOWN";
            }
            hgModel = hgModel.trim();
            json.put("hg_model", hgModel);
            String hgOsVersion = Build.VERSION.RELEASE;
            // Only a null release string is replaced; an empty one is sent as is.
            if (hgOsVersion == null) {
                hgOsVersion = "UNKNOWN";
            }
            json.put("hg_os_version", hgOsVersion);
            // The same hg_ fields go two ways: as a Bundle to the attribution event through
            // MarketUtils, and as JSON to DataAPI under the same event name.
            MarketUtils.getInstance().setAppsflyerEvent("hg_af_pay", jsonToBundle(json));
            DataAnalyzeUtils.track(context, "hg_af_pay", json);
            Log.d(TAG, "reportPayMsg...json=" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportLoginMsg(Context context,LoginResult loginResult) {
        try {
            JSONObject json = new JSONObject();
            json.put("hg_time", System.currentTimeMillis() + "");
            // loginResult must be non-null: a null throws NullPointerException, which the
            // JSONException catch does not handle.
            json.put("hg_login_type", loginResult.getLoginType());
            json.put("hg_uid", loginResult.getSuid());
            json.put("hg_carrier", "");
            json.put("hg_network_type", NetworkUtils.networkType(context));
            String hgModel = Build.MODEL;
            if (TextUtils.isEmpty(hgModel)) {
                hgModel = "UNKNOWN";
            }
            hgModel = hgModel.trim();
            json.put("hg_model", hgModel);
            String hgOsVersion = Build.VERSION.RELEASE;
            if (hgOsVersion == null) {
                hgOsVersion = "UNKNOWN";
            }
            json.put("hg_os_version", hgOsVersion);
            MarketUtils.getInstance().setAppsflyerEvent("hg_af_login",  jsonToBundle(json));
            // The event goes through track, whose context argument only feeds getDataAPI, and that
            // ignores it.
            DataAnalyzeUtils.track(sContext, "hg_af_login", json);
            Log.d(TAG, "reportLoginMsg...json=" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private static JSONObject getOrderInfo(OrderResult orderResult, String orderId, double amountUsd, String currency) throws JSONException {
        JSONObject json = new JSONObject();

        // The orderResult values are written first, so any explicit argument below replaces them.
        if (orderResult != null) {
            json.put("hg_order_id", orderResult.getHgOrderNum());
            json.put("hg_amount", orderResult.getAmount());
            json.put("hg_currency", orderResult.getCurrency());
            json.put("hg_goods_id", orderResult.getGoodsId());
        }

        // 外部传入
        if (amountUsd > 0) {
            json.put("hg_amount", amountUsd);
        }
        if (!TextUtils.isEmpty(currency)) {
            json.put("hg_currency", currency);
        }
        if (!TextUtils.isEmpty(orderId)) {
            json.put("hg_order_id", orderId);
        }
        Log.d(TAG, "getOrderInfo...json=" +  json.toString());
        return json;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // The flags argument 0 requests no extra package data; only versionName is read.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns "" when the package lookup fails, but passes on a null versionName unchanged.
        return versionName;
    }
}
