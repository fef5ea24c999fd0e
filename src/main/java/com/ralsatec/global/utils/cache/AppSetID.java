/*
 * Fetches the App Set ID from Google Play services and hands it to the listener given by the
 * IdTemplate caller, without blocking the calling thread.
 */
package com.ralsatec.global.utils.cache;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.ralsatec.global.listener.IResultListener;

public class AppSetID extends IdTemplate {
    @Override
    public void getImpl(Context context, IResultListener iResultListener) {
        Task<AppSetIdInfo> appSetIdInfo = AppSet.getClient(context).getAppSetIdInfo();
        appSetIdInfo.addOnSuccessListener(appSetIdInfo1 -> {
            appSetIdInfo1.getScope();
            iResultListener.onRet(appSetIdInfo1.getId());
        });
        // A failed or cancelled task reports an empty string, so the listener gets exactly one
        // answer whichever way the task ends.
        appSetIdInfo.addOnFailureListener(e -> iResultListener.onRet(""));
        appSetIdInfo.addOnCanceledListener(() -> iResultListener.onRet(""));
    }
}
