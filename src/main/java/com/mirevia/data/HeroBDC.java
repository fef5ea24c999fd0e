/*
 * Exposes one shared facade for a data-collection SDK and forwards each call to HeroBDCimpl,
 * guarded by two flags held on the instance. Before forwarding, most methods first refuse work
 * once closeBDC has been called, then refuse work until the result reported by init says it
 * succeeded. They log the reason through MLog instead of throwing. In those cases the String
 * getters for device and app details answer with "sdk-close" or "not-init", while the map and JSON
 * getters answer null. The "...Value" variants take string input, parse it with fastjson or split
 * it, and reuse the same forwarding path as their Map-based twins. Plugin callbacks, activity
 * switching and a few setters skip the flags and reach PluginHandle, SaveData, BDCConfig or
 * HeroBDCimpl directly.
 */
package com.mirevia.data;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.mirevia.data.callback.DynamicPublicAttribute;
import com.mirevia.data.callback.DynamicPublicAttributeValue;
import com.mirevia.data.callback.InitCallBack;
import com.mirevia.data.callback.PluginCallBack;
import com.mirevia.data.config.BDCConfig;
import com.mirevia.data.impl.HeroBDCimpl;
import com.mirevia.data.util.MLog;
import com.mirevia.data.util.PluginHandle;
import com.mirevia.data.util.SaveData;
import com.mirevia.data.util.Utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HeroBDC {
  /**
   * Holds the single shared instance; volatile makes a fully constructed object visible to every
   * thread that reads the field.
   */
  private static volatile HeroBDC mInstance = null;
  /**
   * closeBDCSDK becomes true only through closeBDC, and nothing in this class sets it back, so
   * closing lasts as long as the instance. initComplete is written only by the callback handed to
   * HeroBDCimpl.init, which stores the reported success flag, so a failed init keeps it false or
   * turns it false.
   */
  private boolean closeBDCSDK = false, initComplete = false;

  /**
   * Builds the instance on the first call and returns that same object on every later call.
   * Callers are serialized by the synchronized method and again by the class lock, so only one
   * instance is ever built.
   */
  public static synchronized HeroBDC getInstance() {
    if (mInstance == null) {
      synchronized (HeroBDC.class) {
        if (mInstance == null) {
          mInstance = new HeroBDC();
        }
      }
    }
    return mInstance;
  }

  /**
   * Checks only the closed flag, not initComplete, so it forwards even before init has finished;
   * an exception from the implementation is logged, not rethrown.
   */
  public void clearAllEventAttribute() {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "clearAllEventAttribute 接口调用未生效");
        return;
      }
      HeroBDCimpl.getInstance().clearAllEventAttribute();
    } catch (Exception e) {
      MLog.error("clearAllEventAttribute接口错误", e.getMessage());
    }
  }

  public void clearPublicAttribute() {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "clearPublicAttribute 接口调用未生效");
        return;
      }
      // Public attributes can be changed only after a successful init; an earlier call is logged
      // and this class keeps nothing from it.
      if (initComplete) {
        HeroBDCimpl.getInstance().clearPublicAttribute();
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 clearPublicAttribute 接口");
      }
    } catch (Exception e) {
      MLog.error("clearPublicAttribute接口错误", e.getMessage());
    }
  }

  /**
   * Like clearAllEventAttribute, this checks only the closed flag, so it also runs before init
   * completes.
   */
  public void clearSelfEventAttribute() {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "clearSelfEventAttribute 接口调用未生效");
        return;
      }
      HeroBDCimpl.getInstance().clearSelfEventAttribute();
    } catch (Exception e) {
      MLog.error("clearPublicAttribute接口错误", e.getMessage());
    }
  }

  /**
   * One-way switch: after this call every guarded method logs and returns early, and the String
   * getters answer "sdk-close". It does not call into HeroBDCimpl, so state already held there
   * stays as it is.
   */
  public void closeBDC() {
    closeBDCSDK = true;
  }

  /**
   * Forwards the caller's set as given, but only once init has succeeded.
   */
  public void deletePublicAttribute(Set<String> delList) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "deletePublicAttribute 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().deletePublicAttribute(delList);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 deletePublicAttribute 接口");
      }
    } catch (Exception e) {
      MLog.error("deletePublicAttribute接口错误", e.getMessage());
    }
  }

  /**
   * String form of deletePublicAttribute for callers that cannot pass a Set. The value is expected
   * to have one wrapping character on each side, with its keys joined by ",herobdcsdk,".
   */
  public void deletePublicAttributeValue(String values) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "deletePublicAttribute 接口调用未生效");
        return;
      }
      if (initComplete) {
        // A HashSet collapses repeated keys, so "[a,herobdcsdk,a]" yields just {a}.
        Set<String> delList = new HashSet<>();
        // The inner catch stops a malformed string from skipping the delete. A null value, or one
        // shorter than two characters, throws here and is logged, and the still-empty set is
        // forwarded below.
        try {
          // Drop the enclosing bracket characters, then split on the SDK's key separator
          String[] keys = values.substring(1, values.length() - 1).split(",herobdcsdk,");
          // Example: "[level,herobdcsdk,vip]" becomes "level,herobdcsdk,vip" after the substring
          // and splits into level and vip. "[]" leaves an empty string, which splits into a single
          // empty key. The first and last characters are dropped whatever they are.
          for (String key : keys) {
            delList.add(key);
          }
        } catch (Exception e) {
          MLog.error("deletePublicAttributeValue接口错误", e.getMessage());
        }
        // Runs even after the parsing above failed, in which case HeroBDCimpl receives an empty
        // set.
        HeroBDCimpl.getInstance().deletePublicAttribute(delList);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 deletePublicAttribute 接口");
      }
    } catch (Exception e) {
      MLog.error("deletePublicAttributeValue接口错误", e.getMessage());
    }
  }

  /**
   * Passes the caller's DynamicPublicAttribute to HeroBDCimpl only after a successful init; before
   * that the call is logged and ignored.
   */
  public void dynamicPublicAttribute(DynamicPublicAttribute dynamicPublicAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "dynamicPublicAttribute 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().dynamicPublicAttribute(dynamicPublicAttribute);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 dynamicPublicAttribute 接口");
      }
    } catch (Exception e) {
      MLog.error("dynamicPublicAttribute接口错误", e.getMessage());
    }
  }

  /**
   * Counterpart of dynamicPublicAttribute that takes the Value-style provider, with the same
   * closed and init checks.
   */
  public void dynamicPublicAttributeValue(DynamicPublicAttributeValue dynamicPublicAttributeValue) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "dynamicPublicAttributeValue 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().dynamicPublicAttributeValue(dynamicPublicAttributeValue);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 dynamicPublicAttributeValue 接口");
      }
    } catch (Exception e) {
      MLog.error("dynamicPublicAttributeValue接口错误", e.getMessage());
    }
  }

  /**
   * This getter and the other String getters for device and app details follow one pattern with no
   * try/catch. The closed check comes first, so a closed SDK answers "sdk-close" even if init
   * never ran, and an uninitialised one answers "not-init". Otherwise the value comes straight
   * from HeroBDCimpl, and anything thrown there reaches the caller.
   */
  public String getAdsJson() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getAdsJson 接口调用未生效");
      // These sentinels come back in place of a real value rather than as an error, so callers
      // have to compare against them before using the result.
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getAds_json();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getAdsJson 接口");
      return "not-init";
    }
  }

  public String getAndroidId() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getAndroidId 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getAndroidId();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getAndroidId 接口");
      return "not-init";
    }
  }

  public String getAppChannelId() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getAppChannelId 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getAppChannelId();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getAppChannelId 接口");
      return "not-init";
    }
  }

  public String getBrand() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getBrand 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getBrand();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getBrand 接口");
      return "not-init";
    }
  }

  public String getBundleId() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getBundleId 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getBundleId();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getBundleId 接口");
      return "not-init";
    }
  }

  /**
   * Same sentinel rules as getAdsJson; the channel value is read from HeroBDCimpl only after a
   * successful init.
   */
  public String getChannelId() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getChannelId 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getChannelId();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getChannelId 接口");
      return "not-init";
    }
  }

  public String getClientVersion() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getClientVersion 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getClientVersion();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getClientVersion 接口");
      return "not-init";
    }
  }

  public String getClientVersionCode() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getClientVersionCode 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getClientVersionCode();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getClientVersionCode 接口");
      return "not-init";
    }
  }

  public String getDataSource() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getDataSource 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getDataSource();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getDataSource 接口");
      return "not-init";
    }
  }

  /**
   * Same pattern: the device ID is read from HeroBDCimpl only while the SDK is open and
   * initialised.
   */
  public String getDeviceId() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getDeviceId 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getDeviceId();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getDeviceId 接口");
      return "not-init";
    }
  }

  public String getDeviceKey() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getDeviceKey 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getDeviceKey();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getDeviceKey 接口");
      return "not-init";
    }
  }

  public String getDeviceModel() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getDeviceModel 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getDeviceModel();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getDeviceModel 接口");
      return "not-init";
    }
  }

  public String getDisk() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getDisk 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getDisk();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getDisk 接口");
      return "not-init";
    }
  }

  /**
   * Returns what HeroBDCimpl holds; setGaid below forwards a caller's value to the same
   * implementation's setGAID, so the two share the init requirement.
   */
  public String getGAID() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getGAID 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getGAID();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getGAID 接口");
      return "not-init";
    }
  }

  public String getImgChannelId() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getImgChannelId 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getImgChannelId();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getImgChannelId 接口");
      return "not-init";
    }
  }

  public String getInstallTime() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getInstallTime 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getInstallTime();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getInstallTime 接口");
      return "not-init";
    }
  }

  public String getManufacturer() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getManufacturer 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getManufacturer();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getManufacturer 接口");
      return "not-init";
    }
  }

  public String getNetWorkCarrier() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getNetWorkCarrier 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getNetWorkCarrier();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getNetWorkCarrier 接口");
      return "not-init";
    }
  }

  public String getNetworkType() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getNetworkType 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getNetworkType();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getNetworkType 接口");
      return "not-init";
    }
  }

  /**
   * Pairs with setOaid, which forwards to HeroBDCimpl.setOAID under the same closed and init
   * checks.
   */
  public String getOAID() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getOAID 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getOAID();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getOAID 接口");
      return "not-init";
    }
  }

  public String getOS() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getOS 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getOS();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getOS 接口");
      return "not-init";
    }
  }

  public String getPlatform() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getPlatform 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getPlatform();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getPlatform 接口");
      return "not-init";
    }
  }

  /**
   * Unlike the String getters, this returns null when closed, when uninitialised and when the
   * implementation throws, so the result alone cannot tell the three cases apart.
   */
  public Map<String, Object> getPublicAttribute() {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "getPublicAttribute 接口调用未生效");
        return null;
      }
      if (initComplete) {
        return HeroBDCimpl.getInstance().getPublicAttribute();
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getPublicAttribute 接口");
        return null;
      }
    } catch (Exception e) {
      MLog.error("getPublicAttribute接口错误", e.getMessage());
    }
    // Reached only after the implementation threw and the exception was logged.
    return null;
  }

  /**
   * Repeats the flag checks, then delegates to getPublicAttribute, which checks them again, and
   * serializes what it returns.
   */
  public String getPublicAttributeValue() {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "getPublicAttribute 接口调用未生效");
        return null;
      }
      if (initComplete) {
        // WriteMapNullValue keeps entries whose value is null, so {"vip":null} stays in the JSON
        // instead of being left out.
        return JSON.toJSONString(getPublicAttribute(), SerializerFeature.WriteMapNullValue);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getPublicAttribute 接口");
        return null;
      }
    } catch (Exception e) {
      MLog.error("getPublicAttributeValue接口错误", e.getMessage());
    }
    return null;
  }

  public String getRam() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getRam 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getRam();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getRam 接口");
      return "not-init";
    }
  }

  public String getSDKVersion() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getSDKVersion 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getSDKVersion();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getSDKVersion 接口");
      return "not-init";
    }
  }

  public String getScreenHeight() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getScreenHeight 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getScreenHeight();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getScreenHeight 接口");
      return "not-init";
    }
  }

  public String getScreenWidth() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getScreenWidth 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getScreenWidth();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getScreenWidth 接口");
      return "not-init";
    }
  }

  public String getSdkType() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getSdkType 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getSdkType();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getSdkType 接口");
      return "not-init";
    }
  }

  /**
   * Same sentinel rules; the session value comes from HeroBDCimpl once init has succeeded.
   */
  public String getSessionId() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getSessionId 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getSessionId();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getSessionId 接口");
      return "not-init";
    }
  }

  public String getSystemLanguage() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getSystemLanguage 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getSystemLanguage();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getSystemLanguage 接口");
      return "not-init";
    }
  }

  public String getSystemVersion() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getSystemVersion 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getSystemVersion();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getSystemVersion 接口");
      return "not-init";
    }
  }

  public String getUA() {
    if (closeBDCSDK) {
      MLog.error("当前BDCSDK已关闭", "getUA 接口调用未生效");
      return "sdk-close";
    }
    if (initComplete) {
      return HeroBDCimpl.getInstance().getUA();
    } else {
      MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 getUA 接口");
      return "not-init";
    }
  }

  /**
   * Must run before any init-gated method does anything. It sets up SaveData and BDCConfig with
   * the activity, then starts HeroBDCimpl.init, whose callback sets initComplete from its success
   * flag. The two early failure paths report through initCallBack.bdcFail; an exception from the
   * setup steps is only logged, and the callback is not told.
   */
  public void init(Activity activity, InitCallBack initCallBack) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "init接口调用未生效");
        // initCallBack is used without a null check, so a null callback throws here and ends up in
        // the catch below.
        initCallBack.bdcFail(Utils.initFailMSG("当前BDCSDK已关闭-init接口调用未生效"));
        return;
      }
      if (activity == null) {
        // Tells PluginHandle that initialisation failed before reporting the null activity to the
        // caller; the closed branch above does not do this.
        PluginHandle.getInstance().pluginInit(false);
        initCallBack.bdcFail(Utils.initFailMSG("初始化接口传入的Activity不允许为null"));
        return;
      }
      // Both stores get the activity before HeroBDCimpl.init runs, so they are already set up when
      // the implementation starts.
      SaveData.getInstance().init(activity);
      BDCConfig.getInstance().init(activity);
      // Apart from its false default, this lambda is the only writer of initComplete. A later
      // successful init turns the gated methods on, and a failed one turns them off.
      HeroBDCimpl.getInstance().init(activity, initCallBack, isSuccess -> this.initComplete = isSuccess);
    } catch (Exception e) {
      MLog.error("init接口错误", e.getMessage());
    }
  }

  /**
   * The login attributes arrive as a raw string and are forwarded here without parsing.
   */
  public void onLogin(String eventName, String map) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "onLogin接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().onLogin(eventName, map);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 setLogin 接口");
      }
    } catch (Exception e) {
      MLog.error("onLogin接口错误", e.getMessage());
    }
  }

  /**
   * Gated the same way as onLogin: open SDK and a successful init.
   */
  public void onLogout() {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "onLogout接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().onLogout();
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 setLogout 接口");
      }
    } catch (Exception e) {
      MLog.error("onLogout接口错误", e.getMessage());
    }
  }

  /**
   * Plugin callbacks skip both flags, so they can be registered before init and even after
   * closeBDC; PluginHandle keeps them by pluginName.
   */
  public void registerPluginCallback(String pluginName, PluginCallBack pluginCallBack) {
    try {
      PluginHandle.getInstance().setPluginCallback(pluginName, pluginCallBack);
    } catch (Exception e) {
      MLog.error("registerPluginCallback接口错误", e.getMessage());
    }
  }

  /**
   * Asks PluginHandle to drop its registered callbacks, again with no flag checks.
   */
  public void removeAllPluginCallback() {
    try {
      PluginHandle.getInstance().removeAllPluginCallback();
    } catch (Exception e) {
      MLog.error("removeAllPluginCallback接口错误", e.getMessage());
    }
  }

  public void removePluginCallback(String pluginName) {
    try {
      PluginHandle.getInstance().removePluginCallback(pluginName);
    } catch (Exception e) {
      MLog.error("removePluginCallback接口错误", e.getMessage());
    }
  }

  /**
   * Re-runs the SaveData and BDCConfig setup from init with the new activity, then hands it to
   * HeroBDCimpl. There are no flag checks and no null check here, so a null activity is passed on
   * to those calls.
   */
  public void setActivity(Activity activity) {
    try {
      SaveData.getInstance().init(activity);
      BDCConfig.getInstance().init(activity);
      HeroBDCimpl.getInstance().setActivity(activity);
    } catch (Exception e) {
      MLog.error("setActivity接口错误", e.getMessage());
    }
  }

  /**
   * Both this setter and getAdsJson need a successful init, so ad JSON can only be stored and read
   * back through HeroBDCimpl after it.
   */
  public void setAdsJson(String adsJson) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setAdsJson接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().setAdsJson(adsJson);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 setAdsJson 接口");
      }
    } catch (Exception e) {
      MLog.error("setAdsJson接口错误", e.getMessage());
    }
  }

  /**
   * The event-attribute setters check only the closed flag, so attributes set before init still
   * reach HeroBDCimpl.
   */
  public void setAllEventAttribute(Map<String, Object> eventAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setAllEventAttribute接口调用未生效");
        return;
      }
      HeroBDCimpl.getInstance().setAllEventAttribute(eventAttribute);
    } catch (Exception e) {
      MLog.error("setAllEventAttribute接口错误", e.getMessage());
    }
  }

  /**
   * fastjson parses the string into a JSONObject, which is a Map<String,Object>. Malformed JSON
   * throws and is logged, and nothing is forwarded for this call.
   */
  public void setAllEventAttributeValue(String eventAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setAllEventAttributeValue接口调用未生效");
        return;
      }
      HeroBDCimpl.getInstance().setAllEventAttribute(JSON.parseObject(eventAttribute));
    } catch (Exception e) {
      MLog.error("setAllEventAttributeValue接口错误", e.getMessage());
    }
  }

  /**
   * No closed check, no init check and no try/catch: the call always reaches HeroBDCimpl, and any
   * exception passes to the caller.
   */
  public void setChannelInfo(String channelId, String channelName, String origin) {
    HeroBDCimpl.getInstance().setChannelInfo(channelId, channelName, origin);
  }

  /**
   * Allowed only while initComplete is false, so debug can still be switched on after a failed
   * init. It is not blocked by closeBDC.
   */
  public void setDebug() {
    if (initComplete) {
      MLog.error("DEBUG接口", "DEBUG接口设置失败，请在BDCSDK初始化接口前调用");
      return;
    }
    try {
      HeroBDCimpl.getInstance().setDebug();
    } catch (Exception e) {
      MLog.error("setDebug接口错误", e.getMessage());
    }
  }

  /**
   * Forwards a caller-supplied GAID only after init has succeeded; an earlier value is logged and
   * not kept by this class.
   */
  public void setGaid(String gaid) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setGaid接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().setGAID(gaid);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 setGaid 接口");
      }
    } catch (Exception e) {
      MLog.error("setGaid接口错误", e.getMessage());
    }
  }

  /**
   * Not guarded by either flag, so device details can be supplied before init, after close, or at
   * any point in between; exceptions are logged.
   */
  public void setInitValue(String deviceName, String deviceManufactor, String deviceBrand, String deviceModel, String deviceType, String deviceKey) {
    try {
      HeroBDCimpl.getInstance().setInitValue(deviceName, deviceManufactor, deviceBrand, deviceModel, deviceType, deviceKey);
    } catch (Exception e) {
      MLog.error("setInitValue接口错误", e.getMessage());
    }
  }

  public void setOaid(String oaid) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setOaid接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().setOAID(oaid);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 setOaid 接口");
      }
    } catch (Exception e) {
      MLog.error("setOaid接口错误", e.getMessage());
    }
  }

  /**
   * Takes the map as given; the JSON-string variant below ends in the same implementation call.
   */
  public void setPublicAttribute(Map<String, Object> publicAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setPublicAttribute 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().setPublicAttribute(publicAttribute);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 setPublicAttribute 接口");
      }
    } catch (Exception e) {
      MLog.error("setPublicAttribute接口错误", e.getMessage());
    }
  }

  /**
   * JSON-text version of setPublicAttribute. The text is parsed only after both checks pass, so a
   * closed or uninitialised SDK never parses it.
   */
  public void setPublicAttributeValue(String publicAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setPublicAttribute 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().setPublicAttribute(JSON.parseObject(publicAttribute));
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 setPublicAttribute 接口");
      }
    } catch (Exception e) {
      MLog.error("setPublicAttributeValue接口错误", e.getMessage());
    }
  }

  /**
   * Like setChannelInfo, this forwards with no checks and no try/catch.
   */
  public void setSdkType(String sdk_type) {
    HeroBDCimpl.getInstance().setSdkType(sdk_type);
  }

  /**
   * Checks only the closed flag, matching setAllEventAttribute.
   */
  public void setSelfEventAttribute(Map<String, Object> selfEventAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setSelfEventAttribute接口调用未生效");
        return;
      }
      HeroBDCimpl.getInstance().setSelfEventAttribute(selfEventAttribute);
    } catch (Exception e) {
      MLog.error("setSelfEventAttribute接口错误", e.getMessage());
    }
  }

  /**
   * Parses the JSON into a map before forwarding; a parse failure is logged and nothing is set.
   */
  public void setSelfEventAttributeValue(String eventAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "setSelfEventAttributeValue接口调用未生效");
        return;
      }
      HeroBDCimpl.getInstance().setSelfEventAttribute(JSON.parseObject(eventAttribute));
    } catch (Exception e) {
      MLog.error("setSelfEventAttributeValue接口错误", e.getMessage());
    }
  }

  /**
   * Sends one event with the given attributes once init has succeeded; before that the event is
   * logged and not buffered in this class.
   */
  public void uploadTrackLog(String eventName, Map<String, Object> attributeMap) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "uploadTrackLog 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().uploadTrackLog(eventName, attributeMap);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 uploadTrackLog 接口");
      }
    } catch (Exception e) {
      MLog.error("uploadTrackLog接口错误", e.getMessage());
    }
  }

  /**
   * The attribute JSON is parsed only after the checks, and bad JSON stops the upload with a
   * logged error.
   */
  public void uploadTrackLogValue(String eventName, String attributeMapValue) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "uploadTrackLog 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().uploadTrackLog(eventName, JSON.parseObject(attributeMapValue));
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 uploadTrackLog 接口");
      }
    } catch (Exception e) {
      MLog.error("uploadTrackLogValue接口错误", e.getMessage());
    }
  }

  /**
   * Passes null for the event-attribute map, so it reaches HeroBDCimpl exactly as the
   * four-argument overload would when given null.
   */
  public void uploadUserLog(String eventName, Map<String, Object> attributeMap, String account_id) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "uploadUserLog 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().uploadUserLog(eventName, attributeMap, account_id, null);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 uploadUserLog 接口");
      }
    } catch (Exception e) {
      MLog.error("uploadUserLog接口错误", e.getMessage());
    }
  }

  /**
   * String variant of the three-argument uploadUserLog: the JSON is parsed into a map, and the
   * event-attribute map is null.
   */
  public void uploadUserLogValue(String eventName, String attributeMapValue, String account_id) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "uploadUserLog 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().uploadUserLog(eventName, JSON.parseObject(attributeMapValue), account_id, null);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 uploadUserLog 接口");
      }
    } catch (Exception e) {
      MLog.error("uploadUserLogValue接口错误", e.getMessage());
    }
  }

  /**
   * Three-map overload: eventAttribute goes to HeroBDCimpl alongside attributeMap for this one
   * event.
   */
  public void uploadTrackLog(String eventName, Map<String, Object> attributeMap, Map<String, Object> eventAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "uploadTrackLog 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().uploadTrackLog(eventName, attributeMap, eventAttribute);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 uploadTrackLog 接口");
      }
    } catch (Exception e) {
      MLog.error("uploadTrackLog接口错误", e.getMessage());
    }
  }

  /**
   * Same as the three-argument overload, except that the caller's eventAttribute is passed in
   * place of the null that overload sends.
   */
  public void uploadUserLog(String eventName, Map<String, Object> attributeMap, String account_id, Map<String, Object> eventAttribute) {
    try {
      if (closeBDCSDK) {
        MLog.error("当前BDCSDK已关闭", "uploadUserLog 接口调用未生效");
        return;
      }
      if (initComplete) {
        HeroBDCimpl.getInstance().uploadUserLog(eventName, attributeMap, account_id, eventAttribute);
      } else {
        MLog.error("BDCSDK初始化未完成", "请等待BDCSDK初始化完成后再调用 uploadUserLog 接口");
      }
    } catch (Exception e) {
      MLog.error("uploadUserLog接口错误", e.getMessage());
    }
  }
}
