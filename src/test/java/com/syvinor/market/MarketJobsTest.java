/*
 * Robolectric tests that launch the game with settings for every channel in the manifest
 * meta-data, then check what the market SDK passes to each analytics and attribution library. The
 * setup starts the server, fills the meta-data and launches GameActivity, and launching the
 * activity is what starts the channels. Before acting, each test records the size of each
 * library's static event list. It then reads only the entries appended after that index, so events
 * from earlier tests or launches in the same JVM don't matter.
 */
package com.syvinor.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hu.plugin.ad.admobcmp.AdmobCmpSdk;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.ralsatec.global.global.Global;
import com.syvinor.market.third.ThirdChannel;
import com.syvinor.market.third.ThirdManager;
import com.syvinor.market.third.interfaces.OnProxyAppsFlyerConversionListener;
import com.yandex.metrica.YandexMetrica;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;
import com.zenretro.gplay.lastdayrulessurvival.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The market SDK as the game starts it: channel keys in the manifest's meta-data, GameActivity
 * calling MarketSDK.init, and the sends reaching each channel's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    /**
     * The channels whose keys the setup writes, passed to sendEvent so that one call goes to all
     * eight.
     */
    private static final List<ThirdChannel> ALL = Arrays.asList(ThirdChannel.APPSFLYER, ThirdChannel.ADJUST,
            ThirdChannel.FACEBOOK, ThirdChannel.FIREBASE, ThirdChannel.APPMETRICA, ThirdChannel.GDT_ACTION,
            ThirdChannel.Kwai, ThirdChannel.RANGERS_APP_LOG);

    /**
     * The activity from the latest launch. facebookGetsNoRevenueWhenTheConfigSaysSo replaces it
     * when it relaunches, and the consent and deep-link tests pass it as the context.
     */
    private GameActivity game;
    /**
     * The AppsFlyer start count read just before launch, so the launch's own start can be counted
     * however many starts earlier tests made.
     */
    private int startsBefore;

    /**
     * Runs before each test, and the keys must be in place before launchGame because the SDK is
     * set up during the launch.
     */
    @Before
    public void launchWithChannels() {
        // The server and the game's system properties have to exist before the activity is
        // created.
        AppDriver.startServer();
        // The returned Bundle is the package info's own meta-data object, so each put below
        // changes what the app reads at launch.
        Bundle meta = AppDriver.manifestMetaData();
        meta.putString("af_dev_key", "af-dev-key");
        meta.putString("template_id", "AbCd");
        meta.putString("adjust_app_token", "adjust-app-token");
        // The Adjust token for revenue events, which trackRevenue's Adjust event is expected to
        // carry.
        meta.putString("adjust_charge_event_token", "adjust-charge");
        meta.putString("fb_app_id", "1234567890");
        meta.putString("AppMetrica_API_KEY", "metrica-key");
        meta.putString("gdt_user_action_set_id", "gdt-set");
        meta.putString("gdt_app_secret_key", "gdt-secret");
        meta.putString("kwai_app_id", "kwai-id");
        meta.putString("kwai_app_name", "kwai-name");
        meta.putBoolean("kwai_is_debug", true);
        meta.putString("rangers_app_log_app_id", "rangers-id");
        meta.putBoolean("rangers_app_log_is_game_mode", true);
        // Read before launchGame, so the count does not yet include this launch's start.
        startsBefore = AppsFlyerLib.getInstance().getStartCount();
        // setup() takes GameActivity through create, start and resume, and that is when the
        // channels are initialised.
        game = AppDriver.launchGame();
    }

    @Test
    public void initStartsTheConfiguredChannels() {
        // One launch gives exactly one start: startsBefore + 1.
        assertEquals(startsBefore + 1, AppsFlyerLib.getInstance().getStartCount());
        assertEquals("af-dev-key", AppsFlyerLib.getInstance().getDevKey());
        assertEquals("adjust-app-token", Adjust.getConfig().getAppToken());
        assertEquals("metrica-key", YandexMetrica.getConfig().apiKey);
        assertEquals("gdt-set", GDTAction.getUserActionSetId());
        assertEquals("kwai-id", TurboAgent.getConfig().getAppId());
        // For Rangers the test checks only that an init config exists.
        assertNotNull(AppLog.getInitConfig());
    }

    @Test
    public void consentFromTheCmpStartsTheChannelsAgain() {
        // The baseline after the launch's own start.
        int starts = AppsFlyerLib.getInstance().getStartCount();
        // What the AdMob CMP plugin's host (PluginManager, not in this build) does: MarketSDK.init
        // hands the start to the consent listener, and the plugin's onCreate asks UMP for consent.
        // (Nothing else in the build asks AdmobCmpSdk for consent, so it has none yet here.)
        ThirdManager.registerAdmobCmpConsentListener(game);
        // Runs the main looper for 100 ms with a condition that never holds, so anything queued
        // has run; with no consent yet, the count must not move.
        AppDriver.waitFor(() -> false, 100);
        assertEquals(starts, AppsFlyerLib.getInstance().getStartCount());
        // The consent update is what makes the registered listener start the channels again, so
        // the looper is kept running while waiting for it.
        AdmobCmpSdk.getInstance().requestConsentInfoUpdate(game);

        // Exactly one more start, not one per callback: starts + 1.
        assertTrue(AppDriver.waitFor(() -> AppsFlyerLib.getInstance().getStartCount() == starts + 1, 5000));
    }

    @Test
    public void sendsReachEachConfiguredChannel() {
        // The numeric name plus goods_amount is turned into purchase calls: onPay for Kwai,
        // onPurchase for GDT and onEventPurchase for Rangers, as the asserts below show.
        String name = "10007";
        Bundle params = new Bundle();
        // One int, three forms: AppsFlyer keeps Integer 499, Adjust gets the string "499" and Kwai
        // gets 499.0 as a double.
        params.putInt("goods_amount", 499);
        params.putString("goods_id", "gem_100");
        // Each index is where this test's first new entry lands in that library's list.
        int af = AppsFlyerLib.EVENTS.size();
        int adjust = Adjust.TRACKED_EVENTS.size();
        int fb = AppEventsLogger.EVENTS.size();
        int firebase = FirebaseAnalytics.getLoggedEvents().size();
        int metrica = YandexMetrica.EVENTS.size();
        int kwai = TurboAgent.CALLS.size();
        int gdt = GDTAction.ACTIONS.size();
        int rangers = AppLog.EVENTS.size();

        MarketSDK.sendEvent(name, params, ALL);

        assertEquals(name, AppsFlyerLib.EVENTS.get(af).name);
        assertEquals(499, AppsFlyerLib.EVENTS.get(af).values.get("goods_amount"));
        // Adjust takes the event name as its event token.
        assertEquals(name, Adjust.TRACKED_EVENTS.get(adjust).getEventToken());
        assertEquals("499", Adjust.TRACKED_EVENTS.get(adjust).getCallbackParameters().get("goods_amount"));
        assertEquals(name, AppEventsLogger.EVENTS.get(fb).name);
        assertEquals(name, FirebaseAnalytics.getLoggedEvents().get(firebase).name);
        assertEquals(name, YandexMetrica.EVENTS.get(metrica).get(0));
        // The first two items of the recorded Kwai call are the method name and the amount.
        assertEquals(Arrays.asList("onPay", 499.0), TurboAgent.CALLS.get(kwai).subList(0, 2));
        assertEquals("onPurchase", GDTAction.ACTIONS.get(gdt).get(0));
        assertEquals("onEventPurchase", AppLog.EVENTS.get(rangers).get(0));

        // Each per-channel send reaches its own channel only.
        MarketSDK.sendAppsflyerEvent("af_only", null);
        MarketSDK.sendAdjustEvent("adjust_only", null);
        MarketSDK.sendFacebookEvent("fb_only", 2.5);
        MarketSDK.sendFirebaseEvent("firebase_only", null);
        MarketSDK.sendAppMetricaEvent("metrica_only", null);
        // Each list grew by exactly two, one from sendEvent and one from its own send, so no
        // per-channel send reached another channel.
        assertEquals(Arrays.asList(af + 2, adjust + 2, fb + 2, firebase + 2, metrica + 2), Arrays.asList(AppsFlyerLib.EVENTS.size(),
                Adjust.TRACKED_EVENTS.size(), AppEventsLogger.EVENTS.size(), FirebaseAnalytics.getLoggedEvents().size(), YandexMetrica.EVENTS.size()));
        assertEquals("af_only", last(AppsFlyerLib.EVENTS).name);
        assertEquals("adjust_only", last(Adjust.TRACKED_EVENTS).getEventToken());
        assertEquals("fb_only", last(AppEventsLogger.EVENTS).name);
        // The second argument of sendFacebookEvent becomes valueToSum.
        assertEquals(2.5, last(AppEventsLogger.EVENTS).valueToSum, 0);
        assertEquals("firebase_only", last(FirebaseAnalytics.getLoggedEvents()).name);
        assertEquals("metrica_only", last(YandexMetrica.EVENTS).get(0));

        // The unified channel hands its event on to every channel (GDT: as a custom action).
        MarketSDK.sendUnifiedEvent("to_every_channel", null);
        // Facebook and the other channels are not checked for the unified event.
        assertEquals("to_every_channel", last(AppsFlyerLib.EVENTS).name);
        assertEquals("to_every_channel", last(Adjust.TRACKED_EVENTS).getEventToken());
        assertEquals("to_every_channel", last(FirebaseAnalytics.getLoggedEvents()).name);
        assertEquals("to_every_channel", last(GDTAction.ACTIONS).get(0));
        assertEquals("to_every_channel", last(YandexMetrica.EVENTS).get(0));
    }

    @Test
    public void purchasesReachTheRevenueChannels() {
        int af = AppsFlyerLib.EVENTS.size();
        int adjust = Adjust.TRACKED_EVENTS.size();
        int fb = AppEventsLogger.EVENTS.size();
        int firebase = FirebaseAnalytics.getLoggedEvents().size();

        // logPurchase goes only to the listed channels. trackRevenue takes no list and reaches
        // AppsFlyer, Adjust, Facebook and Firebase.
        MarketSDK.logPurchase("order-1", 4.99, "USD", Arrays.asList(ThirdChannel.APPSFLYER, ThirdChannel.ADJUST));
        MarketSDK.trackRevenue("order-2", 9.99, "EUR");

        // Index af is logPurchase's event and af + 1 is trackRevenue's, and both are named
        // af_purchase.
        assertEquals(Arrays.asList("af_purchase", "af_purchase"), Arrays.asList(AppsFlyerLib.EVENTS.get(af).name, AppsFlyerLib.EVENTS.get(af + 1).name));
        // The order id travels as af_content_id.
        assertEquals("order-1", AppsFlyerLib.EVENTS.get(af).values.get("af_content_id"));
        assertEquals(9.99, (Double) AppsFlyerLib.EVENTS.get(af + 1).values.get("af_revenue"), 0);
        // Index adjust + 1 is trackRevenue's event, because logPurchase's Adjust event is at
        // adjust.
        AdjustEvent charge = Adjust.TRACKED_EVENTS.get(adjust + 1);
        assertEquals("adjust-charge", charge.getEventToken());
        assertEquals(9.99, charge.getRevenue(), 0);
        assertEquals("EUR", charge.getCurrency());
        // Facebook's first new event comes from trackRevenue, since logPurchase was not sent
        // there, and it carries 9.99 as valueToSum.
        assertEquals("af_purchase", AppEventsLogger.EVENTS.get(fb).name);
        assertEquals(9.99, AppEventsLogger.EVENTS.get(fb).valueToSum, 0);
        assertEquals("af_purchase", FirebaseAnalytics.getLoggedEvents().get(firebase).name);
        // Firebase carries the order id under orderId.
        assertEquals("order-2", FirebaseAnalytics.getLoggedEvents().get(firebase).params.getString("orderId"));

        // Facebook takes no purchase without an amount.
        MarketSDK.logPurchase("order-3", 0, "USD", Collections.singletonList(ThirdChannel.FACEBOOK));
        // An amount of 0 adds nothing, so the count stays at fb + 1, the one event from
        // trackRevenue.
        assertEquals(fb + 1, AppEventsLogger.EVENTS.size());
    }

    @Test
    public void facebookGetsNoRevenueWhenTheConfigSaysSo() {
        // Set before relaunching, because the switch is read at launch; the new activity replaces
        // game.
        AppDriver.manifestMetaData().putBoolean("is_fb_track_purchase_event", false);
        game = AppDriver.launchGame();
        int af = AppsFlyerLib.EVENTS.size();
        int fb = AppEventsLogger.EVENTS.size();

        MarketSDK.trackRevenue("order-4", 2.99, "USD");

        assertEquals("af_purchase", AppsFlyerLib.EVENTS.get(af).name);
        // AppsFlyer still gets af_purchase while the Facebook list keeps its size.
        assertEquals(fb, AppEventsLogger.EVENTS.size());
    }

    @Test
    public void blacklistDropsTheEventsItLists() {
        // A random suffix keeps the name unique, so no other test's event or block entry can match
        // it.
        String blocked = "blocked_" + UUID.randomUUID();
        // JSON keyed by channel (af, fb, firebase), each holding a block array of event names that
        // channel drops.
        MarketSDK.setMarketBlackEventInfo("{\"af\":{\"block\":[\"" + blocked + "\"]},\"fb\":{\"block\":[\"" + blocked
                + "\"]},\"firebase\":{\"block\":[\"" + blocked + "\"]}}");
        int af = AppsFlyerLib.EVENTS.size();
        int fb = AppEventsLogger.EVENTS.size();
        int firebase = FirebaseAnalytics.getLoggedEvents().size();
        List<ThirdChannel> channels = Arrays.asList(ThirdChannel.APPSFLYER, ThirdChannel.FACEBOOK, ThirdChannel.FIREBASE);

        MarketSDK.sendEvent(blocked, null, channels);
        // No list grew for the blocked name.
        assertEquals(af, AppsFlyerLib.EVENTS.size());
        assertEquals(fb, AppEventsLogger.EVENTS.size());
        assertEquals(firebase, FirebaseAnalytics.getLoggedEvents().size());

        // A name in no block array still reaches the same three channels.
        MarketSDK.sendEvent("allowed_event", null, channels);
        assertEquals("allowed_event", last(AppsFlyerLib.EVENTS).name);
        assertEquals("allowed_event", last(AppEventsLogger.EVENTS).name);
        assertEquals("allowed_event", last(FirebaseAnalytics.getLoggedEvents()).name);
    }

    @Test
    public void appsflyerConversionAndDeepLinkReachTheGame() throws Exception {
        // Keeps each callback as a string, in the order the callbacks arrive.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // A failure that comes before the game sets its listener is kept and replayed.
        AppsFlyerLib.getInstance().getConversionListener().onConversionDataFail("early");
        // Setting the proxy replays the kept failure first, so heard starts with "fail early".
        MarketSDK.setProxyAppsFlyerConversionListener(new OnProxyAppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                heard.add("success " + conversionData);
            }

            @Override
            public void onConversionDataFail(String error) {
                heard.add("fail " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                heard.add("open " + attributionData);
            }

            @Override
            public void onAttributionFailure(String error) {
                heard.add("attribution " + error);
            }
        });
        // Calls the conversion listener AppsFlyer holds, which hands the data on to the proxy.
        AppsFlyerLib.getInstance().getConversionListener().onConversionDataSuccess(Collections.singletonMap("af_status", "Non-organic"));
        // The order is the replayed failure, then the success, with the map printed as
        // {af_status=Non-organic}.
        assertEquals(Arrays.asList("fail early", "success {af_status=Non-organic}"), heard);

        // A click carrying only deep_link_value and deep_link_sub1.
        JSONObject click = new JSONObject().put("deep_link_value", "event_page").put("deep_link_sub1", "PROMO7");
        // A result with a deep link and a null error.
        AppsFlyerLib.getInstance().getDeepLinkListener().onDeepLinking(new DeepLinkResult(new DeepLink(click), null));
        // The fields of the deep link heard last, returned as a Bundle.
        Bundle link = MarketSDK.getAppsflyerOneLinkData(game);
        assertEquals("event_page", link.getString("deep_link_value"));
        assertEquals("PROMO7", link.getString("deep_link_sub1"));
        // Keys missing from the click stay missing instead of becoming empty values.
        assertFalse(link.containsKey("deep_link_sub2"));
    }

    @Test
    public void mainSdkPaySuccessReachesMarketSdk() {
        int af = AppsFlyerLib.EVENTS.size();
        int adjust = Adjust.TRACKED_EVENTS.size();
        List<Intent> paid = new ArrayList<>();
        // Keeps each Intent that Global hands to the game's pay listener.
        Global.getInstance().setOnPayListener(paid::add);

        // Global reports the paid order to the market SDK (MarketUtils.purchaseSuccess) and, through
        // DataAnalyzeUtils.reportPayMsg, as the AppsFlyer event hg_af_pay (MarketUtils.setAppsflyerEvent).
        Global.getInstance().noticePaySuccess("cp-order-9", 1.99, "USD", "gem_100", null, "google");

        // Exactly one pay notice for one paid order.
        assertEquals(1, paid.size());
        // The first new AppsFlyer event is af_purchase and the last is hg_af_pay, so the purchase
        // event comes before the report.
        assertEquals("af_purchase", AppsFlyerLib.EVENTS.get(af).name);
        assertEquals("cp-order-9", AppsFlyerLib.EVENTS.get(af).values.get("af_content_id"));
        // The pay amount 1.99 becomes the Adjust revenue.
        assertEquals(1.99, Adjust.TRACKED_EVENTS.get(adjust).getRevenue(), 0);
        assertEquals("hg_af_pay", last(AppsFlyerLib.EVENTS).name);
        // The order id and the pay type "google" travel as hg_order_id and hg_pay_type.
        assertEquals("cp-order-9", last(AppsFlyerLib.EVENTS).values.get("hg_order_id"));
        assertEquals("google", last(AppsFlyerLib.EVENTS).values.get("hg_pay_type"));
    }

    /**
     * An empty list makes get(-1) throw IndexOutOfBoundsException, so each caller reads it only
     * after an event was expected.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
