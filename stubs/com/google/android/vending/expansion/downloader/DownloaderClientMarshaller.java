// Stand-in for the Play APK Expansion downloader library
// (com.google.android.vending.expansion.downloader), which no registry serves (it shipped as an SDK
// extra). Smallest working form of startDownloadServiceIfRequired: the expansion files are needed
// when the main file of this version (main.<versionCode>.<package>.obb) is missing from the app's obb
// folder; then the given download service is started, with the client PendingIntent the alarm
// Intent carries. No licence check or download is done here.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    /** Extra holding the client's PendingIntent, as upstream's DownloaderService.EXTRA_PENDING_INTENT. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private DownloaderClientMarshaller() {
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        File main = new File(context.getObbDir(), "main." + info.versionCode + "." + context.getPackageName() + ".obb");
        if (main.isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent service = new Intent(context, serviceClass);
        if (notificationClient != null) {
            PendingIntent client = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
            service.putExtra(EXTRA_PENDING_INTENT, client);
        }
        context.startService(service);
        return DOWNLOAD_REQUIRED;
    }
}
