package com.zenretro.gplay.lastdayrulessurvival;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The expansion-file alarm: the receiver has the downloader start the game's download service. */
@RunWith(RobolectricTestRunner.class)
public class SampleAlarmReceiverTest {

    private Intent alarm(Application app) {
        app.sendBroadcast(new Intent(app, SampleAlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void alarmStartsTheDownloadServiceWhenTheFilesAreNeeded() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = alarm(app);
        assertEquals(SampleDownloaderService.class.getName(), service.getComponent().getClassName());
    }
}
