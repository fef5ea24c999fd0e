/*
 * Finds the name of the running process. From Android 9 it asks the platform directly; on older
 * versions it looks up this process id in the activity manager's list of running processes.
 */
package com.syvinor.analytics.android.sdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class AppInfoUtils {

    /**
     * Name of the current process, or null when it cannot be found.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Either the service or its process list may be null; in both cases the lookup falls
            // through and returns null.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            // A failure while querying is only printed, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }
}
