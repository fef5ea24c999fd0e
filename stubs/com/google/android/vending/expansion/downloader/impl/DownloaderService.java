// Stand-in for the Play APK Expansion downloader library's download service
// (com.google.android.vending.expansion.downloader.impl.DownloaderService), which no registry serves.
// A game's subclass gives its licence public key, its salt and its alarm receiver. Each start asks the
// licence server (the com.google.android.vending.licensing stand-in) for the expansion files; it always
// refuses, so the download ends in IDownloaderClient.STATE_FAILED_UNLICENSED, which is logged (no
// client is connected here), and nothing is downloaded. The salt (for a kept licence answer) and the
// alarm receiver (for a retry) are not used on that path.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

public abstract class DownloaderService extends Service {

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new LicenseChecker(getPublicKey()).checkAccess(() -> {
            Log.w("DownloaderService", "licence refused, download state " + IDownloaderClient.STATE_FAILED_UNLICENSED);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
