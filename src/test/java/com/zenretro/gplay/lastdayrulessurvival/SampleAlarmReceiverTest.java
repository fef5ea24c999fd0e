/*
 * Checks in one Robolectric test that the alarm broadcast leads to a started download service.
 * Running that service logs the unlicensed state and stops it, and a second alarm still starts a
 * service.
 */
package com.zenretro.gplay.lastdayrulessurvival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The expansion-file alarm: the receiver has the downloader start the game's download service,
 * whose download the licence check refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleAlarmReceiverTest {

    /**
     * Idling the main looper delivers the broadcast to the receiver. The method then returns the
     * next service intent it started, or null when it started none.
     */
    private Intent alarm(Application app) {
        app.sendBroadcast(new Intent(app, SampleAlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void alarmStartsTheDownloadServiceWhichTheLicenceCheckRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = alarm(app);
        assertEquals(SampleDownloaderService.class.getName(), service.getComponent().getClassName());

        // Builds the service from the exact intent the receiver sent, then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        SampleDownloaderService downloader = Robolectric.buildService(SampleDownloaderService.class, service)
                .create().startCommand(0, 1).get();
        // Runs work the service posted to the main looper, so its licence outcome is logged before
        // the log is read.
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DownloaderService");
        // Only the last message under this tag is compared, and it must name
        // STATE_FAILED_UNLICENSED.
        assertEquals("licence refused, download state " + IDownloaderClient.STATE_FAILED_UNLICENSED,
                logs.get(logs.size() - 1).msg);
        assertTrue(shadowOf(downloader).isStoppedBySelf());
        // nothing downloaded: the next alarm still finds the expansion file missing
        assertNotNull(alarm(app));
    }
}
