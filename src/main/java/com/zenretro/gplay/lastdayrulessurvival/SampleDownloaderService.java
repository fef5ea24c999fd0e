package com.zenretro.gplay.lastdayrulessurvival;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Expansion-file download service that SampleAlarmReceiver starts through
 * DownloaderClientMarshaller when the main OBB is missing. The download library (with its licence
 * check and file URLs) is not part of this build, so each start is logged and the service stops.
 */
public class SampleDownloaderService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LastDay", "SampleDownloaderService started, expansion download unavailable");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
