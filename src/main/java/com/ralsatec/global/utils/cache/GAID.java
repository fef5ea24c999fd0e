/*
 * Looks up the Google advertising ID on a pool thread, since AdvertisingIdClient blocks and
 * refuses to run on the main thread. The result is then posted back to the main thread through
 * CommonUtils. Any error is printed and reported as an empty string.
 */
package com.ralsatec.global.utils.cache;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ThreadPoolUtils;

public class GAID extends IdTemplate {
    @Override
    public synchronized void getImpl(final Context context, final IResultListener iResultListener) {
        ThreadPoolUtils.getInstance().execute(() -> {
            try {
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                final String id = advertisingIdInfo.getId();
                // With a null listener the lookup still runs, but its result is dropped.
                if (iResultListener != null) {
                    CommonUtils.runOnMainThread(context, () -> iResultListener.onRet(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (iResultListener != null) {
                    CommonUtils.runOnMainThread(context, () -> iResultListener.onRet(""));
                }
            }
        });
    }
}
