/*
 * Starts a pay, an Xsolla pay or a login onto the fix-order page from the Robolectric game
 * activity, then follows the SDK's activity through its layouts and dialogs. The web pages' side
 * is played by calling their JavaScript bridge with callPageBridge or by feeding URLs to the
 * WebView client. Checks look at ServerStandIn's recorded requests and orders, at the JavaScript
 * evaluated back into the pages, and at the intents the game's pay listener got. setUp and
 * tearDown empty the server's fix orders, and setUp takes the order numbers before the game
 * launches so newOrders(ordersBefore) can tell a test's orders from earlier ones. Waits go through
 * AppDriver.waitFor with a condition and a limit.
 */
package com.ralsatec.global;

import static com.zenretro.gplay.lastdayrulessurvival.AppDriver.callPageBridge;
import static com.zenretro.gplay.lastdayrulessurvival.AppDriver.click;
import static com.zenretro.gplay.lastdayrulessurvival.AppDriver.newOrders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.ui.dialog.MorePayWebDialog;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.dialog.XsollaWebDialog;
import com.ralsatec.global.ui.layout.FixOrderLayout;
import com.ralsatec.global.ui.layout.PayListWebLayout;
import com.ralsatec.global.ui.layout.PayOuterWebLayout;
import com.ralsatec.global.ui.layout.PayWebLayout;
import com.ralsatec.global.ui.layout.manager.LayoutStack;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;
import com.zenretro.gplay.lastdayrulessurvival.GameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server's other pay routes from the game's start: the web pay list and the outer web page
 * (whose JavaScript calls reach the SDK through PayWebInterface), MyCard, "more" pay, Xsolla, and
 * the fix-order page of a refunded account (FixOrderInterface).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPayJobsTest {

    private GameActivity game;
    /**
     * Follows the SDK's activity: follow() is called on every poll of the waits, and get() gives
     * the activity whose current layout and dialogs are checked.
     */
    private final AppDriver.FollowedActivity sdk = new AppDriver.FollowedActivity();
    /**
     * Every intent the game's pay listener hears, in order; tests read the state and order extras
     * of the first.
     */
    private final List<Intent> pay = new ArrayList<>();
    /**
     * Order numbers present before the game launched.
     */
    private List<String> ordersBefore;

    @Before
    public void setUp() {
        // The server is set up for pay first; fix orders are emptied and records cleared before
        // the snapshot and the launch, so record counts cover only the launch and the test itself.
        AppDriver.startServerForPay();
        ServerStandIn.setFixOrders(new ArrayList<>());
        ServerStandIn.clearRecords();
        ordersBefore = ServerStandIn.getOrderNumbers();
        game = AppDriver.launchGame();
    }

    @After
    public void tearDown() {
        // Fix orders are emptied again so a test that set some does not hand them to the next one,
        // and purchases left in the game's billing are consumed.
        ServerStandIn.setFixOrders(new ArrayList<>());
        AppDriver.consumeLeftPurchases(game);
    }

    @Test
    public void webPayListPageOrdersTheChannelItPicks() throws Exception {
        AppDriver.guestLoginBeforePay(game);
        // Both channels are offered so the checks can tell a Google Play order from a More one;
        // the page must open for gem_100, the goods id startPay sends.
        ServerStandIn.addPayChannel(2, "Google Play", "");
        ServerStandIn.addPayChannel(18, "More", "");
        startPay();
        PayListWebLayout page = waitForLayout(PayListWebLayout.class);
        WebView web = page.findViewById(R.id.payWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ServerStandIn.baseUrl() + "/page/web-pay?propId=gem_100"));

        // the page asks for the pay list, then the player picks Google Play on it
        callPageBridge(web, "invokeSdkNet", "t1", "{\"url\":\"v1/paytype/payTypeList.lg\",\"params\":{}}");
        assertTrue(AppDriver.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("Google Play"), 5000));
        // The pick reuses the layout's stored response and relies on the first entry of
        // payList.payList being the Google Play channel.
        JSONObject google = new JSONObject(page.getPaymentListResponse()).getJSONObject("payList")
                .getJSONArray("payList").getJSONObject(0);
        callPageBridge(web, "invokeSdkMethod", "t1", new JSONObject().put("method_name", "pay_detail")
                .put("params", new JSONObject().put("payItem", google)).toString());

        // The cancel tip dialog appearing marks the pay as started; then exactly one Google Play
        // order and no More order may have been recorded.
        sdk.waitForDialog(PayCancelTipDialog.class);
        assertEquals(1, ServerStandIn.getRecords("v1/pay/gp/placeOrder.lg").size());
        assertEquals(0, ServerStandIn.getRecords("v1/pay/more/placeOrder").size());
    }

    @Test
    public void webPayListPageItemNotInTheListIsRefused() throws Exception {
        AppDriver.guestLoginBeforePay(game);
        ServerStandIn.addPayChannel(2, "Google Play", "");
        ServerStandIn.addPayChannel(18, "More", "");
        startPay();
        WebView web = waitForLayout(PayListWebLayout.class).findViewById(R.id.payWebView);

        // This payItem was built by hand, with payConfId 99, instead of being taken from the
        // page's pay list as in the test above.
        callPageBridge(web, "invokeSdkMethod", "t1", new JSONObject().put("method_name", "pay_detail").put("params", new JSONObject()
                .put("payItem", new JSONObject().put("payId", 2).put("payConfId", 99))).toString());

        // The condition is never true, so this only lets the limit of 1000 pass for the SDK to act
        // before the checks that nothing happened.
        AppDriver.waitFor(() -> false, 1000);
        assertEquals(0, ServerStandIn.getRecords("placeOrder").size());
        // The pay list layout must still be the current one.
        assertTrue(LayoutStack.getCurLayout(sdk.get()) instanceof PayListWebLayout);
    }

    @Test
    public void webPayListPageExitAsksThenTellsTheGame() throws Exception {
        AppDriver.guestLoginBeforePay(game);
        ServerStandIn.addPayChannel(2, "Google Play", "");
        ServerStandIn.addPayChannel(18, "More", "");
        startPay();
        WebView web = waitForLayout(PayListWebLayout.class).findViewById(R.id.payWebView);

        // The page asks to close; the SDK asks first with the cancel tip dialog, and its cancel
        // button is pressed.
        callPageBridge(web, "invokeSdkMethod", "t1", "{\"method_name\":\"current_page_exit\",\"params\":{}}");
        sdk.waitForDialog(PayCancelTipDialog.class).findViewById(R.id.btn_cancel).performClick();

        assertTrue(AppDriver.waitFor(() -> !pay.isEmpty(), 5000));
        // The default 0 differs from the expected -1, so a missing state fails.
        assertEquals(-1, pay.get(0).getIntExtra("state", 0));
        assertEquals(0, ServerStandIn.getRecords("placeOrder").size());
        // The SDK's activity must be closing, with no order placed.
        assertTrue(sdk.get().isFinishing());
    }

    @Test
    public void outerWebPageInPayOrdersGooglePlay() throws Exception {
        AppDriver.guestLoginBeforePay(game);
        // With pay model 1 the test expects the outer choose-pay page instead of the pay list.
        ServerStandIn.setPayModel("1");
        startPay();
        WebView web = waitForLayout(PayOuterWebLayout.class).findViewById(R.id.payWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ServerStandIn.baseUrl() + "/page/choose-pay?propId=gem_100"));

        // inPay with type 0 must place a Google Play order straight away, without fetching
        // payTypeListNew.
        callPageBridge(web, "invokeSdkMethod", "t1", "{\"method_name\":\"inPay\",\"params\":{\"type\":\"0\"}}");

        sdk.waitForDialog(PayCancelTipDialog.class);
        assertEquals(1, ServerStandIn.getRecords("v1/pay/gp/placeOrder.lg").size());
        assertEquals(0, ServerStandIn.getRecords("v1/paytype/payTypeListNew.lg").size());
    }

    @Test
    public void outerWebPageOtherPaymentOpensTheServersPayList() throws Exception {
        AppDriver.guestLoginBeforePay(game);
        ServerStandIn.setPayModel("1");
        ServerStandIn.addPayChannel(2, "Google Play", "");
        startPay();
        WebView web = waitForLayout(PayOuterWebLayout.class).findViewById(R.id.payWebView);

        // Type 1 must first fetch payTypeListNew from the server and still end in one Google Play
        // order, through the single channel added above.
        callPageBridge(web, "invokeSdkMethod", "t1", "{\"method_name\":\"inPay\",\"params\":{\"type\":\"1\"}}");

        sdk.waitForDialog(PayCancelTipDialog.class);
        assertEquals(1, ServerStandIn.getRecords("v1/paytype/payTypeListNew.lg").size());
        assertEquals(1, ServerStandIn.getRecords("v1/pay/gp/placeOrder.lg").size());
    }

    @Test
    public void myCardPageRedirectToTheCallbackReportsThePayment() {
        AppDriver.guestLoginBeforePay(game);
        // A MyCard channel with TW as its third argument; the SDK must place the order and load
        // its orderUrl in PayWebLayout before the game hears anything.
        ServerStandIn.addPayChannel(-2, "MyCard", "TW");
        startPay();
        PayWebLayout page = waitForLayout(PayWebLayout.class);
        WebView web = page.findViewById(R.id.webview);
        String order = newOrders(ordersBefore).get(0);
        assertEquals(ServerStandIn.getOrder(order).optString("orderUrl"), shadowOf(web).getLastLoadedUrl());
        assertTrue(pay.isEmpty());

        // The page's redirect to the done URL with the order number is played by calling the
        // WebView client directly.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ServerStandIn.baseUrl() + "/page/mycard-done?hgOrderNum=" + order);

        assertTrue(AppDriver.waitFor(() -> !pay.isEmpty(), 5000));
        // The game must hear state 0 with the same order number; -9 is only the default for a
        // missing state.
        assertEquals(0, pay.get(0).getIntExtra("state", -9));
        assertEquals(order, pay.get(0).getStringExtra("order"));
        assertEquals(1, ServerStandIn.getRecords("v1/pay/mycard/placeOrder.lg").size());
    }

    @Test
    public void morePayPageFinishingReportsThePayment() {
        AppDriver.guestLoginBeforePay(game);
        ServerStandIn.addPayChannel(18, "More", "");
        startPay();
        // More pay opens in MorePayWebDialog, which must load the new order's orderUrl.
        Dialog page = sdk.waitForDialog(MorePayWebDialog.class);
        WebView web = page.findViewById(R.id.web_view);
        String order = newOrders(ordersBefore).get(0);
        assertEquals(ServerStandIn.getOrder(order).optString("orderUrl"), shadowOf(web).getLastLoadedUrl());

        // The done redirect is fed to the client as it stands, query included; the game must then
        // hear state 0 for the order.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                ServerStandIn.baseUrl() + "/page/more-done?code:[success:exit]&status=done");

        assertTrue(AppDriver.waitFor(() -> !pay.isEmpty(), 5000));
        assertEquals(0, pay.get(0).getIntExtra("state", -9));
        assertEquals(order, pay.get(0).getStringExtra("order"));
    }

    @Test
    public void morePayPageClosedUnpaidTellsTheGameItFailed() {
        AppDriver.guestLoginBeforePay(game);
        ServerStandIn.addPayChannel(18, "More", "");
        startPay();
        // Closing the page brings the cancel tip dialog, and cancel there ends the pay.
        sdk.waitForDialog(MorePayWebDialog.class).findViewById(R.id.img_close).performClick();
        sdk.waitForDialog(PayCancelTipDialog.class).findViewById(R.id.btn_cancel).performClick();

        assertTrue(AppDriver.waitFor(() -> !pay.isEmpty(), 5000));
        // The game hears -2 and the server's order must stay at status 0.
        assertEquals(-2, pay.get(0).getIntExtra("state", 0));
        assertEquals(0, ServerStandIn.getOrder(newOrders(ordersBefore).get(0)).optInt("status"));
    }

    @Test
    public void xsollaPayOpensTheStorePageOfTheServer() {
        AppDriver.guestLoginBeforePay(game);
        // The four Xsolla keys go in a Bundle; cp-user must reach the server's getStoreUrl request
        // unchanged, and that request must be made once.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.XSOLLA_GOODS_ID, "gem_100");
        bundle.putString(Constants.XSOLLA_ROLE_ID, "r1");
        bundle.putString(Constants.XSOLLA_SERVER_ID, "s1");
        bundle.putString(Constants.XSOLLA_CP_UID, "cp-user");

        // false keeps the store page inside the SDK in XsollaWebDialog; the next test passes true
        // and expects a browser intent.
        SDKManager.startXsollaPay(game, bundle, false);

        Dialog page = sdk.waitForDialog(XsollaWebDialog.class);
        List<ServerStandIn.Recorded> asked = ServerStandIn.getRecords("v1/xsolla/user/getStoreUrl");
        assertEquals(1, asked.size());
        assertEquals("cp-user", asked.get(0).params.optString(Constants.XSOLLA_CP_UID));
        WebView web = page.findViewById(R.id.web_view);
        // The dialog's page must be the server's Xsolla page for the order this call made.
        assertEquals(ServerStandIn.baseUrl() + "/page/xsolla?hgOrderNum=" + newOrders(ordersBefore).get(0), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void xsollaPayInTheBrowserOpensTheStoreUrl() {
        AppDriver.guestLoginBeforePay(game);
        Bundle bundle = new Bundle();
        // Only the goods id this time.
        bundle.putString(Constants.XSOLLA_GOODS_ID, "gem_100");

        SDKManager.startXsollaPay(game, bundle, true);

        Intent[] browser = new Intent[1];
        // peekNextStartedActivity looks without taking the intent; each poll that finds no
        // ACTION_VIEW intent lets sdk follow its activity, for up to the limit of 10000.
        assertTrue(AppDriver.waitFor(() -> {
            Intent next = shadowOf(game.getApplication()).peekNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                browser[0] = next;
                return true;
            }
            sdk.follow();
            return false;
        }, 10000));
        // The browser intent's data must be the same Xsolla page URL for the new order.
        assertEquals(ServerStandIn.baseUrl() + "/page/xsolla?hgOrderNum=" + newOrders(ordersBefore).get(0), browser[0].getDataString());
    }

    @Test
    public void fixOrderPageLeftUnpaidKeepsTheAccountOut() throws Exception {
        // Fix orders are set before the login that fixOrderPage performs.
        ServerStandIn.setFixOrders(Collections.singletonList(new JSONObject()
                .put("id", "fix-2").put("propId", "gem_100").put("refundOrderId", "GPA.refunded2")));
        WebView web = fixOrderPage();

        // makeUpUnlocked must leave the fix-order layout without the account being logged in and
        // without any order being placed.
        callPageBridge(web, "invokeSdkMethod", "t1", "{\"method_name\":\"makeUpUnlocked\",\"params\":{}}");

        assertTrue(AppDriver.waitFor(() -> !(LayoutStack.getCurLayout(sdk.get()) instanceof FixOrderLayout), 5000));
        assertNull(Global.getInstance().getLoginResult());
        assertEquals(0, ServerStandIn.getRecords("placeOrder").size());
    }

    @Test
    public void fixOrderPageRepaysTheRefundedOrderAndThenLetsTheAccountIn() throws Exception {
        // A refunded order fix-1 for gem_100 is waiting on the account, and Google Play is the
        // channel offered.
        ServerStandIn.addPayChannel(2, "Google Play", "");
        ServerStandIn.setFixOrders(Collections.singletonList(new JSONObject()
                .put("id", "fix-1").put("propId", "gem_100").put("refundOrderId", "GPA.refunded")));
        WebView web = fixOrderPage();

        // The page fetches the fix order list; the answer evaluated into it must name the refunded
        // order.
        callPageBridge(web, "invokeSdkNet", "t1", "{\"method_name\":\"getFixOrderList\",\"params\":{}}");
        assertTrue(AppDriver.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("GPA.refunded"), 5000));
        // Called before makeUpToPay, the call that starts the Google Play order for fix-1.
        BillingClient.queuePaidPurchaseForTest(null, null, null);
        callPageBridge(web, "invokeSdkMethod", "t1", "{\"method_name\":\"makeUpToPay\",\"params\":"
                + "{\"id\":\"fix-1\",\"propId\":\"gem_100\",\"refundOrderId\":\"GPA.refunded\"}}");

        // paid: the page hears of it, and the game does not (the account is not in yet)
        assertTrue(AppDriver.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("AndroidCallBackPayFinish"), 10000));
        // Exactly one Google Play order, carrying refundFixOrderId fix-1 and at status 1 on the
        // server, while the fix-order layout stays current.
        List<ServerStandIn.Recorded> ordered = ServerStandIn.getRecords("v1/pay/gp/placeOrder.lg");
        assertEquals(1, ordered.size());
        assertEquals("fix-1", ordered.get(0).params.optString("refundFixOrderId"));
        assertEquals(1, ServerStandIn.getOrder(newOrders(ordersBefore).get(0)).optInt("status"));
        assertTrue(LayoutStack.getCurLayout(sdk.get()) instanceof FixOrderLayout);

        // Only makeUpFinishPay closes the SDK's activity, and the login result must then be set.
        callPageBridge(web, "invokeSdkMethod", "t1", "{\"method_name\":\"makeUpFinishPay\",\"params\":{}}");
        assertTrue(AppDriver.waitFor(() -> sdk.get().isFinishing(), 5000));
        assertNotNull(Global.getInstance().getLoginResult());
    }

    // ---- helpers ----

    /** Logs in as a guest on the game's own login page (or its auto login); the fix-order page comes up. */
    private WebView fixOrderPage() {
        // && binds tighter than ||, so a poll succeeds either when sdk.follow() holds and the
        // fix-order layout is current, or when a dialog is shown and click() reports its Play as
        // guest button pressed; after that click the wait ends and waitForLayout below waits for
        // the layout.
        assertTrue(AppDriver.waitFor(() -> sdk.follow() && (LayoutStack.getCurLayout(sdk.get()) instanceof FixOrderLayout
                || AppDriver.shownDialog(sdk.get()) != null && click(AppDriver.shownDialog(sdk.get()).getWindow().getDecorView(), "Play as guest")), 10000));
        WebView web = waitForLayout(FixOrderLayout.class).findViewById(R.id.custom_web);
        // The page must come from the server's fix-order path, and the login result must mark the
        // account as a fix-order account.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ServerStandIn.baseUrl() + "/page/fix-order"));
        assertTrue(Global.getInstance().getLoginResult().isFixOrderAccount());
        return web;
    }

    private void startPay() {
        // Every pay here is for gem_100, the propId the page URLs and fix orders use; the listener
        // adds each result intent to pay.
        SDKManager.startPay(game, new OrderInfo().setGoodsId("gem_100").setCpOrder("cp-gem_100")
                .setRoleId("r1").setServerId("s1"), pay::add);
    }

    /**
     * sdk.follow() runs on every poll before the current layout is read; the wait ends only once
     * that layout is an instance of cls, which the unchecked cast relies on, and its limit is
     * 10000.
     */
    @SuppressWarnings("unchecked")
    private <T> T waitForLayout(Class<T> cls) {
        assertTrue(cls.getSimpleName() + " not shown",
                AppDriver.waitFor(() -> sdk.follow() && cls.isInstance(LayoutStack.getCurLayout(sdk.get())), 10000));
        return (T) LayoutStack.getCurLayout(sdk.get());
    }
}
