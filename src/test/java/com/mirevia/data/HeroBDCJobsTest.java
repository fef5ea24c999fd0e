/*
 * Runs the game's real start path through AppDriver with bdc_* manifest meta-data, then checks
 * what the data SDK produced by parsing the JSON logs gathered in LogProducerClient.LOGS. Before
 * each test, setUp starts the server, resets ServerStandIn, clears by reflection the singletons
 * and static attribute maps the data SDK keeps, and empties LOGS. Because of that reset, each test
 * sees only its own logs and a HeroBDC that has not started yet. Logs are looked up by one key and
 * value, and the last match wins. The producer's settings are read from HeroBDCimpl's private
 * client field.
 */
package com.mirevia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.mirevia.data.callback.InitCallBack;
import com.mirevia.data.config.BDCConfig;
import com.mirevia.data.impl.HeroBDCimpl;
import com.ralsatec.global.standin.ServerStandIn;
import com.syvinor.market.MarketSDK;
import com.syvinor.market.third.ThirdChannel;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;
import com.zenretro.gplay.lastdayrulessurvival.GameActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.sdk.AdSdkManager;

/**
 * The data SDK (HeroBDC) as the game starts it: the market SDK's BDC channel (ThirdBdc ->
 * AdSdkManager -> SdkCore -> HeroBDC) with the bdc_* settings of the manifest meta-data; the
 * logs are read back from the log producer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroBDCJobsTest {

    /**
     * Clearing LOGS last gives every test an empty log list, so the LOGS.size() counts and the
     * last-match lookups only see logs made after this point.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        ServerStandIn.reset();
        resetDataSdk();
        LogProducerClient.LOGS.clear();
    }

    /** Game start with the BDC channel and the data SDK configured; HeroBDC starts with it. */
    @Test
    public void gameStartInitsHeroBdcFromManifestSettings() throws Exception {
        // startGame(true) puts ServerStandIn.uploadUrl("data") into bdc_endpoint, which is why the
        // endpoint checked below must equal that same URL.
        GameActivity game = startGame(true);

        LogProducerConfig config = producerConfig();
        assertEquals(ServerStandIn.uploadUrl("data"), config.getEndpoint());
        assertEquals("project", config.getProject());
        assertEquals("store", config.getLogstore());
        // Without the optional hero_bdc_aliconfig.json asset the built-in defaults apply.
        assertEquals(1024, config.getSettings().get("packetLogCount"));
        // The persistent file sits in the game's own files directory, under the name
        // bdc_log_data.dat.
        assertEquals(game.getFilesDir() + "/bdc_log_data.dat", config.getSettings().get("persistentFilePath"));

        // track() fails the test when no log carries the event name, so each of these lines also
        // proves that the event was sent during start.
        JSONObject init = track("sdk_init_success");
        assertEquals("app-key", init.getString("#appkey"));
        assertEquals("google", init.getJSONObject("properties").getString("#channel_id"));
        // The device and session ids written into the log must match what the singleton's getters
        // return after start.
        assertEquals(HeroBDC.getInstance().getDeviceId(), init.getString("#device_id"));
        assertEquals(HeroBDC.getInstance().getSessionId(), init.getJSONObject("properties").getString("#session_id"));
        assertEquals(game.getPackageName(), HeroBDC.getInstance().getBundleId());
        assertNotNull(track("device_info"));
        assertNotNull(track("app_install"));
        // The install referrer event arrives later than the rest, so findTrack is polled for up to
        // 3000 ms; it returns null instead of failing while the event is absent.
        assertTrue(AppDriver.waitFor(() -> findTrack("gp_install_referrer") != null, 3000));
    }

    /** Login, track and user logs and logout carry the ids and the public/event attributes. */
    @Test
    public void loginTrackUserLogAndLogoutReachProducer() throws Exception {
        startGame(true);
        HeroBDC bdc = HeroBDC.getInstance();
        // There are three attribute scopes. The login event below carries lang_code and game_ver.
        // The custom level_up event carries server_name and game_ver but not lang_code.
        bdc.setPublicAttribute(map("server_name", "s1"));
        bdc.setAllEventAttribute(map("game_ver", "1.2"));
        bdc.setSelfEventAttribute(map("lang_code", "en"));

        bdc.onLogin("acc1", "role1");
        JSONObject login = track("login");
        assertEquals("acc1", login.getString("#account_id"));
        assertEquals("role1", login.getString("#role_key"));
        assertEquals("en", login.getJSONObject("properties").getString("lang_code"));
        assertEquals("1.2", login.getJSONObject("properties").getString("game_ver"));

        // map() builds a one-entry map, so level is the only property the game supplies; every
        // other key in the sent properties comes from the attributes set above.
        bdc.uploadTrackLog("level_up", map("level", 5));
        JSONObject props = track("level_up").getJSONObject("properties");
        assertEquals(5, props.getInt("level"));
        assertEquals("s1", props.getString("server_name"));
        assertEquals("1.2", props.getString("game_ver"));
        assertFalse(props.has("lang_code"));
        // The account id set by onLogin stays on later track logs as well.
        assertEquals("acc1", track("level_up").getString("#account_id"));

        // The user log is found by its "#type" of user_set. The "ACCOUNT" type shows up in the log
        // as "#user_type" 1, together with the logged-in account.
        bdc.uploadUserLog("user_set", map("nick", "pat"), "ACCOUNT");
        JSONObject user = log("#type", "user_set");
        assertEquals(1, user.getInt("#user_type"));
        assertEquals("acc1", user.getString("#account_id"));
        assertEquals("pat", user.getJSONObject("properties").getString("nick"));

        bdc.onLogout();
        // The logout event itself still carries the account id from before the logout.
        assertEquals("acc1", track("logout").getString("#account_id"));
        // After logout an ACCOUNT user log has no account to belong to and is dropped.
        int before = LogProducerClient.LOGS.size();
        bdc.uploadUserLog("user_set", map("nick", "sam"), "ACCOUNT");
        assertEquals(before, LogProducerClient.LOGS.size());
    }

    /** A badly named event is dropped; a badly named property is left out of a sent event. */
    @Test
    public void invalidEventNameDroppedAndInvalidPropertyLeftOut() throws Exception {
        startGame(true);
        int before = LogProducerClient.LOGS.size();
        // The name has capitals and a hyphen. An unchanged LOGS size proves that nothing at all
        // was sent for it.
        HeroBDC.getInstance().uploadTrackLog("Level-Up", map("level", 1));
        assertEquals(before, LogProducerClient.LOGS.size());

        Map<String, Object> props = map("level", 2);
        // props is mutable because map() returns a HashMap, so a second key with a space and
        // capitals can be added next to the valid one.
        props.put("Bad Key", "x");
        HeroBDC.getInstance().uploadTrackLog("level_up", props);
        JSONObject sent = track("level_up").getJSONObject("properties");
        assertEquals(2, sent.getInt("level"));
        assertFalse(sent.has("Bad Key"));
    }

    /** closeBDC stops the reports and the getters; a later init is refused. */
    @Test
    public void closeBdcStopsReports() {
        GameActivity game = startGame(true);
        assertNotNull(track("sdk_init_success"));
        HeroBDC bdc = HeroBDC.getInstance();
        // After closeBDC, neither uploadTrackLog nor onLogin adds a log, and getDeviceId answers
        // "sdk-close" instead of an id.
        bdc.closeBDC();
        int before = LogProducerClient.LOGS.size();
        bdc.uploadTrackLog("level_up", map("level", 1));
        bdc.onLogin("acc1", "role1");
        assertEquals(before, LogProducerClient.LOGS.size());
        assertEquals("sdk-close", bdc.getDeviceId());
        // The one-element array lets the anonymous callback hand bdcFail's message back. It is
        // read right after init returns, so the test expects the refusal to be reported
        // synchronously.
        String[] failure = new String[1];
        bdc.init(game, callback(failure));
        assertNotNull(failure[0]);
    }

    /** An event the game sends to the market's BDC channel reaches the producer as a track log. */
    @Test
    public void marketBdcChannelEventReachesProducer() throws Exception {
        startGame(true);
        Bundle bundle = new Bundle();
        bundle.putString("login_status", "1");
        // Game event 10003 goes only to the BDC channel. It reaches the producer as track
        // "sdk_login" with event_id "20003", and its login_status value arrives under the key
        // login_state.
        MarketSDK.sendEvent(10003, bundle, Collections.singletonList(ThirdChannel.BDC));

        JSONObject props = track("sdk_login").getJSONObject("properties");
        assertEquals("20003", props.getString("event_id"));
        assertEquals("1", props.getString("login_state"));
    }

    /** The ads_json that the market hands over (10022) goes out with the next login event. */
    @Test
    public void marketAdsJsonReachesTheNextSdkLogin() throws Exception {
        startGame(true);
        Bundle ads = new Bundle();
        ads.putString("ad_json", "{\"campaign\":\"c1\"}");
        // Event 10022 hands over ad_json. The following 10003 login event carries that same string
        // unchanged as ads_json.
        MarketSDK.sendEvent(10022, ads, Collections.singletonList(ThirdChannel.BDC));
        Bundle login = new Bundle();
        login.putString("login_status", "1");
        MarketSDK.sendEvent(10003, login, Collections.singletonList(ThirdChannel.BDC));

        assertEquals("{\"campaign\":\"c1\"}", track("sdk_login").getJSONObject("properties").getString("ads_json"));
    }

    /** Without the endpoint setting HeroBDC does not start and the channel drops its events. */
    @Test
    public void missingEndpointLeavesBdcStoppedAndChannelSilent() {
        String[] failure = new String[1];
        // The listener is registered before the game starts, because the failure is reported
        // during start; resetDataSdk had set it back to null.
        AdSdkManager.getInstance().setStatusListener(new AdSdkManager.StatusListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String error) {
                failure[0] = error;
            }
        });
        startGame(false);
        // String.valueOf prints the actual message, or "null", when the assertion fails.
        assertTrue(String.valueOf(failure[0]), failure[0] != null && failure[0].contains("endpoint"));
        assertTrue(LogProducerClient.LOGS.isEmpty());
        // "not-init" is what getDeviceId answers while HeroBDC never started.
        assertEquals("not-init", HeroBDC.getInstance().getDeviceId());

        // Event 10001 is sent with a null bundle; LOGS must stay empty.
        MarketSDK.sendEvent(10001, null, Collections.singletonList(ThirdChannel.BDC));
        assertTrue(LogProducerClient.LOGS.isEmpty());
    }

    // ---- helpers ----

    /**
     * Sets the data SDK's settings and the market's BDC channel keys in the manifest meta-data,
     * then starts the game; the channel starts HeroBDC.
     */
    private static GameActivity startGame(boolean withEndpoint) {
        // The meta-data Bundle is filled in place before launchGame, because the settings are read
        // while the game starts.
        Bundle m = AppDriver.manifestMetaData();
        if (withEndpoint) {
            m.putString("bdc_endpoint", ServerStandIn.uploadUrl("data"));
        }
        m.putString("bdc_app_key", "app-key");
        m.putString("bdc_accesskey_id", "ak-id");
        m.putString("bdc_access_key_secret", "ak-secret");
        m.putString("bdc_project_name", "project");
        m.putString("bdc_store_name", "store");
        m.putString("bdc_channel_name", "google");
        m.putString("bdc_channel_id", "1001");
        // The camel-case pair repeats the same access key values under the names the market's BDC
        // channel reads.
        m.putString("bdcAccesskeyID", "ak-id");
        m.putString("bdcAccessKeySecret", "ak-secret");
        return AppDriver.launchGame();
    }

    /**
     * Only bdcFail records anything. A null failure[0] therefore means either success or no answer
     * yet.
     */
    private static InitCallBack callback(String[] failure) {
        return new InitCallBack() {
            @Override
            public void bdcSuccess() {
            }

            @Override
            public void bdcFail(String msg) {
                failure[0] = msg;
            }
        };
    }

    /**
     * Returns a mutable HashMap so that a test can add further entries to it, as the
     * invalid-property test does.
     */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    /**
     * Each producer Log holds its JSON under the "data" content key. Text that is not valid JSON
     * fails the test through an AssertionError instead of a checked exception.
     */
    private static List<JSONObject> logs() {
        List<JSONObject> out = new ArrayList<>();
        for (Log l : LogProducerClient.LOGS) {
            try {
                out.add(new JSONObject(l.getContent().get("data")));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return out;
    }

    /**
     * The loop never breaks, so the last matching log is the one returned, and null comes back
     * when none match. optString gives "" for a missing key, so a log without the key never
     * matches a non-empty value.
     */
    private static JSONObject findLog(String key, String value) {
        JSONObject found = null;
        for (JSONObject o : logs()) {
            if (value.equals(o.optString(key))) {
                found = o;
            }
        }
        return found;
    }

    /**
     * Returns null instead of asserting, so it can be used inside a polling condition.
     */
    private static JSONObject findTrack(String eventName) {
        return findLog("#event_name", eventName);
    }

    /** The last log whose key has the value. */
    private static JSONObject log(String key, String value) {
        JSONObject found = findLog(key, value);
        // On failure, the message lists every parsed log for diagnosis.
        assertNotNull("no log with " + key + "=" + value + " in " + logs(), found);
        return found;
    }

    private static JSONObject track(String eventName) {
        return log("#event_name", eventName);
    }

    /**
     * Reads HeroBDCimpl's private "client" field by reflection. It throws if that field is absent,
     * and it throws a NullPointerException if start never built a client.
     */
    private static LogProducerConfig producerConfig() throws Exception {
        Field client = HeroBDCimpl.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((LogProducerClient) client.get(HeroBDCimpl.getInstance())).getConfig();
    }

    /**
     * HeroBDC is a process-wide singleton that starts once and closes for good; each test starts
     * it afresh as a new process would.
     */
    private static void resetDataSdk() throws Exception {
        // Nulling mInstance on the three classes makes the next getInstance build a fresh object,
        // as a new process would.
        for (Class<?> c : new Class<?>[]{HeroBDC.class, HeroBDCimpl.class, BDCConfig.class}) {
            set(c, "mInstance", null);
        }
        set(HeroBDCimpl.class, "AccountId", null);
        set(HeroBDCimpl.class, "RoleKey", null);
        set(HeroBDCimpl.class, "dynamicPublicAttribute", null);
        set(HeroBDCimpl.class, "dynamicPublicAttributeValue", null);
        // These static maps are emptied in place rather than replaced, so the map objects the SDK
        // holds stay the same.
        for (String name : new String[]{"publicAttribute", "selfEventPublicAttribute", "selfAllPublicAttribute"}) {
            Field f = HeroBDCimpl.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
        // Resets the ads manager's success flag and listener, so a listener from an earlier test
        // cannot receive this test's outcome.
        AdSdkManager.initSuccess = false;
        AdSdkManager.getInstance().setStatusListener(null);
    }

    /**
     * Passing null as the target in f.set means that only static fields can be set this way.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
