/*
 * Runs the main SDK's account jobs from a fresh install and a guest login made through the real
 * login dialog, calling the SDKManager methods the game calls. Host owns the game activity and the
 * activities the program starts. Its run method drives the main looper until a condition holds or
 * time runs out, and await turns a listener callback into the returned Intent. Results are then
 * checked against the account records and request records kept by ServerStandIn. In each result
 * Intent, "state" 0 means success, and the tests read it with -9 as the default, so a missing
 * extra can never pass as a real state.
 */
package com.ralsatec.global;

import static com.zenretro.gplay.lastdayrulessurvival.AppDriver.click;
import static com.zenretro.gplay.lastdayrulessurvival.AppDriver.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.newui.EmailSetPwdDialog;
import com.ralsatec.global.ui.dialog.newui.InputEmailCodeDialog;
import com.ralsatec.global.ui.dialog.newui.InputEmailDialog;
import com.ralsatec.global.ui.dialog.newui.KFActivity;
import com.ralsatec.global.widget.SecurityCodeViewNew;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;
import com.zenretro.gplay.lastdayrulessurvival.GameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account jobs of the main SDK (bind, account centre, agreements, deletion, role info, language),
 * each run from the game's start and the SDKManager call the game makes, against the server
 * stand-in and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets a Host with empty
     * activity and intent lists.
     */
    private final Host host = new Host();

    @Before
    public void setUp() {
        // Each test starts from a fresh install, so no login or SDK state is left over from an
        // earlier test.
        AppDriver.freshInstall();
    }

    @Test
    public void bindAndUnbindFacebookReachTheServerAndTheBindState() throws Exception {
        String suid = host.loginAsGuest();
        Intent bound = host.await(l -> SDKManager.bindFacebook(host.game, l));
        assertEquals(0, bound.getIntExtra("state", -9));
        // The server keys binds by channel number. Channel "1" is what bindFacebook adds here, and
        // it is the same number that unBindWithThirdChannel and bindWithThirdChannel take.
        assertTrue(ServerStandIn.getAccount(suid).getJSONObject("binds").has("1"));

        Intent status = host.await(l -> SDKManager.checkBindStatus(host.game, l));
        // checkBindStatus returns its answer as JSON in the krd_data extra, while getBindState
        // below uses the bindState extra.
        assertEquals(1, new JSONObject(status.getStringExtra("krd_data")).getInt("fbBind"));

        Intent unbound = host.await(l -> SDKManager.unBindWithThirdChannel(host.game, 1, l));
        assertEquals(0, unbound.getIntExtra("state", -9));
        assertFalse(ServerStandIn.getAccount(suid).getJSONObject("binds").has("1"));
        Intent state = host.await(l -> SDKManager.getBindState(host.game, l));
        assertEquals(0, new JSONObject(state.getStringExtra("bindState")).getInt("fbBind"));
    }

    @Test
    public void emailIsBoundWithItsCodeAndChangedToANewOne() throws Exception {
        String suid = host.loginAsGuest();
        // awaitStatus fails unless the send reports "ok". The code is then read back from the
        // server records, the way a player would read it from the mail.
        host.awaitStatus(l -> SDKManager.sendCode(host.game, "old@stand-in.invalid", 1, l));
        String code = ServerStandIn.getCodeFor("old@stand-in.invalid");
        Intent bound = host.await(l -> SDKManager.bindWithEmail(host.game, "old@stand-in.invalid", "secret1", code, l));
        assertEquals(0, bound.getIntExtra("state", -9));
        assertEquals("old@stand-in.invalid", ServerStandIn.getAccount(suid).getString("email"));

        // The new address gets its own code, and the change must be confirmed with that code, not
        // the old one.
        host.awaitStatus(l -> SDKManager.sendNewCode(host.game, "old@stand-in.invalid", "new@stand-in.invalid", "", 1, l));
        String newCode = ServerStandIn.getCodeFor("new@stand-in.invalid");
        Intent changed = host.await(l -> SDKManager.changeBindEmail(host.game, "old@stand-in.invalid",
                "new@stand-in.invalid", newCode, l));
        assertEquals(0, changed.getIntExtra("state", -9));
        assertEquals("new@stand-in.invalid", ServerStandIn.getAccount(suid).getString("email"));
    }

    @Test
    public void changingTheBoundEmailWithAWrongCodeFails() throws Exception {
        String suid = host.loginAsGuest();
        host.awaitStatus(l -> SDKManager.sendNewCode(host.game, "", "other@stand-in.invalid", "", 1, l));
        // Chooses whichever of "0000" and "1111" differs from the real code, so the code sent is
        // always wrong.
        String wrong = ServerStandIn.getCodeFor("other@stand-in.invalid").equals("0000") ? "1111" : "0000";
        Intent changed = host.await(l -> SDKManager.changeBindEmail(host.game, "none@stand-in.invalid",
                "other@stand-in.invalid", wrong, l));
        // A wrong code gives state -2, and the account keeps no email.
        assertEquals(-2, changed.getIntExtra("state", -9));
        assertTrue(ServerStandIn.getAccount(suid).isNull("email"));
    }

    @Test
    public void roleInfoAndAccountInfoReachTheServer() throws Exception {
        String suid = host.loginAsGuest();
        // setRoleInfo takes no listener, so the test polls the server until the role field
        // appears.
        SDKManager.setRoleInfo(host.game, new RoleInfo("r7", "Knight", "12", "s1", "North"));
        assertTrue(host.run(() -> !ServerStandIn.getAccount(suid).isNull("role"), 10000));
        assertEquals("Knight", ServerStandIn.getAccount(suid).getJSONObject("role").getString("roleName"));

        // reportAccountInfo's values travel with the next reward-points purchase the query finds.
        com.android.billingclient.api.BillingClient.queuePaidPurchaseForTest(null, "points_10", "");
        SDKManager.reportAccountInfo(host.game, "u1", suid, "r8", "Mage", "s2", "South", "", "3");
        assertTrue(host.run(() -> !ServerStandIn.getRecords("integralPlaceOrder.lg").isEmpty(), 10000));
        // The order carries r8/Mage from reportAccountInfo, not r7/Knight from setRoleInfo, so the
        // latest report is the one used.
        JSONObject sent = ServerStandIn.getRecords("integralPlaceOrder.lg").get(0).params;
        assertEquals("r8", sent.getString("roleId"));
        assertEquals("Mage", sent.getString("roleName"));
    }

    @Test
    public void agreementsAreShownAndHandedToTheGame() throws Exception {
        // With agreements required, loginAsGuest passes the agreement pages by tapping "Accept".
        ServerStandIn.setAgreementRequired(true);
        host.loginAsGuest();
        String base = ServerStandIn.baseUrl() + "/page/";
        assertEquals(base + "user-agreement", SDKManager.getUserAgreement());
        assertEquals(base + "privacy", SDKManager.getPrivacyAgreement());
        assertEquals(base + "rules", SDKManager.getGameManagementAgreement());

        String[] info = new String[1];
        // info[0] is read right after the call without running the looper, so the test expects the
        // answer before getProtocolInfo returns.
        SDKManager.getProtocolInfo(host.game, new com.ralsatec.global.listener.IProtocolListener() {
            @Override
            public void onSuccess(String json) {
                info[0] = json;
            }

            @Override
            public void onFailed(String msg) {
                info[0] = "failed " + msg;
            }
        });
        org.json.JSONArray agreements = new org.json.JSONArray(info[0]);
        assertEquals(2, agreements.length());
        // The second agreement's first URL is the privacy page, matching getPrivacyAgreement
        // above.
        assertEquals(base + "privacy", agreements.getJSONObject(1).getJSONArray("agrUrls").getString(0));

        // With "2", the dialog shows the privacy text only, never the user agreement.
        assertTrue(SDKManager.ShowProtocolDialog(host.game, "2"));
        assertTrue(host.run(() -> AppDriver.shownDialog(host.game) != null, 5000));
        String shown = AppDriver.describe(AppDriver.shownDialog(host.game).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Privacy Policy"));
        assertFalse(shown, shown.contains("User Agreement"));
    }

    @Test
    public void accountDeletionPageReportsToTheGameAndIsUndone() throws Exception {
        String suid = host.loginAsGuest();
        List<Intent> deleted = new ArrayList<>();
        // Each Intent the deletion listener receives is collected in the deleted list.
        SDKManager.setAccountDeleteListener(deleted::add);
        SDKManager.accountCancellation(host.game);
        assertTrue(host.run(() -> host.top() instanceof CustomWebActivity, 5000));
        CustomWebActivity page = (CustomWebActivity) host.top();
        WebView web = findView(page.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the login's accessToken. The token is kept to compare with the undo
        // request further down.
        assertTrue(url, url.startsWith(ServerStandIn.baseUrl() + "/page/account-deletion?accessToken="));
        String token = android.net.Uri.parse(url).getQueryParameter("accessToken");

        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        SDKManager.setDataEventListener(events::add);
        // Each bridge call uses its own id, so pageCalls can wait for the answer to that exact
        // call.
        pageCalls(web, "1", "{\"method_name\":\"buriedPoint\",\"params\":{\"event\":\"g_delete_page\",\"params\":{\"is_success\":\"1\"}}}");
        assertTrue(host.run(() -> events.stream().anyMatch(e -> e.contains("g_delete_page")), 5000));
        pageCalls(web, "2", "{\"method_name\":\"cancelSuccess\"}");
        pageCalls(web, "3", "{\"method_name\":\"close\"}");
        assertTrue(host.run(() -> !deleted.isEmpty(), 5000));
        assertEquals(0, deleted.get(0).getIntExtra("state", -9));
        assertTrue(page.isFinishing());
        // After cancelSuccess and close, the listener gets state 0, the page finishes and the
        // SDK's login result is cleared.
        assertNull(Global.getInstance().getLoginResult());

        // The account's deletion is then withdrawn with the login kept by the SDK.
        Intent undone = host.await(l -> SDKManager.accountUnCancellation(host.game, l));
        assertEquals(0, undone.getIntExtra("state", -9));
        // The undo is sent to actionLogout with type 1 and the same token that the deletion page
        // had.
        JSONObject request = ServerStandIn.getRecords("v1/user/actionLogout.lg").get(0).params;
        assertEquals(1, request.getInt("type"));
        assertEquals(token, request.getString("accessToken"));
        assertEquals(0, ServerStandIn.getAccount(suid).getInt("logoutStatus"));
    }

    @Test
    public void accountCenterShowsBindsDevicesAndItsEntries() throws Exception {
        // Push agreements are switched on, so the settings page below offers its push checkbox,
        // which starts unchecked.
        ServerStandIn.setPushAgreements(true);
        String suid = host.loginAsGuest();
        // The customer service switch comes with the SDK's init answer.
        ServerStandIn.setHelpInfo("kfSwitch", "1");
        // The request record proves that the init answer carrying kfSwitch was fetched before the
        // account centre opens.
        SDKManager.doNetworkInitRequest(host.game);
        assertTrue(host.run(() -> !ServerStandIn.getRecords("v1/sys/init.lg").isEmpty(), 5000));
        host.await(l -> SDKManager.bindWithThirdChannel(host.game, 1, l));
        // The bind response saves a nickname on the server; the linked-accounts page must show
        // that name.
        String fbName = ServerStandIn.getAccount(suid).getJSONObject("binds").getJSONObject("1").getString("nickName");

        // The result of startBind is ignored. The account centre counts as ready once its dialog
        // is shown and it has asked the server for the device list.
        SDKManager.startBind(host.game, l -> { });
        assertTrue(host.run(() -> host.topDialog() != null && !ServerStandIn.getRecords("v1/user/listDevices").isEmpty(), 5000));
        Dialog center = host.topDialog();
        assertTrue(AppDriver.describe(center.getWindow().getDecorView()).contains("UID : " + suid));

        // Linked accounts: the bound Facebook account is listed.
        tap(center, R.id.hgsdk_rl_association);
        assertTrue(host.run(() -> host.topDialog() != center, 5000));
        assertTrue(AppDriver.describe(host.topDialog().getWindow().getDecorView()).contains(fbName));
        back(center);

        // Push agreement settings: switched on and saved on the server.
        tap(center, R.id.hgsdk_rl_auth);
        assertTrue(host.run(() -> host.topDialog() != center, 5000));
        Dialog settings = host.topDialog();
        android.widget.CheckBox push = findView(settings.getWindow().getDecorView(), android.widget.CheckBox.class);
        assertFalse(push.isChecked());
        push.setChecked(true);
        assertTrue(click(settings.getWindow().getDecorView(), "Confirm"));
        assertTrue(host.run(() -> host.topDialog() == center, 5000));
        // Confirming stores pushDvAgr 1 on the server and returns to the account centre.
        assertEquals(1, ServerStandIn.getAccount(suid).getJSONObject("push").getInt("pushDvAgr"));

        // Recover account: the device has no other account.
        tap(center, R.id.hgsdk_rl_find);
        // The notice is looked for in the latest dialog Robolectric created, which need not be the
        // one Host reports as shown.
        assertTrue(host.run(() -> ShadowDialog.getLatestDialog() != null && AppDriver.describe(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("No account to recover on this device."), 5000));

        // Customer service.
        tap(center, R.id.hgsdk_rl_kf);
        assertTrue(host.run(() -> host.top() instanceof KFActivity, 5000));
        // Finishing the customer service activity must bring the account centre back on top.
        host.top().finish();
        assertTrue(host.run(() -> host.topDialog() == center, 5000));

        // Login devices: removing this device ends its login.
        tap(center, R.id.hgsdk_rl_dm);
        assertTrue(host.run(() -> host.topDialog() != center, 5000));
        View devices = host.topDialog().getWindow().getDecorView();
        // "Manage" reveals the device checkboxes. "Remove" then opens a confirmation whose own
        // "Remove" ends this device's login and empties the server's device list.
        assertTrue(click(devices, "Manage"));
        assertTrue(host.run(() -> findView(devices, android.widget.CheckBox.class) != null
                && findView(devices, android.widget.CheckBox.class).isShown(), 3000));
        findView(devices, android.widget.CheckBox.class).setChecked(true);
        assertTrue(click(devices, "Remove"));
        assertTrue(host.run(() -> ShadowDialog.getLatestDialog() != host.topDialog(), 3000));
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove"));
        assertTrue(host.run(() -> host.loginResult() == null, 5000));
        assertEquals(0, ServerStandIn.getAccount(suid).getJSONArray("devices").length());
    }

    @Test
    public void mailedCodeTypedIntoTheAccountCentresCodeViewIsAccepted() {
        host.loginAsGuest();
        SDKManager.startBind(host.game, l -> { });
        assertTrue(host.run(() -> host.topDialog() != null && !ServerStandIn.getRecords("v1/user/listDevices").isEmpty(), 5000));
        Dialog center = host.topDialog();
        // Linked accounts: the email row (first in the list) links an email
        tap(center, R.id.hgsdk_rl_association);
        assertTrue(host.run(() -> host.topDialog() != center, 5000));
        // On the linked-accounts page, the first "Link" belongs to the email row, which leads to
        // the email input dialog.
        assertTrue(click(host.topDialog().getWindow().getDecorView(), "Link"));
        assertTrue(host.run(() -> host.topDialog() instanceof InputEmailDialog, 5000));
        View page = host.topDialog().getWindow().getDecorView();
        findView(page, android.widget.EditText.class).setText("link@stand-in.invalid");
        assertTrue(click(page, "Next"));
        assertTrue(host.run(() -> host.topDialog() instanceof InputEmailCodeDialog, 10000));

        // The code dialog's first EditText takes the code. Each digit is set on its own, replacing
        // the text, as typing would, until the password page opens.
        android.widget.EditText cells = findView(host.topDialog().getWindow().getDecorView(), android.widget.EditText.class);
        for (char digit : ServerStandIn.getCodeFor("link@stand-in.invalid").toCharArray()) {
            cells.setText(String.valueOf(digit));
        }
        assertTrue(host.run(() -> host.topDialog() instanceof EmailSetPwdDialog, 10000));
    }

    @Test
    public void aCodePastedIntoTheCodeViewFillsOneCellADigitAndCompletes() {
        // The code view is built alone on the application context, outside any dialog.
        SecurityCodeViewNew codeView = new SecurityCodeViewNew(org.robolectric.RuntimeEnvironment.getApplication());
        boolean[] complete = new boolean[1];
        codeView.setInputCompleteListener(new SecurityCodeViewNew.InputCompleteListener() {
            @Override
            public void inputComplete() {
                complete[0] = true;
            }

            @Override
            public void deleteContent(boolean isDelete) {
            }
        });
        // Setting all four digits at once must fill one cell per digit and report completion.
        // describe then shows each digit on its own line.
        findView(codeView, android.widget.EditText.class).setText("4821");
        assertTrue(complete[0]);
        assertEquals("4821", codeView.getCode());
        assertEquals("4\n8\n2\n1\n", AppDriver.describe(codeView));
    }

    @Test
    public void suidPasswordIsSetFromItsPage() throws Exception {
        String suid = host.loginAsGuest();
        String[] told = new String[1];
        SDKManager.setSuidPassword(host.game, new IStatusListener() {
            @Override
            public void onSuccess() {
                told[0] = "ok";
            }

            @Override
            public void onFailed(String msg) {
                told[0] = msg;
            }
        });
        assertTrue(host.run(() -> host.topDialog() != null, 5000));
        View page = host.topDialog().getWindow().getDecorView();
        assertTrue(AppDriver.describe(page).contains(suid));
        findView(page, android.widget.EditText.class).setText("Secret123");
        // The condition never holds, so this only runs the looper for 100 ms before "Done" is
        // tapped.
        host.run(() -> false, 100);
        assertTrue(click(page, "Done"));
        assertTrue(host.run(() -> told[0] != null, 10000));
        assertEquals("ok", told[0]);
        assertEquals("Secret123", ServerStandIn.getAccount(suid).getString("password"));
    }

    @Test
    public void languageChangeSwitchesTheSdkTexts() {
        host.loginAsGuest();
        // The finally block sets the language back to 0, so the change does not outlast this test.
        try {
            SDKManager.changeLanguage(host.game, 1);
            SDKManager.startBind(host.game, l -> { });
            assertTrue(host.run(() -> host.topDialog() != null && !ServerStandIn.getRecords("v1/user/listDevices").isEmpty(), 5000));
            String page = AppDriver.describe(host.topDialog().getWindow().getDecorView());
            assertTrue(page, page.contains("登录设备"));
            assertFalse(page, page.contains("Login devices"));
            // With language 1, the device list request is sent with lang "zh-CN".
            assertEquals("zh-CN", ServerStandIn.getRecords("v1/user/listDevices").get(0).params.optString("lang"));
        } finally {
            SDKManager.changeLanguage(host.game, 0);
        }
    }

    /** Back on the sub-page, to the account centre. */
    private void back(Dialog center) {
        // DialogStack.onBack is given the top activity. The test then waits for the account centre
        // to be shown again.
        DialogStack.onBack(host.top());
        assertTrue(host.run(() -> host.topDialog() == center, 5000));
    }

    /** Taps the row of the dialog, as the player does (the page ignores taps within 500 ms). */
    private void tap(Dialog dialog, int id) {
        // Waiting 600 ms, more than the page's 500 ms guard, keeps this tap from being ignored.
        host.run(() -> false, 600);
        View row = dialog.findViewById(com.ralsatec.global.utils.ResUtils.id(dialog.getContext(), id));
        // performClick returns true only when a click listener handled the tap, so a hidden row or
        // a row without a listener fails here.
        assertTrue(row.getVisibility() == View.VISIBLE && row.performClick());
    }

    /**
     * The page's JavaScript calls invokeSdkMethod (the bridge's task(id, json)) and waits for the
     * SDK's answer j000_async.ret(id, ...), as heroJsBridge.js does.
     */
    private void pageCalls(WebView web, String id, String json) throws Exception {
        AppDriver.callPageBridge(web, "invokeSdkMethod", id, json);
        // Only the last evaluated script is checked. Each call must therefore get its ret('id'
        // answer before the next call is made.
        assertTrue(host.run(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                .contains("ret('" + id + "'"), 5000));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The game and the activities the program starts, driven as the system would: started
     * activities are created, finished ones destroyed, while the main looper runs.
     */
    public static final class Host {
        /**
         * Controllers of the activities the program started, kept in start order, which lets run
         * create them and destroy finished ones.
         */
        final List<ActivityController<? extends Activity>> started = new ArrayList<>();
        /** Intents the program sent out of the app (browser, other apps). */
        final List<Intent> outside = new ArrayList<>();
        GameActivity game;

        /** Launches the game, takes "Play as guest" on the SDK's login page; returns the suid. */
        String loginAsGuest() {
            game = AppDriver.launchGame();
            assertTrue("login page", run(() -> topDialog() != null, 10000));
            assertTrue(click(topDialog().getWindow().getDecorView(), "Play as guest"));
            // Agreements the server asks for are accepted on the way.
            boolean in = run(() -> {
                Dialog d = topDialog();
                if (d != null && !click(d.getWindow().getDecorView(), "Start game")) {
                    click(d.getWindow().getDecorView(), "Accept");
                }
                return loginResult() != null && top() == game;
            }, 10000);
            assertTrue("guest login " + loginResult() + " " + top() + " " + topDialog(), in);
            // The uid comes from the login result Intent, and the server must hold an account for
            // it.
            String uid = loginResult().getStringExtra("uid");
            assertNotNull(ServerStandIn.getAccount(uid));
            return uid;
        }

        /** Calls the job with a listener and runs until the listener is told; returns its Intent. */
        Intent await(Consumer<OnResultListener> job) {
            // The listener collects every Intent, but only the first is returned; later answers
            // are ignored.
            List<Intent> got = new ArrayList<>();
            job.accept(got::add);
            assertTrue("no result", run(() -> !got.isEmpty(), 10000));
            return got.get(0);
        }

        /** As await, for the IStatusListener jobs; fails when the job reports a failure. */
        void awaitStatus(Consumer<IStatusListener> job) {
            // StatusResults keeps the last outcome in last. The job passes only when that outcome
            // is "ok".
            AppDriver.StatusResults got = new AppDriver.StatusResults();
            job.accept(got);
            assertTrue("no result", run(() -> got.last != null, 10000));
            assertEquals("ok", got.last);
        }

        /** Runs the main looper as the system would (AppDriver.runAsSystem) until the condition holds. */
        boolean run(BooleanSupplier condition, long millis) {
            return AppDriver.runAsSystem(started, outside, condition, millis);
        }

        /** The newest live activity: one the program started, else the game. */
        Activity top() {
            // Falls back to the game when none of the started activities is still live.
            Activity newest = AppDriver.newestLiveActivity(started);
            return newest != null ? newest : game;
        }

        Dialog topDialog() {
            return AppDriver.shownDialog(top());
        }

        /**
         * Null means that no login result has reached the game, or that it was cleared, as after
         * account deletion or device removal.
         */
        Intent loginResult() {
            return AppDriver.loginResult(game);
        }
    }
}
