/*
 * Drives the main SDK's device-id, customer-service, issue-upload, push and share calls from the
 * game activity held by an AccountJobsTest.Host. Checks then look at ServerStandIn's records, the
 * Robolectric shadows of the package manager and started activities, and the listeners. Most tests
 * first log in as a guest through the host, and the first recorded guest login request then serves
 * as the reference for the ids the SDK reports. Share results reach the listener only after the
 * player leaves and comes back, which the share helper plays out with a pause and a resume of the
 * game activity.
 */
package com.ralsatec.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.firebase.HeroFirebaseMessagingService;
import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.ui.dialog.newui.KFActivity;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Share, device id, customer service, issue upload and push jobs of the main SDK, run from the
 * game's start (and the Android host for activities and services) against the server stand-in
 * and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceJobsTest {

    /**
     * The host holds the game activity, logs in, gives the top activity, and its run(condition,
     * limit) returns a boolean that the tests assert.
     */
    private final AccountJobsTest.Host host = new AccountJobsTest.Host();

    @Before
    public void setUp() {
        // Runs before every test, ahead of any login.
        AppDriver.freshInstall();
    }

    @Test
    public void firebaseMessagingEventReachesTheMainSdksService() {
        // An implicit intent limited to the app's own package, so only a service registered for
        // this action in the app can match; resolveService gives null when none does, and the
        // chained serviceInfo read would then throw.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HeroFirebaseMessagingService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name);
    }

    @Test
    public void deviceIdGaidAndAppSetIdReachTheGame() {
        host.loginAsGuest();
        // The dn parameter of the first recorded guest login is the device id the SDK sent, and
        // the synchronous getDeviceID must return the same value.
        String sent = ServerStandIn.getRecords("v1/login/qklgn.lg").get(0).params.optString("dn");
        assertEquals(sent, SDKManager.getDeviceID(host.game));
        // One slot per callback below; the callbacks may run later, so each lambda fills its slot
        // and the wait checks all five.
        String[] ids = new String[5];
        SDKManager.getDeviceID(host.game, id -> ids[0] = id);
        SDKManager.getGAIDNew(host.game, id -> ids[1] = id);
        SDKManager.getAppSetId(host.game, id -> ids[2] = id);
        // The local variants hand over an array with the id at index 1, and their callbacks must
        // return a value, here null.
        SDKManager.getGAIDLocal(host.game, pair -> {
            ids[3] = pair[1];
            return null;
        });
        SDKManager.getAppSetIdLocal(host.game, pair -> {
            ids[4] = pair[1];
            return null;
        });
        // The limit is 5000; the assertion fails if any slot is still null when run gives up.
        assertTrue(host.run(() -> ids[0] != null && ids[1] != null && ids[2] != null && ids[3] != null && ids[4] != null, 5000));
        assertEquals(sent, ids[0]);
        // The GAID the SDK sends with its requests.
        assertEquals(ServerStandIn.getRecords("v1/login/qklgn.lg").get(0).params.optString("gaid"), ids[1]);
        assertEquals(ids[1], ids[3]);
        // getGAIDNew, getGAIDLocal and getCacheGaid must agree on one GAID, and the App Set id
        // from both calls must be the same non-empty string.
        assertEquals(ids[1], SDKManager.getCacheGaid());
        assertTrue(ids[2].length() > 0);
        assertEquals(ids[2], ids[4]);
        String[] encrypted = new String[1];
        // getGAID must report a non-empty string that differs from the plain GAID of getGAIDNew.
        SDKManager.getGAID(host.game, id -> encrypted[0] = id);
        assertTrue(host.run(() -> encrypted[0] != null, 5000));
        assertTrue(encrypted[0].length() > 0 && !encrypted[0].equals(ids[1]));
    }

    @Test
    public void customerServicePageShowsTheServersAddress() {
        host.loginAsGuest();
        // Opens the customer service page; the check then waits for KFActivity to become the top
        // activity.
        SDKManager.showKfView(host.game);
        assertTrue(host.run(() -> host.top() instanceof KFActivity, 5000));
        // findView searches the activity's view tree for its WebView, whose last loaded URL must
        // be the server's support page.
        WebView web = AppDriver.findView(host.top().getWindow().getDecorView(), WebView.class);
        assertEquals(ServerStandIn.baseUrl() + "/page/support", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void issuesAndLogsAreUploadedToTheSdkServer() throws Exception {
        host.loginAsGuest();
        SDKManager.uploadIssues(host.game);
        // The limit here is 10000; the first record of the track endpoint is then Base64-decoded.
        assertTrue(host.run(() -> !ServerStandIn.getRecords("/hgsdk/track/android/data").isEmpty(), 10000));
        // the upload (FullBuryUtil: AES-GCM with its key, the IV length and IV before the text) holds the lines the login logged
        byte[] sent = java.util.Base64.getDecoder().decode(ServerStandIn.getRecords("/hgsdk/track/android/data").get(0).body);
        // GCM with a 128-bit tag, and the IV read from sent starting at index 1 with length
        // sent[0].
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                com.ralsatec.global.utils.FullBuryUtil.BURY_POINT_AES_KEY.getBytes(), "AES"),
                new javax.crypto.spec.GCMParameterSpec(128, sent, 1, sent[0]));
        // The ciphertext starts after the length byte and the IV: for sent[0] = 12 it starts at
        // index 13 and runs sent.length - 13 bytes, and the decrypted JSON's data array is turned
        // back into text.
        String logs = new org.json.JSONObject(new String(aes.doFinal(sent, 1 + sent[0], sent.length - 1 - sent[0]),
                java.nio.charset.StandardCharsets.UTF_8)).getJSONArray("data").toString();
        // The logs go in as the assertion message, so a failure shows what was uploaded.
        assertTrue(logs, logs.contains("startLogin startType="));
    }

    @Test
    public void pushTokenAndMessageReachTheSdk() {
        host.loginAsGuest();
        // The token is delivered by starting the service with the NEW_TOKEN action;
        // startCommand(0, 1) passes no flags and start id 1.
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-2");
        Robolectric.buildService(HeroFirebaseMessagingService.class, token).create().startCommand(0, 1);
        // FirebaseUtil must then report the new token.
        assertEquals("push-token-2", com.ralsatec.global.reflect.FirebaseUtil.getToken());

        Bundle data = new Bundle();
        data.putString("from", "sender-7");
        data.putString("gift", "gold");
        // The RECEIVE intent carries the message's data, with its sender under from.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data);
        Robolectric.buildService(HeroFirebaseMessagingService.class, message).create().startCommand(0, 2);
        // The service's handling is checked through the log under tag hgsdk.firebase; any one
        // entry naming the sender is enough.
        boolean heard = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hgsdk.firebase")) {
            heard |= item.msg.contains("message from sender-7");
        }
        assertTrue(heard);
    }

    @Test
    public void sharesReachTheirChannelAndTheListenerHearsTheResult() throws Exception {
        host.loginAsGuest();
        // Registers both packages with the shadow package manager before their shares run.
        install("com.facebook.katana");
        install("com.twitter.android");

        ShareInfo link = new ShareInfo();
        // Type 1 with a URL is a link share; each platform below must send its intent to the
        // package that share() is given.
        link.setType(1);
        link.setUrl("https://game.invalid/invite");
        link.setPlatform(30002);
        // -9 is only the default of getIntExtra, so a result without a code fails instead of
        // reading as 0.
        assertEquals(0, share(link, "com.facebook.katana").getIntExtra("code", -9));
        link.setPlatform(30004);
        assertEquals(0, share(link, "com.twitter.android").getIntExtra("code", -9));

        // The system share sheet, with an image file.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share.png");
        // A real 4x4 PNG is written so the image path points at a decodable file.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareInfo picture = new ShareInfo();
        picture.setType(2);
        picture.setImagePath(image.getPath());
        picture.setPlatform(30006);
        // With no package given, share() expects the system chooser intent instead.
        assertEquals(0, share(picture, null).getIntExtra("code", -9));

        // Facebook photo share goes through the Facebook share dialog.
        picture.setPlatform(30002);
        // This share is not checked through a started activity: the listener must hear code 0 and
        // ShareApi.SHARED must grow by exactly one.
        int before = com.facebook.share.ShareApi.SHARED.size();
        List<Intent> fb = new ArrayList<>();
        // No pause and resume here; the result is awaited with host.run.
        SDKManager.shareThirdPlatform(host.game, picture, fb::add);
        assertTrue(host.run(() -> !fb.isEmpty(), 5000));
        assertEquals(0, fb.get(0).getIntExtra("code", -9));
        assertEquals(before + 1, com.facebook.share.ShareApi.SHARED.size());
    }

    @Test
    public void lineShareOpensLineWithTheImage() {
        host.loginAsGuest();
        // Line is set up with a version name, its select-chat activity with an ACTION_SEND filter,
        // and the storage write permission before lineShare runs.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionName = "13.1.0";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(line);
        ComponentName chat = new ComponentName("jp.naver.line.android",
                "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
        pm.addActivityIfNotPresent(chat);
        pm.addIntentFilterForActivity(chat, new IntentFilter(Intent.ACTION_SEND));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The listener is null; the started intent is read from the application's shadow and must
        // name the chat activity and carry the image as EXTRA_STREAM.
        SDKManager.lineShare(host.game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(chat, sent.getComponent());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharingNothingIsRefused() {
        host.loginAsGuest();
        install("com.twitter.android");
        ShareInfo empty = new ShareInfo();
        // Type 3 without URL or image; got is read without any wait, so the refusal with code -2
        // must come back during the call, and the game must start no activity.
        empty.setType(3);
        empty.setPlatform(30004);
        List<Intent> got = new ArrayList<>();
        SDKManager.shareThirdPlatform(host.game, empty, got::add);
        assertEquals(-2, got.get(0).getIntExtra("code", -9));
        assertEquals(null, shadowOf(host.game).getNextStartedActivity());
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Shares through SDKManager.shareThirdPlatform; the channel's app takes the intent and the
     * player comes back to the game (onResume), where the listener hears the result.
     */
    private Intent share(ShareInfo info, String packageName) {
        List<Intent> got = new ArrayList<>();
        SDKManager.shareThirdPlatform(host.game, info, got::add);
        // The intent the share started is taken from the game activity's shadow, so the next call
        // sees only later ones.
        Intent sent = shadowOf(host.game).getNextStartedActivity();
        assertNotNull("nothing was shared", sent);
        // A named package means a direct share to that app; null means the chooser.
        if (packageName != null) {
            assertEquals(packageName, sent.getPackage());
        } else {
            assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        }
        // The listener must stay silent until the player returns.
        assertTrue(got.isEmpty());
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing then resuming the game activity plays out leaving for the other app and coming
        // back, when the listener is expected to hear the result.
        system.callActivityOnPause(host.game);
        system.callActivityOnResume(host.game);
        assertTrue(host.run(() -> !got.isEmpty(), 5000));
        // Only the first result is returned.
        return got.get(0);
    }

    /**
     * Registers a package carrying nothing but its name with the shadow package manager.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
