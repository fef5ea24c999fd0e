/*
 * Holds one process-wide switch for optional logging: setAllowLog on the singleton writes the same
 * static flag that the static isAllowLog reads, and the flag stays false until it is set.
 */
package com.mirevia.data.util;

public class AllowLog {
  private volatile static AllowLog mInstance = null;
  public static synchronized AllowLog getInstance(){
      if (mInstance == null){
          synchronized (AllowLog.class){
              if (mInstance == null){
                  mInstance = new AllowLog();
              }
          }
      }
      return mInstance;
  }

  private static boolean allowLog = false;

  public void setAllowLog(boolean allowLog) {
    AllowLog.allowLog = allowLog;
  }

  public static boolean isAllowLog() {
    return allowLog;
  }
}
