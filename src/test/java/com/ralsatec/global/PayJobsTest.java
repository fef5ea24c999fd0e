/*
 * Runs Google Play purchases from a logged-in game. setUp prepares ServerStandIn for pay, launches
 * the game and logs a guest in, and tearDown consumes the purchases left so the next test starts
 * with none owned. Each test registers pay channels on ServerStandIn and calls startPay with a
 * listener that appends to pay. It then waits through AppDriver.waitFor and checks ServerStandIn's
 * request records and orders, the SDK activity followed by sdk, and which purchases the billing
 * client still owns. A test's own orders are found by comparison with ordersBefore, taken before
 * the game starts.
 */
package com.ralsatec.global;

import static com.zenretro.gplay.lastdayrulessurvival.AppDriver.newOrders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralsatec.global.bean.SkuDetailBean;
import com.ralsatec.global.listener.ISkuDetailsListener;
import com.ralsatec.global.service.PayService;
import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.PayListLayout;
import com.ralsatec.global.ui.layout.manager.LayoutStack;
import com.ralsatec.global.utils.ConfigUtil;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;
import com.zenretro.gplay.lastdayrulessurvival.GameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Google Play pay from the game's start: SDKManager.startPay through the pay page, the server's
 * pay type / pay list / order, the billing flow, the notification to the server and the report to
 * the game; the purchase re-query, PayService's retry, SKU details and queryTicket.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private GameActivity game;
    /** The SDK activity the pay started (HgActivity), once followed. */
    private final AppDriver.FollowedActivity sdk = new AppDriver.FollowedActivity();
    /**
     * Every pay result the game's listener got, in arrival order; tests check the first entry and
     * the size, so a second report is caught.
     */
    private final List<Intent> pay = new ArrayList<>();
    /**
     * Order numbers that already existed, so newOrders gives only those created during this test.
     */
    private List<String> ordersBefore;

    @Before
    public void setUp() {
        AppDriver.startServerForPay();
        ordersBefore = ServerStandIn.getOrderNumbers();
        game = AppDriver.launchGame();
        AppDriver.guestLoginBeforePay(game);
    }

    @After
    public void tearDown() {
        AppDriver.consumeLeftPurchases(game);
    }

    @Test
    public void googlePlayUnpaidEndsInCancelTipAndTellsTheGame() {
        // One channel and no queued purchase: the billing flow ends unpaid, the cancel tip shows
        // before the game hears anything, and one order was placed.
        ServerStandIn.addPayChannel(2, "Google Play", "");
        startPay("gem_100");

        Dialog tip = sdk.waitForDialog(PayCancelTipDialog.class);
        assertEquals(1, ServerStandIn.getRecords("v2/paytype/pre").size());
        assertEquals(1, ServerStandIn.getRecords("v1/paytype/payTypeListNew.lg").size());
        assertEquals(1, newOrders(ordersBefore).size());
        assertTrue(pay.isEmpty());

        // Only cancelling the tip reports state -1 to the game, and no notifyOrder.lg request is
        // sent for the unpaid order.
        tip.findViewById(R.id.btn_cancel).performClick();
        assertTrue(AppDriver.waitFor(() -> !pay.isEmpty(), 5000));
        assertEquals(-1, pay.get(0).getIntExtra("state", 0));
        assertEquals(0, ServerStandIn.getRecords("notifyOrder.lg").size());
    }

    @Test
    public void googlePlayPaidIsNotifiedConsumedAndReportedOnce() {
        ServerStandIn.addPayChannel(2, "Google Play", "");
        // Queued before startPay so the billing flow completes with this paid purchase.
        Purchase paid = BillingClient.queuePaidPurchaseForTest(null, null, null);
        startPay("gem_100");

        // sdk.follow inside the condition keeps tracking the pay activity while waiting; order
        // status 1 and the purchase no longer owned show it was notified and consumed.
        assertTrue(AppDriver.waitFor(() -> sdk.follow() && !pay.isEmpty(), 10000));
        String order = newOrders(ordersBefore).get(0);
        assertEquals(0, pay.get(0).getIntExtra("state", -9));
        assertEquals(order, pay.get(0).getStringExtra("order"));
        assertEquals(1, ServerStandIn.getOrder(order).optInt("status"));
        assertFalse(owned(paid));
        // Another second of looping with a false condition gives a duplicate report time to arrive
        // before the counts are checked.
        AppDriver.waitFor(() -> false, 1000);
        assertEquals(1, pay.size());
        assertEquals(1, ServerStandIn.getRecords("notifyOrder.lg").size());
    }

    @Test
    public void payServiceResendsTheStoredNotificationAtTheNextLogin() {
        ServerStandIn.addPayChannel(2, "Google Play", "");
        BillingClient.queuePaidPurchaseForTest(null, null, null);
        startPay("gem_100");
        assertTrue(AppDriver.waitFor(() -> sdk.follow() && !pay.isEmpty(), 10000));
        String order = newOrders(ordersBefore).get(0);
        String key = PayService.getKey(order);
        // PayService keeps the notification under the order's key; after the first pay it is still
        // stored.
        assertNotNull(ConfigUtil.readConfigFromSharedPreferences(game, key));
        int notified = ServerStandIn.getRecords("notifyOrder.lg").size();

        // After recycle, a new guest login makes PayService resend: the key disappears and one
        // more notifyOrder.lg carries the order number as hgOrderNum.
        PayService.recycle();
        AppDriver.quickGuestLogin(game);

        assertTrue(AppDriver.waitFor(() -> ConfigUtil.readConfigFromSharedPreferences(game, key) == null, 10000));
        List<ServerStandIn.Recorded> sent = ServerStandIn.getRecords("notifyOrder.lg");
        assertEquals(notified + 1, sent.size());
        assertEquals(order, sent.get(sent.size() - 1).params.optString("hgOrderNum"));
    }

    @Test
    public void onResumeRequeryNotifiesAPaidPurchaseThatWasNotNotified() {
        ServerStandIn.addPayChannel(2, "Google Play", "");
        startPay("gem_100");
        sdk.waitForDialog(PayCancelTipDialog.class).findViewById(R.id.btn_cancel).performClick();
        assertTrue(AppDriver.waitFor(() -> !pay.isEmpty(), 5000));
        String order = newOrders(ordersBefore).get(0);
        AppDriver.waitFor(() -> false, 2100); // the SDK starts the purchase query at most once in 2 s
        // the store took the payment, but the game was gone before the SDK heard of it
        Purchase paid = BillingClient.queuePaidPurchaseForTest(BillingClient.ProductType.INAPP, "gem_100", order);

        // onResume re-queries the store; the purchase found for this order is notified once and
        // consumed.
        SDKManager.onResume(game);

        assertTrue(AppDriver.waitFor(() -> ServerStandIn.getOrder(order).optInt("status") == 1
                && !owned(paid), 10000));
        assertEquals(1, ServerStandIn.getRecords("notifyOrder.lg").size());
    }

    @Test
    public void payListWithSeveralChannelsOrdersTheChosenChannel() {
        // With the web pay list off and two channels the native PayListLayout shows, and commit as
        // the page stands orders only through the gp endpoint.
        ServerStandIn.setWebPayList(false);
        ServerStandIn.addPayChannel(2, "Google Play", "");
        ServerStandIn.addPayChannel(18, "More", "");
        startPay("gem_100");
        assertTrue(AppDriver.waitFor(() -> sdk.follow() && LayoutStack.getCurLayout(sdk.get()) instanceof PayListLayout, 10000));
        View list = (View) LayoutStack.getCurLayout(sdk.get());

        list.findViewById(R.id.commit).performClick();

        sdk.waitForDialog(PayCancelTipDialog.class);
        assertEquals(1, ServerStandIn.getRecords("v1/pay/gp/placeOrder.lg").size());
        assertEquals(0, ServerStandIn.getRecords("v1/pay/more/placeOrder").size());
    }

    @Test
    public void skuDetailsOfGameGoodsIdsComeFromThePlayStore() throws Exception {
        // The only configured mapping, from the game's goods id to the Play product id.
        ServerStandIn.setPayChannels(Collections.singletonList(new JSONObject()
                .put("payId", 2).put("goodsId", "gem_100").put("googleGoodsId", "com.game.gem100")));
        List<SkuDetailBean> got = new ArrayList<>();
        SDKManager.getSkuDetailsList(game, Collections.singletonList("gem_100"), skuListener(got));

        // the server maps the game's id to the Play product id, and the answer maps it back
        assertTrue(AppDriver.waitFor(() -> !got.isEmpty(), 5000));
        assertEquals(1, ServerStandIn.getRecords("v1/paytype/gpGoodsIds.lg").size());
        assertEquals("com.game.gem100", got.get(0).getGoogleGoodsId());
        assertEquals("gem_100", got.get(0).getGameGoodsId());
    }

    @Test
    public void skuDetailsOfPlayProductIdsComeFromThePlayStore() {
        List<SkuDetailBean> got = new ArrayList<>();
        // With 0 the ids are taken as Play product ids: no gpGoodsIds.lg lookup is made and both
        // details come back.
        SDKManager.getSkuDetailsList(game, "0", Arrays.asList("gem_100", "gem_500"), skuListener(got));

        assertTrue(AppDriver.waitFor(() -> got.size() == 2, 5000));
        assertEquals(0, ServerStandIn.getRecords("v1/paytype/gpGoodsIds.lg").size());
    }

    @Test
    public void skuDetailsWithoutGoodsFail() {
        List<String> failed = new ArrayList<>();
        // An empty goods list fails at once: the message is checked right after the call, with no
        // waiting.
        SDKManager.getSkuDetailsList(game, new ArrayList<>(), new ISkuDetailsListener() {
            @Override
            public void onSuccess(List<SkuDetailBean> skuDetails) {
            }

            @Override
            public void onFailed(String msg) {
                failed.add(msg);
            }
        });
        assertEquals(Collections.singletonList("Please input goods list params"), failed);
    }

    @Test
    public void queryTicketTellsOfAnUnfinishedPurchase() {
        // queryTicket only shows the toast dialog for this owned purchase and sends no
        // notification for it.
        BillingClient.queuePaidPurchaseForTest(BillingClient.ProductType.INAPP, "gem_100", "SI-unfinished");

        SDKManager.queryTicket(game);

        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && toastText().contains("Unfinished purchases found"), 5000));
        assertEquals(0, ServerStandIn.getRecords("notifyOrder.lg").size());
    }

    // ---- helpers ----

    private void startPay(String goodsId) {
        // Lets the main looper run briefly so work still queued from login is done before the pay
        // starts.
        AppDriver.waitFor(() -> false, 100);
        // cpOrder is built from the goods id, so gem_100 gives cp-gem_100; role and server ids are
        // fixed.
        SDKManager.startPay(game, new OrderInfo().setGoodsId(goodsId).setCpOrder("cp-" + goodsId)
                .setRoleId("r1").setServerId("s1"), pay::add);
    }

    private boolean owned(Purchase purchase) {
        for (Purchase p : AppDriver.ownedPurchases(game)) {
            // Matched by purchase token, so a consumed purchase no longer counts as owned.
            if (p.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                return true;
            }
        }
        return false;
    }

    private static String toastText() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.diary_toast_tv);
        // Empty text when the latest dialog lacks the toast view, so the waitFor condition stays
        // false instead of throwing.
        return text == null ? "" : text.getText().toString();
    }

    private static ISkuDetailsListener skuListener(List<SkuDetailBean> got) {
        return new ISkuDetailsListener() {
            @Override
            public void onSuccess(List<SkuDetailBean> skuDetails) {
                got.addAll(skuDetails);
            }

            @Override
            public void onFailed(String msg) {
                // Any failure stops the test at once with the SDK's message.
                throw new AssertionError(msg);
            }
        };
    }
}
