/*
 * Process-wide holder for PC-mode state: init reads a flag from the app's manifest meta-data and,
 * when it is "true", turns on the one-UI login model in the SDK config. The play game id, name and
 * token are plain fields with chaining setters and default to empty strings.
 */
package com.ralsatec.global.pc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.util.Log;

import com.ralsatec.global.SDKManager;

public class GooglePC {

  private static final String TAG = "GooglePC";
  private static final String PC_MODE_FLAG_NAME = "com.ralsatec.mode.pc";
  private boolean PCMode = false;

  private String playGameId = "";
  private String playGameName = "";
  private String playGameToken = "";

  private GooglePC() {
  }

  /**
   * The nested holder class is initialized on the first call, so the single instance is created
   * lazily and once, guarded by JVM class initialization.
   */
  public static GooglePC getInstance() {
    return SingleInstance.instance;
  }

  public void init(Context context) {
    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (applicationInfo != null) {
        BaseBundle bundle = applicationInfo.metaData;
        if (bundle != null) {
          // A missing flag makes get return null, so toString throws and the catch leaves PCMode
          // unchanged; any value other than "true" sets it false.
          PCMode = bundle.get(PC_MODE_FLAG_NAME).toString().equals("true");
          if (PCMode) {
            SDKManager.getConfig().setEnableLoginModelOneUi(true);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.i(TAG, "this mode is Google pc:" + PCMode);
  }

  public boolean isPCMode() {
    return this.PCMode;
  }

  public String getPlayGameId() {
    return playGameId;
  }

  public GooglePC setPlayGameId(String playGameId) {
    this.playGameId = playGameId;
    return this;
  }

  public String getPlayGameName() {
    return playGameName;
  }

  public GooglePC setPlayGameName(String playGameName) {
    this.playGameName = playGameName;
    return this;
  }

  public String getPlayGameToken() {
    return playGameToken;
  }

  public GooglePC setPlayGameToken(String playGameToken) {
    this.playGameToken = playGameToken;
    return this;
  }

  private static class SingleInstance {
    private static final GooglePC instance = new GooglePC();
  }
}
