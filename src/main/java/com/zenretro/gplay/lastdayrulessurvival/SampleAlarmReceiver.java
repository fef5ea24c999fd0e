/*
 * Broadcast receiver that, on each broadcast it gets, asks the expansion downloader library to
 * start SampleDownloaderService when its check finds a download required.
 */
package com.zenretro.gplay.lastdayrulessurvival;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SampleAlarmReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      try {
         Log.d("LastDay", "SampleAlarmReceiver OnReceive");
         DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SampleDownloaderService.class);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

   }
}
