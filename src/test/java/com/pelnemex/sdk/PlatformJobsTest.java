/*
 * Runs the SDK end to end under Robolectric. Before each test, setUp resets ClickUtil's last tap,
 * starts AppDriver's server, clears PlatformServerStandIn and the records ServerStandIn keeps,
 * points TimeHttpURL at the "pelnemex" upload URL, and empties the stored login data. It then runs
 * SDKTool.init, whose callbacks are appended to heard as "action|status|params". Each test acts
 * through activities, presenters and services, then checks both heard and the requests
 * ServerStandIn recorded by path. startPay and createdOrder set up and read back one purchase,
 * platform finds a login button by its label, and js calls a bridge method by reflection.
 */
package com.pelnemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnemex.sdk.activity.LoginActivity;
import com.pelnemex.sdk.activity.MainActivity;
import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.http.service.TimeHttpURL;
import com.pelnemex.sdk.mgr.GameCallBack;
import com.pelnemex.sdk.mgr.SDKConfig;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.presenter.GooglePayPresenter;
import com.pelnemex.sdk.presenter.LoginPresenter;
import com.pelnemex.sdk.service.GooglePayService;
import com.pelnemex.sdk.service.MyFirebaseMessagingService;
import com.pelnemex.sdk.util.ClickUtil;
import com.pelnemex.sdk.view.activity.ActivityRecordFragment;
import com.ralsatec.global.standin.PlatformServerStandIn;
import com.ralsatec.global.standin.ServerStandIn;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;
import com.zenretro.gplay.lastdayrulessurvival.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Jobs of the platform SDK (com.pelnemex.sdk) from its start, SDKTool.init, against the server
 * stand-in (PlatformServerStandIn under uploadUrl("pelnemex")) and the sign-in and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    /**
     * App key passed to SDKTool.init through SDKConfig.
     */
    private static final String TRADE_KEY = "pelnemex-trade-key";

    /** What the game heard: "action|status|params...". */
    private final List<String> heard = new ArrayList<>();

    /**
     * Order matters: the server and the cleared state must be in place, and TimeHttpURL pointed at
     * it, before startSdk sends its first requests.
     */
    @Before
    public void setUp() throws Exception {
        // ClickUtil keeps the last tap in a static while each test's clock starts again at the same
        // time, so an earlier test's tap would swallow this test's first one
        Field lastTap = ClickUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // The tests below wait 800 ms between taps on the same screen, the same distance this puts
        // before a clock start of zero.
        lastTap.setLong(null, -800);
        AppDriver.startServer();
        PlatformServerStandIn.reset();
        ServerStandIn.clearRecords();
        // Every SDK request goes under this base URL; the activity record test expects its page
        // under the same base.
        TimeHttpURL.setServer(ServerStandIn.uploadUrl("pelnemex"));
        SdkConfig.getInstance().getLoginData().clear();
        // Records were cleared just above, so init's own requests are recorded, but no user/login
        // request is.
        startSdk();
    }

    /** SDKTool.init as the game calls it; returns once the game config has loaded. */
    private void startSdk() {
        SDKConfig config = new SDKConfig();
        config.setmAppKey(TRADE_KEY);
        SDKTool.getInstance().init(RuntimeEnvironment.getApplication(), config,
                (action, status, params) -> heard.add(action + "|" + status + "|" + String.join("|", params)));
        // AppDriver.waitFor polls the condition for up to 10000 ms and returns whether it became
        // true.
        assertTrue("game config loaded", AppDriver.waitFor(() -> heard.contains(GameCallBack.SDK_TYPE_INIT + "|1|"), 10000));
        // Cleared so that each test sees only the callbacks its own actions cause.
        heard.clear();
    }

    @Test
    public void loginListsPlatformsNeedsAgreementAndSignsInThroughFacebook() throws Exception {
        // setup() runs the activity through create, start and resume, so the platform list is laid
        // out.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RecyclerView list = login.findViewById(R.id.rv_login_platform);
        // Twitter is absent by default; the Twitter test only finds it after turning its login
        // switch on and starting the SDK again.
        assertEquals("[button] Google\n[button] Facebook\n[button] Account\n[button] Guest\n", AppDriver.describe(list));

        // The agreement box is still unticked, so the tap only shows a toast and sends nothing to
        // user/login.
        platform(list, "Facebook").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.login_agreementTick2), ShadowToast.getTextOfLatestToast());
        assertTrue(ServerStandIn.getRecords("user/login").isEmpty());

        ((CheckBox) login.findViewById(R.id.cb_login_agreement_check)).setChecked(true);
        // The next Facebook sign-in fails, so the tap below should end with the no-network toast
        // and still no login request.
        LoginManager.failNextLogin("no connection");
        // Lets ClickUtil's tap interval pass so the next tap is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        platform(list, "Facebook").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.no_network2), ShadowToast.getTextOfLatestToast());
        assertTrue(ServerStandIn.getRecords("user/login").isEmpty());

        // The same pause again; this third tap is the one that signs in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        platform(list, "Facebook").performClick();
        assertTrue("logged in", AppDriver.waitFor(() -> !heard.isEmpty(), 10000));

        // call[0] is the action ("0" for login) and call[1] is the JSON user info handed to the
        // game.
        String[] call = heard.get(0).split("\\|");
        assertEquals("0", call[0]);
        JSONObject info = new JSONObject(call[1]);
        // In this SDK, a Facebook sign-in is reported as login type 1.
        assertEquals(1, info.getInt("loginType"));
        assertEquals(SdkConfig.getToken(), info.getString("token"));
        assertTrue(info.getBoolean("newUser"));
        // The user id from the Facebook sign-in is sent to the server as thirdToken.
        assertEquals(LoginManager.getUserId(),
                ServerStandIn.getRecords("user/login").get(0).params.getString("thirdToken"));
        // After a successful login, the login screen finishes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void twitterLoginFromTheLoginScreenSignsInWithLoginType8() throws Exception {
        // setUp's init already ran without Twitter, so the switch is set and the SDK started again
        // to load a config that lists it.
        PlatformServerStandIn.setLoginSwitch("twitter", 1);
        startSdk();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_login_agreement_check)).setChecked(true);
        platform(login.findViewById(R.id.rv_login_platform), "Twitter").performClick();
        assertTrue("logged in", AppDriver.waitFor(() -> !heard.isEmpty(), 10000));

        // Twitter maps to login type 8, both in the game callback and in the request sent below.
        assertEquals(8, new JSONObject(heard.get(0).split("\\|")[1]).getInt("loginType"));
        JSONObject sent = ServerStandIn.getRecords("user/login").get(0).params;
        assertEquals(8, sent.getInt("loginType"));
        // The Twitter user id is compared as text because the request carries it as a string.
        assertEquals(String.valueOf(TwitterAuthClient.getUserId()), sent.getString("thirdToken"));
    }

    @Test
    public void googlePayUnpaidEndsCancelled() throws Exception {
        // No paid purchase is queued, so the billing flow returns a user cancel.
        startPay();
        assertTrue("cancelled", AppDriver.waitFor(() -> !heard.isEmpty(), 10000));
        assertEquals(GameCallBack.SDK_TYPE_CANCEL_PAY + "|1|User canceled.", heard.get(0));
        // The order still exists on the server but is unpaid, and no payment confirmation was
        // sent.
        JSONObject order = PlatformServerStandIn.getOrder(createdOrder());
        assertEquals("gem_100", order.getString("productId"));
        assertEquals("cp-1", order.getString("orderId"));
        assertFalse(order.getBoolean("paid"));
        assertTrue(ServerStandIn.getRecords("pay/savePayResult").isEmpty());
    }

    @Test
    public void googlePayPaidIsConsumedAndConfirmed() throws Exception {
        // Queued before startPay so that the billing flow hands back this purchase.
        Purchase paid = BillingClient.queuePaidPurchaseForTest(null, null, null);
        startPay();
        assertTrue("paid", AppDriver.waitFor(() -> !heard.isEmpty(), 10000));
        // The price "0.99" given to googlePaySubmit reaches the game as USD and 0.9900.
        assertEquals(GameCallBack.SDK_TYPE_PAY + "|1|USD|0.9900", heard.get(0));
        String orderId = createdOrder();
        assertTrue(PlatformServerStandIn.getOrder(orderId).getBoolean("paid"));
        JSONObject confirm = ServerStandIn.getRecords("pay/savePayResult").get(0).params;
        assertEquals(paid.getPurchaseToken(), confirm.getString("purchaseToken"));
        assertEquals(orderId, new JSONObject(confirm.getString("originalJson")).getString("obfuscatedAccountId"));
        // Consumed: no owned purchase is left for the app.
        assertTrue("consumed", AppDriver.ownedPurchases(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void googlePayConfirmationFailuresGoToGooglePayServiceWhichRetries() throws Exception {
        BillingClient.queuePaidPurchaseForTest(null, null, null);
        // the first confirmation and the presenter's three retries fail, and so does the service's first try
        PlatformServerStandIn.failNextConfirmations(5);
        startPay();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] handOff = new Intent[1];
        assertTrue("handed to the service", AppDriver.waitFor(() ->
                (handOff[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, 10000));
        assertEquals(GooglePayService.class.getName(), handOff[0].getComponent().getClassName());
        // The game is not told while confirmation is still pending.
        assertTrue(heard.isEmpty());

        // Robolectric only records started services, so the service is built and started here with
        // the handed-over intent.
        Robolectric.buildService(GooglePayService.class, handOff[0]).create().startCommand(0, 1);
        // The fifth recorded confirmation is the service's first try, which fails.
        assertTrue(AppDriver.waitFor(() -> ServerStandIn.getRecords("pay/savePayResult").size() == 5, 10000));
        // Real waiting alone does not trigger a resend, because the service's pause follows the
        // system clock.
        assertFalse("not resent at once", AppDriver.waitFor(() -> ServerStandIn.getRecords("pay/savePayResult").size() > 5, 1000));
        assertTrue("confirmed by the service after a pause", AppDriver.waitFor(() -> {
            // Each poll moves Robolectric's SystemClock one second on, until the service's retry
            // has run and the game has been told.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return !heard.isEmpty();
        }, 10000));
        assertEquals(GameCallBack.SDK_TYPE_PAY + "|1|USD|0.9900", heard.get(0));
        assertTrue(PlatformServerStandIn.getOrder(createdOrder()).getBoolean("paid"));
        // Six in all: five failures and the successful retry.
        assertEquals(6, ServerStandIn.getRecords("pay/savePayResult").size());
    }

    @Test
    public void googlePayServiceRestartedByTheSystemWithoutItsIntentDoesNotCrash() {
        // Android may pass a null intent when it restarts a service; the test passes if
        // onStartCommand does not throw.
        Robolectric.buildService(GooglePayService.class).create().get().onStartCommand(null, 0, 1);
    }

    @Test
    public void googlePayThreeFailedConfirmationsThenSuccessTellTheGameOnce() throws Exception {
        BillingClient.queuePaidPurchaseForTest(null, null, null);
        // The first try and two retries fail, and the third retry succeeds, so four confirmations
        // are recorded.
        PlatformServerStandIn.failNextConfirmations(3);
        startPay();
        assertTrue("paid", AppDriver.waitFor(() -> !heard.isEmpty(), 10000));
        assertEquals(4, ServerStandIn.getRecords("pay/savePayResult").size());
        // Success within the presenter's retries means nothing is handed to the service.
        assertNull("not also handed to GooglePayService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Exactly one callback, so the game is told once.
        assertEquals(List.of(GameCallBack.SDK_TYPE_PAY + "|1|USD|0.9900"), heard);
    }

    @Test
    public void activityRecordPageLoadsAndItsJavaScriptCallsAnswer() throws Exception {
        // A paid purchase first, so the record list has one entry to return.
        BillingClient.queuePaidPurchaseForTest(null, null, null);
        startPay();
        assertTrue("paid", AppDriver.waitFor(() -> !heard.isEmpty(), 10000));

        // A plain Activity hosts the fragment; commitNow makes the WebView exist before the next
        // line.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new ActivityRecordFragment()).commitNow();
        WebView web = host.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is the server base plus the source and the default locale's language.
        assertEquals(ServerStandIn.uploadUrl("pelnemex") + "/activityRecordApp?source=android&lang="
                + Locale.getDefault().getLanguage(), url);

        // what the page does: it asks the bridge for the token and the encrypted record parameters
        OkHttpClient http = new OkHttpClient();
        // Fetches the page as the WebView would, to confirm it reads its parameters through the
        // bridge.
        String page = http.newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains("messageHandlers.getRecordsRequestParams(page)"));
        // The bridge object is registered under the name "messageHandlers".
        Object bridge = shadowOf(web).getJavascriptInterface("messageHandlers");
        assertEquals(SdkConfig.getToken(), js(bridge, "getUserToken"));
        // Set before asking for the parameters, so the ids appear in the request checked at the
        // end.
        SDKTool.getInstance().getMconfig().setmProductId("357");
        SDKTool.getInstance().getMconfig().setmProjectId("357001");
        // Page number 1, passed as the page's own script would pass it.
        String i = (String) js(bridge, "getRecordsRequestParams", 1);
        // Sent as the multipart form field "i", the way the page posts it.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("i", i).build();
        // Swaps the page path for the record endpoint under the same base.
        String reply = http.newCall(new Request.Builder().url(url.replaceFirst("activityRecordApp.*",
                "game/activity/credit/getActivityRecord")).post(form).build()).execute().body().string();
        JSONObject records = new JSONObject(reply).getJSONObject("data");
        assertEquals(1, records.getInt("total"));
        assertEquals(createdOrder(), records.getJSONArray("records").getJSONObject(0).getString("timeOrderId"));
        // The recorded params keep the plain JSON of the i field under "i.plain".
        JSONObject sent = ServerStandIn.getRecords("getActivityRecord").get(0).params.getJSONObject("i.plain");
        assertEquals("357", sent.getString("gameId"));
        assertEquals("357001", sent.getString("projectId"));
    }

    @Test
    public void pushServiceShowsAMessagesNotification() {
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        // A data-only message has no title or body keys, so no notification is posted.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("from", "sender");
        dataOnly.putString("reward", "gems");
        push.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(0, shadowOf(notifications).size());

        Bundle message = new Bundle();
        message.putString("from", "sender");
        // The title and body keys are what make the message show a notification.
        message.putString("gcm.n.title", "Daily reward");
        message.putString("gcm.n.body", "Your gems are waiting");
        push.onMessageReceived(new RemoteMessage(message));
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Daily reward", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gems are waiting", shown.extras.getString(Notification.EXTRA_TEXT));

        // a tap opens MainActivity, which brings the game to the front and closes itself
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Built from the notification's saved intent; it is expected to start GameActivity and
        // finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(main.isFinishing());
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), launched.getComponent().getClassName());
    }

    private static Object js(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // Needed when the bridge's class itself is not public, even though the method is.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no JavaScript call " + name);
    }

    /** Signs in as a guest, then starts the pay flow for item gem_100 from the presenter. */
    private static void startPay() {
        // Login type 3 signs in as a guest, so the credentials are empty.
        new LoginPresenter().login(3, "", "", "", "");
        // Waits until the sign-in has stored a token, because the pay flow needs it.
        assertTrue("signed in", AppDriver.waitFor(() -> SdkConfig.getToken() != null, 10000));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Product gem_100, price "0.99" and game order "cp-1" are the values the pay tests check
        // later.
        new GooglePayPresenter(host).googlePaySubmit("gem_100", "100 gems", "role-1", "0.99", "cp-1", "Hero",
                "Last Day", "s1", "", "user-1", "");
    }

    private static String createdOrder() throws Exception {
        List<ServerStandIn.Recorded> created = ServerStandIn.getRecords("pay/createPayOrder");
        // Each pay test creates exactly one order, so the first record is the one to read.
        assertEquals(1, created.size());
        // The platform order id comes from the recorded reply at data.timeOrderId.
        return new JSONObject(created.get(0).reply).getJSONObject("data").getString("timeOrderId");
    }

    /**
     * Searches only the children the RecyclerView has laid out, matching the label text exactly;
     * contentEquals compares a CharSequence whatever its type.
     */
    private static View platform(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView text = item.findViewById(R.id.tv_platform_name);
            if (name.contentEquals(text.getText())) {
                return item;
            }
        }
        throw new AssertionError("no platform " + name + " in " + AppDriver.describe(list));
    }
}
