/*
 * Adapts the AppLog SDK to the IThird contract. init reads the app id, channel and game-mode flag
 * from the config map and starts AppLog, or clears the enabled flag when no app id is configured.
 * onResume, onPause and sendEvent check that flag before calling AppLog. sendEvent treats the
 * event name as a numeric code and maps each known code to a GameReportHelper or WhalerGameHelper
 * call, with fields read from the bundle. The other lifecycle callbacks, logPurchase and the
 * valued sendEvent do nothing.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.WhalerGameHelper;
import com.misaza.market.flatten.app.AppState;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.StringUtils;

import java.util.Map;

/**
 * 字节跳动应用分析
 */
public class ThirdRangersAppLog extends BaseThird {

    /**
     * Starts true and is only cleared by init when the app id is blank. Nothing sets it back, so
     * resume, pause and event calls then log and return for the rest of the object's life.
     */
    private boolean enabled = true;

    public ThirdRangersAppLog(Context context) {
        super(context);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.RANGERS_APP_LOG;
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        if (!enabled) {
            Logger.logError("onResume...Not config rangers appId");
            return;
        }
        AppLog.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (!enabled) {
            Logger.logError("onPause...Not config rangers appId");
            return;
        }
        AppLog.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int i, int i1, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int i, String[] strings, int[] ints) {

    }

    @Override
    void init(Map<String, Object> map) {
        // A blank id, as judged by StringUtils.isBlank, disables the adapter before any other key
        // is read.
        String appId = (String) map.get("rangers_app_log_app_id");
        if (StringUtils.isBlank(appId)) {
            Logger.logError("init...Not config rangers appId");
            enabled = false;
            return;
        }

        String channel = (String) map.get("rangers_app_log_channel");
        // The Boolean is unboxed, so this key has to be present in the map once an app id is set.
        // Its value switches AppLog's play mode.
        boolean isGameMode = (Boolean) map.get("rangers_app_log_is_game_mode");
        InitConfig config = new InitConfig(appId, channel);
        config.setUriConfig(0);
        config.setEnablePlay(isGameMode);
        config.setAbEnable(false);
        config.setAutoStart(true);
        // AppLog is initialised with the Application from AppState, not with the context passed to
        // the constructor.
        AppLog.init(AppState.getInstance().getApplication(), config);
    }


    @Override
    public void sendEvent(String eventName, Bundle bundle) {
        if (!enabled) {
            Logger.logError("sendEvent...Not config rangers appId");
            return;
        }
        Logger.logDebug("rangers event: " + eventName);
        try {
            // A name that is not an integer throws NumberFormatException and falls to the catch
            // below. For example, "10011" calls getCoins, "login" becomes custom_event, and an
            // integer with no case, such as "10001", is ignored by default.
            int event = Integer.parseInt(eventName);
            switch (event) {
                case 10006: {
                    String registerType = bundle.getString("register_type");
                    GameReportHelper.onEventRegister(registerType, true);
                    break;
                }
                // Codes 10007 and 10009 both report a successful purchase from the same bundle
                // fields. Bundle.getInt yields 0 for a missing count or amount.
                case 10007:
                case 10009: {
                    String goodsType = bundle.getString("goods_type");
                    String goodsName = bundle.getString("goods_name");
                    String goodsId = bundle.getString("goods_id");
                    int goodsCount = bundle.getInt("goods_count");
                    String goodsPayType = bundle.getString("goods_pay_type");
                    String goodsCurrency = bundle.getString("goods_currency");
                    int goodsAmount = bundle.getInt("goods_amount");

                    GameReportHelper.onEventPurchase(goodsType, goodsName, goodsId, goodsCount, goodsPayType, goodsCurrency, true, goodsAmount);
                    break;
                }
                case 10010: {
                    int roleLevel = bundle.getInt("role_level");
                    int getExp = bundle.getInt("get_exp");
                    String method = bundle.getString("method");
                    int afLev = bundle.getInt("af_lev");
                    WhalerGameHelper.levelUp(roleLevel, getExp, method, afLev, null);
                    break;
                }
                // These two codes share their field reads and differ only in reporting coins
                // gained or coins spent.
                case 10011:
                case 10012: {
                    String coinType = bundle.getString("coin_type");
                    String coinMethod = bundle.getString("coin_method");
                    int coinCount = bundle.getInt("coin_count");
                    if (event == 10011) {
                        WhalerGameHelper.getCoins(coinType, coinMethod, coinCount, null);
                    } else {
                        WhalerGameHelper.costCoins(coinType, coinMethod, coinCount, null);
                    }
                    break;
                }
                // The three ad codes share the type and position fields; only 10018 also reads
                // ad_result.
                case 10016:
                case 10017:
                case 10018: {
                    String adType = bundle.getString("ad_type");
                    String adPositionType = bundle.getString("ad_position_type");
                    String adPosition = bundle.getString("ad_position");
                    if (event == 10016) {
                        WhalerGameHelper.adButtonClick(adType, adPositionType, adPosition, null);
                    } else if (event == 10017) {
                        WhalerGameHelper.adShow(adType, adPositionType, adPosition, null);
                    } else {
                        String adResult = bundle.getString("ad_result");
                        WhalerGameHelper.adShowEnd(adType, adPositionType, adPosition, adResult, null);
                    }
                    break;
                }
                case 10015: {
                    String socialType = bundle.getString("bind_social_account_type");
                    GameReportHelper.onEventAccessAccount(socialType, true);
                    break;
                }
                case 10013: {
                    String roleId = bundle.getString("role_id");
                    GameReportHelper.onEventCreateGameRole(roleId);
                    break;
                }
                case 10014: {
                    String taskId = bundle.getString("task_id");
                    String taskType = bundle.getString("task_type");
                    String taskName = bundle.getString("task_name");
                    int taskSort = bundle.getInt("task_sort");
                    GameReportHelper.onEventQuest(taskId, taskType, taskName, taskSort, true, "");
                    break;
                }
                case 10019: {
                    AppLog.setUserUniqueID("");
                    break;
                }
                case 10003: {
                    String userId = bundle.getString("user_id");
                    AppLog.setUserUniqueID(userId);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            AppLog.onEventV3("custom_event", bundle);
        }
    }

    @Override
    public void logPurchase(String currencyName, double revenue, String currency) {

    }

    @Override
    public void sendEvent(String eventName, Double doubleValue, Bundle bundle) {
    }
}
