/*
 * Maps numeric event names to calls on GDTAction and its ActionUtils helpers. init reads the user
 * action set id and secret key from the properties map and clears enabled when either is blank,
 * after which sendEvent returns early. sendEvent parses the name as an integer, picks a call by
 * code and reads typed fields from args; listed codes trigger a call and all other codes do
 * nothing. Names that do not parse, and exceptions thrown inside a case, end in the catch block,
 * which logs the event as a custom action with the bundle converted to JSON. logPurchase, the
 * sendEvent overload taking valueToSum and the lifecycle callbacks do nothing.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.market.flatten.app.AppState;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.StringUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdGdtAction extends BaseThird {

    // 是否可以发送事件
    private boolean enabled = true;

    public ThirdGdtAction(Context context) {
        super(context);
    }

    @Override
    void init(Map<String, Object> properties) {
        // 广点通
        final String gdtUserActionSetId = (String) properties.get("gdt_user_action_set_id");
        // Both values must be non-blank; an absent entry counts as blank.
        final String gdtAppSecretKey = (String) properties.get("gdt_app_secret_key");
        if (StringUtils.isBlank(gdtUserActionSetId) || StringUtils.isBlank(gdtAppSecretKey)) {
            Logger.logError("init...Not config gdt params");
            enabled = false;
        }
        final String channel_id = (String) properties.get("gdt_channel_id");
        // The channel id is optional and is passed as read, possibly null.
        GDTAction.init(AppState.getInstance().getApplication(), gdtUserActionSetId, gdtAppSecretKey, channel_id);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.GDT_ACTION;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void logPurchase(String orderId, double amount, String currency) {

    }

    @Override
    public void sendEvent(String name, Double valueToSum, Bundle args) {

    }

    @Override
    public void sendEvent(String name, Bundle args) {
        try {
            // Returning here inside the try means the custom-action fallback is skipped as well.
            if (!enabled) {
                Logger.logError("sendEvent...Not config gdt params");
                return;
            }
            Logger.logDebug("gdt event: " + name);
            // A non-numeric name such as "level_up" throws NumberFormatException here and goes to
            // the catch block.
            int eventId = Integer.parseInt(name);
            switch (eventId) {
                case 10001:
                    GDTAction.logAction("START_APP");
                    break;
                case 10019:
                    GDTAction.setUserUniqueId("");
                    break;
                case 10003:
                    // Code 10003 sets the user id and then reports a successful login, while 10005
                    // reports a failed login and leaves the id unchanged.
                    GDTAction.setUserUniqueId(args.getString("user_id"));
                    ActionUtils.onLogin(args.getString("login_type"), true);
                    break;
                case 10005:
                    ActionUtils.onLogin(args.getString("login_type"), false);
                    break;
                case 10006:
                    ActionUtils.onRegister(args.getString("register_type"), true);
                    break;
                case 10009:
                // Codes 10009 and 10007 share this call, and only 10007 passes true as the last
                // argument. goods_count defaults to 1 when absent, while goods_amount falls back
                // to getInt's default of 0.
                case 10007:
                    ActionUtils.onPurchase(args.getString("goods_type"),args.getString("goods_name"),args.getString("goods_id"),args.getInt("goods_count",1),args.getString("goods_pay_type"),args.getString("goods_currency"),args.getInt("goods_amount"),eventId == 10007 ? true :false);
                    break;
                case 10013:
                    ActionUtils.onCreateRole(args.getString("role_name"));
                    break;
                case 10010:
                    ActionUtils.onUpdateLevel(args.getInt("role_level"));
                    break;
                case 10015:
                    ActionUtils.onBindAccount(args.getString("bind_social_account_type"),true);
                    break;
                case 10014:
                    // If "task_state" is absent, getString returns null and equals throws, so the
                    // event is logged through the catch block as a custom action named "10014".
                    ActionUtils.onQuestFinish(args.getString("task_id"),args.getString("task_type"),args.getString("task_name"),args.getInt("task_sort"),
                            args.getString("task_desc"),args.getString("task_state").equals("1"));
                    break;
                case 10032:
                    // getBoolean returns false for flags that are absent.
                    ActionUtils.onCheckout(args.getString("goods_type"),args.getString("goods_name"),args.getString("goods_id"),
                            args.getInt("goods_count",1),args.getBoolean("is_use_virtual_currency"),
                            args.getString("virtual_currency_name"),args.getString("goods_currency"),args.getBoolean("is_create_order_success"));
                    break;
                case 10035:
                    GDTAction.logAction("PAGE_VIEW");
                    break;
                case 10036:
                    GDTAction.logAction("VIEW_CONTENT");
                    break;
                case 10037:
                    GDTAction.logAction("SHARE");
                    break;
                // Numeric codes that are not listed, such as 10002, lead to no call at all.
                default:
                    break;
            }
        } catch (Exception e) {
            // non-numeric or failing events are forwarded as a custom action with the bundle as JSON
            JSONObject jsonObject = new JSONObject();
            // Also reached by failures inside a known case, so that event is then logged again as
            // a custom action under its numeric name. A null bundle gives an empty JSON.
            Set<String> keys = args != null ? args.keySet() : Collections.<String>emptySet();
            // Each key is copied separately; a value that JSONObject rejects is skipped after its
            // stack trace is printed, and the remaining keys are still copied.
            for (String key : keys) {
                try {
                    jsonObject.put(key, args.get(key));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
            // The custom action uses the raw event name, whether numeric or not.
            GDTAction.logAction(name, jsonObject);
        }
    }
}
