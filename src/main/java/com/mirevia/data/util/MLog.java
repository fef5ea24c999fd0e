/*
 * Writes SDK log lines as a fixed banner, then the title, then the message, each on its own line.
 * info and success print only while AllowLog's flag is on, and log and error always print.
 */
package com.mirevia.data.util;

import android.util.Log;

public class MLog {
  public static void info(String title, String message) {
    // This only makes sure the singleton exists; the check below reads the static flag directly.
    AllowLog.getInstance();
    if (AllowLog.isAllowLog()) {
      Log.i("INFO", "BDCSDK----------------------------------\n" + title + "\n" + message);
    }
  }

  public static void log(String title, String message) {
    Log.i("Log", "BDCSDK----------------------------------\n" + title + "\n" + message);
  }


  public static void success(String title, String message) {
    AllowLog.getInstance();
    if (AllowLog.isAllowLog()) {
      Log.i("SUCCESS", "BDCSDK----------------------------------\n" + title + "\n" + message);
    }
  }

  public static void error(String title, String message) {
    Log.e("ERROR", "BDCSDK----------------------------------\n" + title + "\n" + message);
  }
}
