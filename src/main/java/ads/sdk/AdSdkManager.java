/*
 * A single shared manager sets up the ads SDK and gates its calls on whether setup succeeded. init
 * stores the activity, registers this object as SdkCore's init listener, fetches the advertising
 * ID on a background thread, then starts SdkCore and ActivityTracker. SdkCore reports back through
 * onSuccess or onFailure, which set the static initSuccess flag and pass the result on to
 * statusListener. updateAdsJson, updateOaid, recordAction and recordActionByJson log an error and
 * do nothing while initSuccess is false. Static fields hold the latest gaid, adsJson and
 * idSourceType, and accepted values are also saved through Prefs.
 */
package ads.sdk;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.SdkCore;
import debug.DebugHelper;
import model.ResultData;
import tracker.ActivityTracker;
import util.DebugLogger;
import util.Logger;
import util.Prefs;

/**
 * SDK的管理类
 *
 * <p>BDC SDK通过{@link AdSdkManager}进行初始化和调用各项功能接口。
 */
public class AdSdkManager implements SdkCore.InitListener
{
  /**
   * Set by init; nothing in this class reads these three fields afterwards.
   */
  String channelId;
  String appKey;
  String appSecret;

  /**
   * 初始化开始时重置的状态标记
   */
  public static boolean adsInitReady;

  /**
   * 时区
   */
  public static String timeZoneId = "Asia/Chongqing";

  /**
   * Google Advertising ID, 即GAID
   */
  static String gaid;

  /**
   * ads_json数据
   */
  static String adsJson;

  /**
   * adid/oaid/gaid的来源
   *
   * <p>1为OAID</p>
   * <p>3为GAID</p>
   */
  public static String idSourceType;

  /**
   * SDK 初始化状态
   */
  public static boolean initSuccess = false;

  /**
   * SDK的初始化状态回调
   */
  public interface StatusListener
  {
    /**
     * SDK 初始化成功状态回调
     */
    void onSuccess();
    /**
     * SDK 初始化失败状态回调
     */
    void onFailure(String error);
  }

  /**
   * 结果数据回调接口
   */
  public interface ResultCallback
  {
    /**
     * 结果返回
     *
     * @param result 重要参数和数据
     */
    void onResult(ResultData result);
  }

  /**
   * SDK状态监听实例
   * 接入方可通过通过接入该监听，实时监听SDK的初始化状态。
   */
  private StatusListener statusListener;

  /**
   * SDK全局Context
   */
  private Context appContext;

  /**
   * SDK实例
   */
  private static volatile AdSdkManager instance;

  /**
   * 结果数据回调
   */
  public static ResultCallback callback;

  /**
   * 模块列表
   */
  public static List sdkModules;

  /**
   * 获取SDK实例
   * @return AdSdkManager
   */
  public static synchronized AdSdkManager getInstance()
  {
    // The first test skips locking once the instance exists; the second test inside the class lock
    // lets only one caller construct it.
    if (instance == null)
    {
      synchronized (AdSdkManager.class)
      {
        if (instance == null)
        {
          instance = new AdSdkManager();
        }
      }
    }
    return instance;
  }

