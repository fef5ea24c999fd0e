/*
 * Host plugin hook that takes the Activity from its first argument and starts the consent request
 * on the shared AdmobCmpSdk.
 */
package com.hu.plugin.ad.admobcmp;

import android.app.Activity;
import android.util.Log;

import com.ralsatec.error.ErrorUtils;
import com.ralsatec.listener.IPluginListener;

public class OnCreatePlugin implements IPluginListener {

   public void invokePlugin(Object... args) {
      try {
         // A missing or non-Activity argument throws here and is handed to ErrorUtils.
         Activity activity = (Activity) args[0];
         Log.d(PluginManager.TAG, "call OnCreatePlugin, activity = " + activity);
         AdmobCmpSdk.getInstance().requestConsentInfoUpdate(activity);
      } catch (Exception e) {
         ErrorUtils.printExceptionInfo(e);
      }
   }
}
