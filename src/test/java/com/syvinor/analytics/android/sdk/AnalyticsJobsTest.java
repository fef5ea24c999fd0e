/*
 * Launches the game through AppDriver, waits until the analytics SDK's background setup has
 * registered the main SDK's callback under FROM_GLOBAL, then installs an SDKManager listener that
 * parses each reported event into heard. Tests track events, or fire them through the market SDK,
 * and look them up in heard by event name. They also look among the upload bodies ServerStandIn
 * recorded under "analytics" after a flush. The network test checks NetworkUtils against shadowed
 * connectivity.
 */
package com.syvinor.analytics.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.ralsatec.global.SDKManager;
import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.utils.NetworkUtils;
import com.syvinor.market.MarketSDK;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;
import com.zenretro.gplay.lastdayrulessurvival.GameActivity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The analytics SDK as the game starts it (SDKManager.startAnalyze from GameActivity): tracked
 * events carry the main SDK's properties, reach its listener and are uploaded to the analytics
 * server stand-in; the market SDK's own events join them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    /**
     * Copy-on-write because the listener may add events on an SDK thread while the test thread
     * iterates in waitFor.
     */
    private final List<JSONObject> heard = new CopyOnWriteArrayList<>();
    private GameActivity game;

    @Before
    public void launchGame() {
        AppDriver.startServer();
        game = AppDriver.launchGame();
        // startAnalyze sets the SDK up in the background; it is ready once the main SDK's
        // properties are registered (the last step).
        assertTrue(AppDriver.waitFor(() -> UltraHelper.getInstance().mDynamicCallBackMap.containsKey(UltraHelper.FROM_GLOBAL), 10000));
        // Installed only after setup has finished, so events reported earlier are not in heard.
        SDKManager.setDataEventListener(json -> {
            try {
                heard.add(new JSONObject(json));
            } catch (Exception e) {
                // Rethrown unchecked because the listener lambda cannot throw a checked exception.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void trackedEventsReachTheListenerAndTheServerWithTheSdkProperties() throws Exception {
        // A random suffix keeps the name distinct from events reported by other tests in the same
        // process.
        String event = "jobs_" + UUID.randomUUID().toString().replace("-", "");
        SDKManager.track(game, event, "{\"stage\":\"3\"}");

        assertTrue(AppDriver.waitFor(() -> find(heard, event) != null, 5000));
        JSONObject props = find(heard, event).getJSONObject("properties");
        assertEquals("3", props.getString("stage"));
        // game_id, the product id and $lib are not in the tracked JSON; they come from the
        // properties the SDK adds to every event.
        assertEquals("1001", props.getString("game_id"));
        assertEquals("lastdayrules", props.getString("$hgsdk_product_id"));
        assertEquals("Android", props.getString("$lib"));

        // The SDK uploads every 15 s (or at 100 pending events); flush uploads now.
        DataAPI.sharedInstance().flush();
        // Polls the recorded uploads until one body holds the event.
        assertTrue(AppDriver.waitFor(() -> uploaded(event) != null, 5000));
        JSONObject sent = uploaded(event);
        assertEquals("lastdayrules", sent.getJSONObject("properties").getString("$hgsdk_product_id"));
        // The uploaded copy and the listener's copy have the same distinct_id.
        assertEquals(find(heard, event).getString("distinct_id"), sent.getString("distinct_id"));
    }

    @Test
    public void marketSdkEventsJoinTheAnalytics() throws Exception {
        String name = "mk_" + UUID.randomUUID().toString().replace("-", "");
        // Forwards the market SDK's own events into the analytics, with the game as context.
        SDKManager.setMarketOnTrackEventListener(game);
        Bundle params = new Bundle();
        params.putString("level", "7");

        MarketSDK.sendAppsflyerEvent(name, params);

        // The market SDK reports the send and the channel's answer; both arrive as analytics events.
        assertTrue(AppDriver.waitFor(() -> findMarket(name, "market_appsflyer_event_start") != null
                && findMarket(name, "market_appsflyer_event_success") != null, 5000));
        // The start event carries the channel, the params passed to the market SDK, and the same
        // game_id as tracked events.
        JSONObject props = findMarket(name, "market_appsflyer_event_start").getJSONObject("properties");
        assertEquals("af_sendEvent", props.getString("channel"));
        assertEquals("7", props.getString("level"));
        assertEquals("1001", props.getString("game_id"));
    }

    @Test
    public void theNetworkTypeInTheReportsFollowsTheNetwork() {
        // Granted so NetworkUtils can read the network state.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The shadowed capabilities are attached to the active network, which NetworkUtils reads.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertEquals("WIFI", NetworkUtils.networkType(game));

        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), mobile);
        // Only checks that cellular is not reported as WIFI; any other label passes.
        assertNotEquals("WIFI", NetworkUtils.networkType(game));
    }

    /**
     * Matches on the market event name and on the tracked name that the market SDK puts in
     * properties.eventName.
     */
    private JSONObject findMarket(String eventName, String marketEvent) {
        for (JSONObject e : heard) {
            JSONObject props = e.optJSONObject("properties");
            if (marketEvent.equals(e.optString("event")) && props != null && eventName.equals(props.optString("eventName"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns the first event with this name, or null when none has arrived yet.
     */
    private static JSONObject find(List<JSONObject> events, String event) {
        for (JSONObject e : events) {
            if (event.equals(e.optString("event"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Scans the body array of every recorded analytics upload and returns the first event with
     * this name, or null.
     */
    private static JSONObject uploaded(String event) {
        for (ServerStandIn.Recorded r : ServerStandIn.getRecords("analytics")) {
            JSONArray body = r.params.optJSONArray("body");
            for (int i = 0; body != null && i < body.length(); i++) {
                if (event.equals(body.optJSONObject(i).optString("event"))) {
                    return body.optJSONObject(i);
                }
            }
        }
        return null;
    }
}
