/*
 * Bridges the market SDK's channel callbacks to AdSdkManager for the BDC data channel. init checks
 * the app's manifest meta-data for an access key id and secret and reads a channel name and id
 * from the init map. If either key is blank or anything fails, configured becomes false, and the
 * forwarding methods then log and return. onCreate starts AdSdkManager with the activity and a cps
 * id; onPause, onResume and permission results are passed through. sendEvent turns numeric event
 * names into report maps for recordAction, or into oaid and ads-json updates.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ads.sdk.AdSdkManager;
import com.mirevia.data.HeroBDC;
import com.misaza.market.flatten.app.AppState;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ThirdBdc extends BaseThird {
    /**
     * Starts true, so lifecycle calls made before init runs are still forwarded, with null channel
     * fields.
     */
    private boolean configured = true;
    private String channelName;
    private String channelId;

    public ThirdBdc(Context context) {
        super(context);
    }

    @Override
    void init(Map<String, Object> initMeta) {
        try {
            // A null Application, or a manifest with no meta-data (metaData is null), throws here.
            // The catch then sets configured to false.
            ApplicationInfo appInfo = AppState.getInstance().getApplication().getPackageManager().getApplicationInfo(AppState.getInstance().getApplication().getPackageName(), PackageManager.GET_META_DATA);
            String akId = appInfo.metaData.getString("bdcAccesskeyID");
            String aksecret = appInfo.metaData.getString("bdcAccessKeySecret");
            // Both values must be non-blank. They are only checked here, not passed on.
            if (StringUtils.isBlank(akId) || StringUtils.isBlank(aksecret)) {
                this.configured = false;
                Logger.logError("init...Not config bdc params");
                return;
            }

            // Either value may be null when absent and is passed to AdSdkManager as is. A
            // non-String value throws ClassCastException, which clears configured.
            this.channelName = (String) initMeta.get("bdc_channel_name");
            this.channelId = (String) initMeta.get("bdc_channel_id");

            // The BDC data SDK (HeroBDC) needs an Activity: AdSdkManager starts it in onCreate.

        } catch (Exception e) {
            e.printStackTrace();
            this.configured = false;
        }
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.BDC;
    }

    @Override
    public void onCreate(Activity activity, Bundle dataBundle) {
        if (!configured) {
            Logger.logError("onCreate...Not config bdc params");
            return;
        }
        // dataBundle must be non-null here because there is no try. A missing bdc_cps_id passes
        // null to init.
        String cpsId = dataBundle.getString("bdc_cps_id");
        //初始化SDK
        AdSdkManager.getInstance().init(activity, channelName, channelId, cpsId);
    }

    @Override
    public void onPause(Activity activity) {
        if (!configured) {
            Logger.logError("onPause...Not config bdc params");
            return;
        }
        AdSdkManager.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (!configured) {
            Logger.logError("onRequestPermissionsResult...Not config bdc params");
            return;
        }
        // Only the request code is forwarded; the permissions and results are dropped.
        AdSdkManager.getInstance().onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onResume(Activity activity) {
        if (!configured) {
            Logger.logError("onResume...Not config bdc params");
            return;
        }
        AdSdkManager.getInstance().onResume();
    }

    @Override
    public void sendEvent(String eventName, Double revenue, Bundle bundle) {
        // The revenue variant is ignored for this channel.
        return;
    }

    @Override
    public void sendEvent(String eventName, Bundle bundle) {
        try {
            if (!configured) {
                Logger.logError("sendEvent...Not config bdc params");
                return;
            }
            Logger.logDebug("bdc event: " + eventName);
            // The event name must be a decimal integer. Otherwise NumberFormatException is caught
            // below and the event is dropped. Example: "10023" parses to 10023.
            int event = Integer.parseInt(eventName);
            // Accepted codes are 10001, 10003 to 10005, 10013, 10016 to 10018 and 10023 to 10034.
            // 10020 and 10022 go to their own branches, and any other code, such as 10019 or
            // 10021, does nothing.
            if (event == 10001 || event == 10013
                    || ((event == 10003 || event == 10004 || event == 10005
                    || (event > 10015 && event < 10019) || (event > 10022 && event < 10035)))) {
                // The following ifs test disjoint codes, and every accepted code matches exactly
                // one, so the id and name are always set before being put into the map.
                Map<String, String> reportData = new HashMap<>();
                //记录上报信息eventName
                String integerEventName = "";
                String integerEvnetId = "";

                if (event == 10001) {
                    integerEvnetId = "20001";
                    integerEventName = "open_game";
                }
                // Codes that read the bundle throw on a null bundle, and the exception is caught
                // below. 10001, 10024 and 10025 never read it, so a null bundle is fine for them.
                if (event == 10023) {
                    integerEvnetId = "20002";
                    integerEventName = "update_game";

                    reportData.put("update_id", bundle.getString("update_id", ""));
                    reportData.put("update_state", bundle.getString("update_state", ""));
                    reportData.put("duration_time", bundle.getString("duration_time", ""));
                }
                if (event == 10024) {
                    integerEvnetId = "20013";
                    integerEventName = "game_first_page";
                }

                if (event == 10003 || event == 10004 || event == 10005) {
                    integerEvnetId = "20003";
                    integerEventName = "sdk_login";
                    reportData.put("login_state", bundle.getString("login_status", ""));
                    reportData.put("ads_json", HeroBDC.getInstance().getAdsJson());
                }
                if (event == 10025) {
                    integerEvnetId = "20014";
                    integerEventName = "after_sdklogin_page";
                }
                if (event == 10026) {
                    integerEvnetId = "20004";
                    integerEventName = "service_state";
                    reportData.put("sl_server_id", bundle.getString("server_id", ""));
                    reportData.put("service_state", bundle.getString("server_state", ""));
                }
                if (event == 10027) {
                    integerEvnetId = "20005";
                    integerEventName = "wait_state";
                    reportData.put("sl_server_id", bundle.getString("server_id", ""));
                    String stateStr = bundle.getString("wait_status", "");
                    // wait_status "0" becomes "1" and "3" becomes "2"; any other value, for
                    // example "1", passes through unchanged.
                    if (stateStr.equals("0")) {
                        stateStr = "1";
                    } else if (stateStr.equals("3")) {
                        stateStr = "2";
                    }
                    reportData.put("waiting_state", stateStr);
                }

                if (event == 10013) {
                    integerEvnetId = "20006";
                    integerEventName = "creat_role";
                    String integerEvnetStr = bundle.getString("create_new_role_status", "");
                    // The else-if keeps this to a single remap: "1" becomes "2" and stops there
                    // rather than going on to "3".
                    if (integerEvnetStr.equals("1")) {
                        integerEvnetStr = "2";
                    } else if (integerEvnetStr.equals("2")) {
                        integerEvnetStr = "3";
                    }
                    reportData.put("creat_role_state", integerEvnetStr);
                    reportData.put("creat_fail_reason", bundle.getString("fail_reason", ""));
                }
                if (event == 10029) {
                    integerEvnetId = "20007";  //角色登录状态
                    integerEventName = "role_login";
                    reportData.put("role_login_state", bundle.getString("role_login_status", ""));
                    reportData.put("role_login_reason", bundle.getString("fail_reason", ""));
                    reportData.put("ads_json", HeroBDC.getInstance().getAdsJson());

                }
                if (event == 10028) {
                    integerEvnetId = "20008";  //角色  enter_game    10028
                    integerEventName = "enter_game";
                    reportData.put("role_name", bundle.getString("role_name", ""));
                    // getInt returns 0 for a missing key, so an absent role_level is reported as
                    // "0".
                    reportData.put("role_level", String.valueOf(bundle.getInt("role_level")));
                    reportData.put("vip_level", bundle.getString("vip_level", ""));
                    reportData.put("phy_balance", bundle.getString("phy_balance", ""));
                    reportData.put("currency_info", bundle.getString("currency_info", ""));
                }
                if (event == 10030) {
                    integerEvnetId = "20009";  //角色   into_game  10030
                    integerEventName = "into_game";
                    reportData.put("duration_time", bundle.getString("duration_time", ""));
                }
                if (event == 10031) {
                    integerEvnetId = "20010";  //角色   award_button_click  10031
                    integerEventName = "award_button_click";
                    reportData.put("taskid", bundle.getString("task_id", ""));
                    // Unlike the other fields, this one defaults to "1" when task_state is
                    // missing.
                    reportData.put("get_award_state", bundle.getString("task_state", "1"));

                }

                if (event == 10032) {
                    integerEvnetId = "20011";  //角色   create_order  10032
                    integerEventName = "create_order";
                    reportData.put("product_id", bundle.getString("goods_id", ""));
                    reportData.put("product_type", bundle.getString("goods_type", ""));
                    reportData.put("order_create_time", bundle.getString("order_create_time", ""));
                    reportData.put("game_order_id", bundle.getString("game_order_id", ""));
                }

                if (event == 10033) {
                    integerEvnetId = "20012";  //角色   user_guide  10033
                    integerEventName = "user_guide";
                    reportData.put("guide_id", bundle.getString("guide_id", ""));
                    reportData.put("guide_num", bundle.getString("guide_num", ""));
                }

                if (event == 10034) {
                    integerEvnetId = "20020";  //角色   page_do  10034
                    integerEventName = "page_do";
                    //                  离开页面id\<String>             到达页面id\<String>
                    reportData.put("leave_page_id", bundle.getString("leave_page_id", ""));
                    reportData.put("arrive_page_id", bundle.getString("arrive_page_id", ""));

                    reportData.put("leave_page_name", bundle.getString("leave_page_name", ""));
                    reportData.put("arrive_page_name", bundle.getString("arrive_page_name", ""));

                    reportData.put("operate_way", bundle.getString("operate_way", ""));
                }
                // The three ad codes share event id 20021 and differ only by name. Only the close
                // event adds a duration, read from ad_duration_time.
                if (event == 10017 || event == 10018 || event == 10016) {
                    integerEvnetId = "20021";
                    if (event == 10017) {
                        integerEventName = "ads_page_open";
                    } else if (event == 10018) {
                        integerEventName = "ads_page_close";
                        reportData.put("duration_time", bundle.getString("ad_duration_time", ""));
                    } else {
                        integerEventName = "ads_page_click";
                    }
                    reportData.put("role_level", String.valueOf(bundle.getInt("role_level")));
                    reportData.put("vip_level", bundle.getString("vip_level", ""));
                    reportData.put("position_id", bundle.getString("ad_position_id", ""));// 广告位ID
                    reportData.put("content_id", bundle.getString("ad_content_id", ""));// 广告内容ID

                }
                // The common fields are added last. server_id, user_id and role_id hold their own
                // key names as fixed strings, and role_key holds "role_id", none of them taken
                // from the bundle.
                reportData.put("event_id", integerEvnetId);
                reportData.put("event_name", integerEventName);
                reportData.put("server_id", "server_id");
                reportData.put("user_id", "user_id");
                reportData.put("role_id", "role_id");
                reportData.put("role_key", "role_id");
                // Example: "10027" with server_id "s1" and wait_status "0" records {sl_server_id:
                // s1, waiting_state: 1, event_id: 20005, event_name: wait_state} plus the fixed
                // fields.
                AdSdkManager.getInstance().recordAction(reportData);
            } else if (event == 10020) {
                // A missing key passes null to the update; 10022 below does the same with ad_json.
                AdSdkManager.getInstance().updateOaid(bundle.getString("oaid"));
            } else if (event == 10022) {
                AdSdkManager.getInstance().updateAdsJson(bundle.getString("ad_json"));
            }

        } catch (Exception e) {
            // Failures are only printed. Nothing is reported to MarketSDK from this class.
            e.printStackTrace();
        }
    }

    @Override
    public void logPurchase(String productId, double price, String currency) {

    }

    @Override
    public void onStart(Activity activity) {
    }


    @Override
    public void onStop(Activity activity) {
    }


    @Override
    public void onRestart(Activity activity) {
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
}