  /**
   * 获取 GAID
   *
   * @param context 应用上下文
   * @return gaidStr
   */
  public static String getGaid(Context context)
  {
    // Stays empty unless the lookup succeeds. An empty result means no ID was found.
    String gaidStr = "";
    // Stays null when either catch branch below runs, which makes the method return the empty
    // string at the null check.
    AdvertisingIdClient.Info adInfo = null;
    try
    {
      adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
    }
    catch (Exception eee)
    {
      try
      {
        DebugLogger.warn("1该设备没有安装谷歌服务或没有谷歌广告ID，国内游戏请忽略该提示", eee + "");
      }
      catch (Error error)
      {
        error.printStackTrace();
        return "";
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return "";
      }
    }
    catch (Error error)
    {
      try
      {
        DebugLogger.warn("获取gaid出错！！！如果是国内游戏请忽略该提示。" +
                "如果是海外游戏，需添加依赖：",
            "implementation 'com.google.android.gms:play-services-ads-identifier:17.0.0'");
      }
      catch (Error errorr)
      {
        errorr.printStackTrace();
        return "";
      }
      catch (Exception ee)
      {
        ee.printStackTrace();
        return "";
      }
    }
    if (adInfo == null)
    {
      return gaidStr;
    }
    try
    {
      try
      {
        // If getId throws, gaidStr is still empty and the empty string is returned.
        gaidStr = adInfo.getId();
        Logger.info("BDCSDK获取到的谷歌广告id(gaid)为：", gaidStr);
        DebugLogger.info("BDCSDK获取到的谷歌广告id(gaid)为：", gaidStr);
      }
      catch (Exception eee)
      {
        DebugLogger.warn("2该设备没有安装谷歌服务或没有谷歌广告ID，国内游戏请忽略该提示", eee + "");
      }
      return gaidStr;
    }
    catch (Error error)
    {
      error.printStackTrace();
      return "";
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * 判断id即将被忽略
   * @param id
   * @return Boolean
   */
  private Boolean isInvalidId(String id)
  {
    // Removes every non-alphanumeric character and then every zero, so an ID made only of zeros
    // and separators counts as invalid. For example, "0000-00" becomes "" and returns true, while
    // "0a-1" becomes "a1" and returns false. The caller must reject null first.
    String pureStr = id.replaceAll("[^a-zA-Z0-9]", "")
        .replaceAll("0", "");
    if (pureStr.length() == 0)
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * 保存获取到的gaid
   *
   * @param AdsIdData 获取到的gaid
   */
  private void saveGaid(String AdsIdData)
  {
    // A null ID changes nothing. Any other value, even an empty one, marks the ID source as "3".
    if (AdsIdData == null)
    {
      return;
    }
    idSourceType = "3";
    if (AdsIdData.isEmpty())
    {
      // An empty lookup result re-sends the previously stored gaid, if there is one, without
      // saving anything.
      if (gaid != null)
      {
        SdkCore.getInstance().updateGaid(gaid);
      }
    } else if (gaid != AdsIdData)
    {
      // A new value is kept in the static field, passed to SdkCore and saved under the key "gaid".
      gaid = AdsIdData;
      SdkCore.getInstance().updateGaid(gaid);
      Prefs.save(appContext, "gaid", gaid);
    }
  }

  /**
   * 各模块初始化成功后的回调
   */
  @Override
  public void onSuccess()
  {
    // Setting this flag unlocks the methods that check initSuccess before doing any work.
    initSuccess = true;
    if (statusListener != null)
    {
      statusListener.onSuccess();
    }
  }

  /**
   * 各模块初始化失败后的回调
   */
  @Override
  public void onFailure(String failureMsg)
  {
    initSuccess = false;
    if (statusListener != null)
    {
      statusListener.onFailure(failureMsg);
    }
  }

  /**
   * 初始化SDK
   *
   * <p>BDC开放接口</p>
   * <p><b>重要：</b>在调用其他业务相关的SDK接口之前，请一定等收到{@link StatusListener}回调。</p>
   * @param activity 应用 Activity
   * @param channelId 渠道id
   * @param appKey 项目id
   * @param appSecret 项目秘钥
   */
  public void init(final Activity activity, final String channelId, final String appKey, final String appSecret)
  {
    try
    {
      if (activity == null)
      {
        Logger.error("初始化时传入的Context为空", "");
        return;
      }
      // Reset before each init attempt.
      adsInitReady = false;
      DebugHelper.init(activity);
      // The listener is registered before SdkCore.init runs, so its success or failure callback
      // reaches this object.
      SdkCore.getInstance().setInitListener(this);
      this.appContext = activity;
      // The advertising-ID lookup blocks, so it runs off the calling thread. It runs alongside
      // SdkCore.init, so updateGaid may reach SdkCore either before or after initialization
      // finishes.
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // 异步获取并保存gaid
          saveGaid(getGaid(activity));
        }
      }).start();
      // app渠道
      this.channelId = channelId;
      // app id
      this.appKey = appKey;
      // app 密钥
      this.appSecret = appSecret;
      SdkCore.getInstance().init(activity, channelId, appKey, appSecret);
      ActivityTracker.getInstance().init(activity);
    }
    catch (Exception e)
    {
      // SdkCore initialization is still attempted when an earlier step throws. If the exception
      // came from ActivityTracker.init, SdkCore.init has already run once before this call.
      SdkCore.getInstance().init(activity, channelId, appKey, appSecret);
      e.printStackTrace();
    }
  }

