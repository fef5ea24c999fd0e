/*
 * Checks, in debug mode, that three integration events arrive with their required fields. Event
 * "20001" needs a valid event name; "20003" also needs a valid "user_id" in the event's JSON
 * properties; "20007" needs a valid "role_id". Each event that passes sets its public flag.
 * Progress is logged as the number of set flags out of 3, as info once all three are set and as a
 * warning otherwise. Nothing here resets the flags, so progress only grows over the object's
 * lifetime.
 */
package event.debug;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import model.EventData;
import util.DebugLogger;

/**
 * 【功能开发】BDCDebug工具之自动检测BDC接入的事件结果
 */
public class DebugEventDetector
{
  /**
   * 实例
   */
  private static DebugEventDetector instance;

  /**
   * Each flag becomes true when its event passes the checks, and countCompletedEvents sums them.
   */
  public boolean gameOpened = false;
  public boolean sdkLoggedIn = false;
  public boolean roleLoggedIn = false;

  /**
   * 上报错误信息存在的error
   *
   * @param event_name
   * @param param_name
   */
  private void reportError(String event_name, String param_name)
  {
    DebugLogger.error(" \"" + event_name + "\" 事件检测失败！！！",
        "请传入不为空的 \"" + param_name + "\" 字段。");
  }

  /**
   * 输出成功提示Log
   *
   * @param moment
   */
  private void logDebugProgress(final String moment)
  {
    // Recounted each time it is needed, so the level and the message both reflect the flags at the
    // moment of logging.
    if (countCompletedEvents().intValue() == 3)
    {
      DebugLogger.info(
          "Debug模式下默认检测：打开游戏、sdk账号登陆、角色登陆，共计3个事件。",
          "当前检测到 \"" + moment + "\" 事件触发。事件接入检测完成: " + countCompletedEvents() + "/3");
    }
    else
    {
      DebugLogger.warn(
          "Debug模式下默认检测：打开游戏、sdk账号登陆、角色登陆，共计3个事件。",
          "当前检测到 \"" + moment + "\" 事件触发。事件接入检测完成: " + countCompletedEvents() + "/3");
    }
  }

  /**
   * 已完成事件计数
   *
   * @return Integer
   */
  private Integer countCompletedEvents()
  {
    // For example, with only sdkLoggedIn and roleLoggedIn true, the count is 0 + 1 + 1 = 2.
    Integer integer = 0;
    if (gameOpened)
    {
      integer = 1;
    }
    if (sdkLoggedIn)
    {
      integer += 1;
    }
    if (roleLoggedIn)
    {
      integer += 1;
    }
    return integer;
  }

  /**
   * 获取实例
   *
   * @return DebugEventDetector
   */
  public static DebugEventDetector getInstance()
  {
    // Created lazily, with no locking.
    if (instance == null)
    {
      instance = new DebugEventDetector();
    }
    return instance;
  }

  /**
   * 验证传入参数是否有效（非空且不为"0"）
   *
   * @param param
   * @return boolean
   */
  private boolean isValidParam(String param)
  {
    // Rejects null, "" and exactly "0". Values such as " " or "00" still count as valid.
    if (param == null)
    {
      return false;
    }
    if (param.isEmpty())
    {
      return false;
    }
    if (param.length() < 1)
    {
      return false;
    }
    return !param.equals("0");
  }

  public void handleEvent(EventData eventData)
  {
    String event_id = eventData.getEventId();
    // event_name是否不为空
    boolean event_name_not_null = isValidParam(eventData.getEventName());
    // event_properties中的具体参数是否达到规则要求
    Map<String, String> eventPropertiesMap = (Map) JSON.parse(eventData.getEventProperties());
    boolean eventPropertiesMapNull = eventPropertiesMap == null;

    // 1) 传入 ”20001“ 代表 打开游戏 事件
    // 2) 传入 ”20003“ 代表 sdk账号登陆 事件
    // 3) 传入 ”20007“ 代表 角色登陆 事件
    String event_name;
    String param_name;
    String param_value;
    // event_id是否不为空
    if (!isValidParam(event_id))
    {
      reportError("当前", "event_id");
      return;
    }
    switch (event_id)
    {
      case "20001":
        event_name = "打开游戏";
        if (event_name_not_null)
        {
          gameOpened = true;
          logDebugProgress(event_name);
        }
        else
        {
          reportError(event_name, "event_name");
        }
        break;
      case "20003":
        event_name = "sdk账号登陆";
        if (event_name_not_null)
        {
          if (eventPropertiesMapNull)
          {
            reportError(event_name, "必传");
            return;
          }
          param_name = "user_id";
          // The value is read as a String through the map built from the parsed properties.
          param_value = eventPropertiesMap.get(param_name);
          if (isValidParam(param_value))
          {
            sdkLoggedIn = true;
            logDebugProgress(event_name);
          }
          else
          {
            reportError(event_name, param_name);
          }
        }
        else
        {
          reportError(event_name, "event_name");
        }
        break;
      case "20007":
        event_name = "角色登陆";
        if (event_name_not_null)
        {
          if (eventPropertiesMapNull)
          {
            reportError(event_name, "必传");
            return;
          }
          param_name = "role_id";
          param_value = eventPropertiesMap.get(param_name);
          if (isValidParam(param_value))
          {
            roleLoggedIn = true;
            logDebugProgress(event_name);
          }
          else
          {
            reportError(event_name, param_name);
          }
        }
        else
        {
          reportError(event_name, "event_name");
        }
        break;
      default:
        // An unrecognized event ID changes no flag. It only logs the current count, and only while
        // fewer than three events are done.
        if (countCompletedEvents().intValue() != 3)
        {
          DebugLogger.warn(
              "Debug模式下默认检测：打开游戏、sdk账号登陆、角色登陆，共计3个事件。",
              "当前检测到已完成事件 " + countCompletedEvents() + "/3");
        }
        break;
    }
  }
}