  /**
   * 传入游戏用户登录时的userId
   *
   * <p>BDC开放接口</p>
   * @param userId 通行证id
   */
  public void setUserId(final String userId)
  {
    SdkCore.getInstance().setUserId(userId);
  }

  /**
   * 更新ads_json并上报广告回传事件
   *
   * @param adsJson 广告回传数据
   */
  public void updateAdsJson(String adsJson)
  {
    if (!initSuccess)
    {
      Logger.error(
          "updataAdsJson接口调用失败",
          "请在BDC初始化成功后再调用该接口。"
          );
      return;
    }
    // The static value is replaced with the debug helper's ads_json before any comparison. The
    // change test below therefore compares the argument with that value, not with the previous
    // argument.
    AdSdkManager.adsJson = DebugHelper.getInstance().getAdsJson();
    try
    {
      // Stops only when both the argument and the debug value are empty. If the argument is empty
      // but the debug value is not, execution continues to the comparison below.
      if (adsJson == null || adsJson.isEmpty())
      {
        if (AdSdkManager.adsJson == null || AdSdkManager.adsJson.isEmpty())
        {
          DebugLogger.error("当前传入的ads_json无值：" + adsJson, "" +
              "接入方可设置开启BDCSDK的Debug功能进行一次调试，如果可以获取到测试使用的ads_json，便可关闭Debug功能并在之后的测试时忽略该提示。\n" +
              "如以上均不匹配，请联系BDCSDK负责人协助联调。\n该问题请认真处理，如线上包有问题会导致数据归因有误。");
          return;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (adsJson.isEmpty() && (AdSdkManager.adsJson.isEmpty() || AdSdkManager.adsJson == null))
      {
        DebugLogger.error("当前传入的ads_json无值2：" + adsJson, "" +
            "接入方可设置开启BDCSDK的Debug功能进行一次调试，如果可以获取到测试使用的ads_json，便可关闭Debug功能并在之后的测试时忽略该提示。" +
            "\n并且应在usdk登陆成功后调用BDCSDK的BdcsdkReflex.getInstance().getUsdkAdsJson();接口" +
            "\n如以上均不匹配，请联系BDCSDK负责人协助联调。\n该问题请认真处理，如线上包有问题会导致数据归因有误。");
        return;
      }
    }
    // Only a non-null argument that differs from the stored value is acted on. It is pushed to
    // SdkCore, reported as event "29997" through recordAction, and saved under the key "adsJson".
    if (adsJson != null && !adsJson.equals(AdSdkManager.adsJson))
    {
      AdSdkManager.adsJson = adsJson;
      SdkCore.getInstance().updateAdsJson(adsJson);
      Logger.info("BDCSDK接收到的ads_json为：", adsJson);
      Map<String, String> eventProperties = new HashMap<>();
      eventProperties.put("event_id", "29997");
      eventProperties.put("event_name", "硬核渠道广告回传");
      eventProperties.put("ads_json", AdSdkManager.adsJson);
      getInstance().recordAction(eventProperties);
      Prefs.save(appContext, "adsJson", AdSdkManager.adsJson);
    }
  }

  /**
   * 【SDK接入】更新和传入OAID
   *
   * @param oaid 当前设备oaid
   */
  public void updateOaid(String oaid)
  {
    // An accepted OAID passes three checks: it is not null, not empty, and not made only of zeros
    // and separators (see isInvalidId).
    if (!initSuccess)
    {
      Logger.error(
          "updataOaid接口调用失败",
          "请在BDC初始化成功后再调用该接口。"
      );
      return;
    }
    try
    {
      if (oaid == null)
      {
        DebugLogger.error("当前传入的oaid为null", "" +
            "接入方可设置开启BDCSDK的Debug功能进行一次调试，如果可以获取到测试使用的oaid，便可关闭Debug功能并在之后的测试时忽略该提示。\n" +
            "如以上均不匹配，请联系BDCSDK负责人协助联调。\n该问题请认真处理，如线上包有问题会导致数据归因有误。");
        return;
      }
      if (oaid.isEmpty())
      {
        DebugLogger.error("当前传入的oaid为空", "" +
            "接入方可设置开启BDCSDK的Debug功能进行一次调试，如果可以获取到测试使用的oaid，便可关闭Debug功能并在之后的测试时忽略该提示。\n" +
            "如以上均不匹配，请联系BDCSDK负责人协助联调。\n该问题请认真处理，如线上包有问题会导致数据归因有误。");
        return;
      }
      if (isInvalidId(oaid))
      {
        DebugLogger.error("当前传入的oaid为0", "" +
            "接入方可设置开启BDCSDK的Debug功能进行一次调试，如果可以获取到测试使用的oaid，便可关闭Debug功能并在之后的测试时忽略该提示。\n" +
            "如以上均不匹配，请联系BDCSDK负责人协助联调。\n该问题请认真处理，如线上包有问题会导致数据归因有误。");
        return;
      }
      // Overwrites the "3" written by saveGaid. Whichever of the two runs last decides the
      // recorded ID source.
      idSourceType = "1";
      SdkCore.getInstance().updateOaid(oaid);
      Prefs.save(appContext, "oaid", oaid);
    }
    catch (Exception e)
    {
      DebugLogger.error("当前传入oaid时发生异常", e + "");
      e.printStackTrace();
    }
  }

  /**
   * 【SDK接入】onTrimMemory调用，当前为空实现
   */
  public void onTrimMemory(int level)
  {
  }

  /**
   * 【SDK接入】destroy调用
   */
  public void onDestroy()
  {
  }

  /**
   * 【SDK接入】resume调用
   */
  public void onResume()
  {
  }

  /**
   * 【SDK接入】pause调用，当前为空实现
   */
  public void onPause()
  {
  }

  /**
   * 【SDK接入】权限申请结果回调，当前为空实现
   */
  public void onRequestPermissionsResult(int requestCode)
  {
  }

  /**
   * 【SDK接入】调用BDC数据上报接口
   *
   * <p>BDC开放接口</p>
   */
  public void recordAction(Map eventProperties)
  {
    // Events sent before initialization succeeds are dropped; they are only logged, not queued.
    if (!initSuccess)
    {
      Logger.error(
          "toRecordAction接口调用失败",
          "请在BDC初始化成功后再调用该接口。"
      );
      return;
    }
    SdkCore.getInstance().recordAction(eventProperties);
  }

  /**
   * 【SDK接入】调用BDC Json数据格式上报接口
   *
   * <p>BDC开放接口</p>
   */
  public void recordActionByJson(String properties)
  {
    // Same gate as recordAction, but the properties are passed on as JSON text.
    if (!initSuccess)
    {
      Logger.error(
          "toRecordActionByJson接口调用失败",
          "请在BDC初始化成功后再调用该接口。"
      );
      return;
    }
    SdkCore.getInstance().recordActionByJson(properties);
  }

  /**
   * 设置启动状态监听
   * @param statusListener 启动状态监听
   */
  public void setStatusListener(StatusListener statusListener)
  {
    this.statusListener = statusListener;
  }

  /**
   * 设置 SDK 初始化过程中的回调事件
   * @param resultCallback SDK初始化监听
   */
  public void setCallback(ResultCallback resultCallback)
  {
    // The callback is static, so setting it through any instance replaces the one shared callback.
    this.callback = resultCallback;
  }

}
