/*
 * Runs the SDK's login jobs in Robolectric by launching GameActivity, letting the SDK's login page
 * come up, and then clicking its buttons or calling SDKManager directly with a Results collector.
 * Shared state is started (SDK activities the program opened), browsed (intents sent out to a
 * browser) and the game controller. With these, run pauses the game while any SDK activity is
 * alive and resumes it once every one is destroyed. Each test waits through run for a condition
 * and then checks accounts and request records in ServerStandIn. EmailLoginJobsTest reuses the
 * package-private helpers through an instance of this class.
 */
package com.ralsatec.global;

import static com.zenretro.gplay.lastdayrulessurvival.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalInit;
import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.newui.LoginHistoryNewDialog;
import com.ralsatec.global.ui.dialog.newui.LoginModelOneDialog;
import com.ralsatec.global.ui.dialog.newui.LoginModelTwoDialog;
import com.ralsatec.global.utils.LoginUtils;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver.Results;
import com.zenretro.gplay.lastdayrulessurvival.GameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Login jobs of the main SDK, each run from GameActivity's start (or the SDKManager call the game
 * makes) against the server stand-in and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Every SDK activity the program started, in start order; topDialog takes the newest live one
     * from here and sdkActivitiesClosed checks that each is destroyed.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Intents the program sent out of the app: pages it opened in the browser. */
    final List<Intent> browsed = new ArrayList<>();
    /**
     * Replaced by each startGame, so a test that restarts the game keeps its own reference to the
     * previous activity.
     */
    GameActivity game;
    private ActivityController<GameActivity> gameController;
    /**
     * Records whether gameController was last resumed, so run calls pause and resume only on a
     * change and never twice in a row.
     */
    private boolean gameResumed;

    @Before
    public void setUp() {
        // The fresh install comes first, so no cached login from an earlier test makes startGame
        // skip the login page; model one is the page every test expects unless it turns it off.
        AppDriver.freshInstall();
        SDKManager.getConfig().setEnableLoginModelOneUi(true);
    }

    @Test
    public void initPutsTheServerSettingsInGlobal() {
        // Server settings are placed before the game starts, as init reads them at launch; one
        // init.lg record shows init ran exactly once.
        ServerStandIn.setControl("vk_login", 1);
        ServerStandIn.setHelpInfo("kfUrl", "https://support.stand-in.invalid/kf");
        startGameToLoginPage();
        assertTrue(GlobalInit.isInited(GlobalInit.InitType.Init_Req_Succ));
        assertTrue(Global.getInstance().isShowVKID());
        assertEquals("https://support.stand-in.invalid/kf", Global.getInstance().getKfUrl());
        assertEquals(1, ServerStandIn.getRecords("v1/sys/init.lg").size());
    }

    @Test
    public void loginPageAsksConsentWhenTheServerRequiresIt() throws Exception {
        ServerStandIn.setAgreementRequired(true);
        Dialog page = startGameToLoginPage();
        // With agreement required, the guest button opens the consent dialog instead of logging
        // in, so no login result exists until accept all is pressed, and the account then carries
        // agreed.
        assertTrue(click(page.getWindow().getDecorView(), "Play as guest"));
        assertTrue(run(() -> topDialog() instanceof ProtocolNewDialog, 10000));
        assertEquals(null, loginResult());
        assertTrue(topDialog().findViewById(R.id.btn_accept_all).performClick());
        assertTrue(run(() -> loginResult() != null, 10000));
        assertTrue(ServerStandIn.getAccount(loginResult().getStringExtra("uid")).getBoolean("agreed"));
    }

    @Test
    public void loginPageFollowsTheConfigModel() {
        startGameToLoginPage();
        assertTrue(topDialog() instanceof LoginModelOneDialog);
        // The config is read again on each startLogin, so turning model one off after the first
        // page makes the next page a model-two dialog.
        SDKManager.getConfig().setEnableLoginModelOneUi(false);
        Results results = new Results();
        SDKManager.startLogin(game, results);
        assertTrue(run(() -> topDialog() instanceof LoginModelTwoDialog, 10000));
    }

    @Test
    public void quickLoginThenResetOfGuestAccounts() throws Exception {
        startGameToLoginPage();
        Results login = new Results();
        SDKManager.quickLogin(game, login);
        // quickLogin creates a guest, userType 0; resetAllAccountWithSuccess then marks it invalid
        // on the server and leaves no latest user in the local history.
        assertTrue(run(() -> login.last() != null, 10000));
        String uid = login.last().getStringExtra("uid");
        assertEquals(0, ServerStandIn.getAccount(uid).getInt("userType"));

        Results reset = new Results();
        SDKManager.resetAllAccountWithSuccess(game, reset);
        assertTrue(run(() -> reset.last() != null, 10000));
        assertTrue(ServerStandIn.getAccount(uid).getBoolean("invalid"));
        assertNull(LoginUtils.getHistoryLatestLoginSdkUser(game));
    }

    @Test
    public void googleLoginWithoutUi() throws Exception {
        Intent result = noUiLogin(ThirdChannel.GOOGLE);
        assertEquals(0, result.getIntExtra("state", -1));
        assertEquals(ThirdChannel.GOOGLE.getValueInt(), ServerStandIn.getAccount(result.getStringExtra("uid")).getInt("userType"));
    }

    @Test
    public void facebookLoginWithoutUi() throws Exception {
        Intent result = noUiLogin(ThirdChannel.FB);
        assertEquals(0, result.getIntExtra("state", -1));
        assertEquals(ThirdChannel.FB.getValueInt(), ServerStandIn.getAccount(result.getStringExtra("uid")).getInt("userType"));
    }

    @Test
    public void vkIdLoginWithoutUi() throws Exception {
        // The vk_login control has to be on before noUiLogin starts the game, since init reads it
        // there.
        ServerStandIn.setControl("vk_login", 1);
        Intent result = noUiLogin(ThirdChannel.VKID);
        assertEquals(0, result.getIntExtra("state", -1));
        assertEquals(ThirdChannel.VKID.getValueInt(), ServerStandIn.getAccount(result.getStringExtra("uid")).getInt("userType"));
    }

    @Test
    public void cancelledSignInReachesTheListenerAsACancel() {
        // The LoginManager cancels the next sign-in; the listener gets state -1, and no lgn.lg
        // record shows the SDK never asked the server to log in.
        LoginManager.cancelNextLogin();
        Intent result = noUiLogin(ThirdChannel.FB);
        assertEquals(-1, result.getIntExtra("state", 0));
        assertEquals(0, ServerStandIn.getRecords("v1/login/lgn.lg").size());
    }

    @Test
    public void deprecatedSwitchAccountAnswersTheGamesSavedListenerAfterAnotherLoginCall() {
        startGameToLoginPage();
        Results other = new Results();
        // an unknown login type is reported and the SDK goes on
        SDKManager.switchAccount(game, 77, other);
        // The same collector receives both calls; only the GOOGLE startLogin gives it an answer.
        SDKManager.startLogin(game, ThirdChannel.GOOGLE.getValueInt(), other);
        assertTrue(run(() -> other.last() != null, 10000));

        run(() -> false, 600); // (the SDK drops a second switch within 500 ms)
        // The no-argument form passes no listener; the result lands in the game's listener read by
        // loginResult, and other.got staying at one entry shows it was not sent to the last
        // listener passed in.
        SDKManager.switchAccount(game);
        // The dialog is looked up and clicked inside the condition, so the click is retried until
        // the page is up.
        assertTrue(run(() -> topDialog() != null && click(topDialog().getWindow().getDecorView(), "Log in with Google"), 10000));
        assertTrue(run(() -> loginResult() != null, 10000));
        assertEquals(0, loginResult().getIntExtra("state", -1));
        assertEquals(1, other.got.size());
    }

    @Test
    public void sameGooglePersonSigningInTwiceHasOneAccount() {
        String first = noUiLogin(ThirdChannel.GOOGLE).getStringExtra("uid");
        Results again = new Results();
        SDKManager.switchAccount(game, ThirdChannel.GOOGLE.getValueInt(), again);
        assertTrue(run(() -> again.last() != null, 10000));
        // A second GOOGLE sign-in resolves to the same uid, and the nickname is checked on that
        // single account.
        assertEquals(first, again.last().getStringExtra("uid"));
        assertEquals("Stand-in User", ServerStandIn.getAccount(first).optString("nickName"));
    }

    @Test
    public void xLoginWithoutUiThroughTheWebRedirect() throws Exception {
        startGameToLoginPage();
        Results results = new Results();
        SDKManager.twitterLogin(game, results);
        // twitterLogin opens the authorize page in a browser, which run records in browsed; the
        // test then plays back the redirect the page would send.
        assertTrue(run(() -> !browsed.isEmpty(), 5000));
        assertEquals("https://x-login.invalid/i/oauth2/authorize", browsed.get(0).getDataString());
        // The X page ends by redirecting to the app with the access token.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getPackageName() + "://hgsdk?access_token=x-token-1")));
        assertTrue(run(() -> results.last() != null, 10000));
        assertEquals(0, results.last().getIntExtra("state", -1));
        JSONObject account = ServerStandIn.getAccount(results.last().getStringExtra("uid"));
        assertEquals(ThirdChannel.TWITTER.getValueInt(), account.getInt("userType"));
        // The access token from the redirect's query reaches the server as cToken on the first
        // lgn.lg record.
        assertEquals("x-token-1", ServerStandIn.getRecords("v1/login/lgn.lg").get(0).params.getString("cToken"));
    }

    @Test
    public void lineLoginWithoutUiThroughTheWebRedirect() throws Exception {
        startGameToLoginPage();
        Results results = new Results();
        SDKManager.lineLogin(game, results);
        assertTrue(run(() -> !browsed.isEmpty(), 5000));
        assertEquals("https://line-login.invalid/oauth2/v2.1/authorize", browsed.get(0).getDataString());
        // The redirect uses the package name as scheme and hgsdk as host, which open resolves to
        // the activity the manifest declares for it.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getPackageName() + "://hgsdk?access_token=line-token-1")));
        assertTrue(run(() -> results.last() != null, 10000));
        assertEquals(0, results.last().getIntExtra("state", -1));
        assertEquals(ThirdChannel.LINE.getValueInt(),
                ServerStandIn.getAccount(results.last().getStringExtra("uid")).getInt("userType"));
    }

    @Test
    public void historyPageListsTheAccountsUsedAndLogsInThePickedOne() throws Exception {
        String guest = guestLogin();
        Results google = new Results();
        SDKManager.startLogin(game, ThirdChannel.GOOGLE.getValueInt(), google);
        assertTrue(run(() -> google.last() != null, 10000));

        Results picked = new Results();
        SDKManager.switchAccount(game, picked);
        assertTrue(run(() -> topDialog() instanceof LoginHistoryNewDialog, 10000));
        ListView list = AppDriver.findView(topDialog().getWindow().getDecorView(), ListView.class);
        // Each row is rendered through the adapter and searched for the guest uid; the last
        // matching index wins, and -1 after the loop means the guest is not listed.
        int guestRow = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = AppDriver.describe(list.getAdapter().getView(i, null, list));
            if (row.contains(guest)) {
                guestRow = i;
            }
        }
        assertTrue(guestRow >= 0);
        // Clicked by position with a null view; the uid of the picked account must come back to
        // the listener.
        list.performItemClick(null, guestRow, 0);
        assertTrue(run(() -> picked.last() != null, 10000));
        assertEquals(guest, picked.last().getStringExtra("uid"));
    }

    @Test
    public void suidLoginWithThePasswordSetForTheAccount() throws Exception {
        String uid = guestLogin();
        Results tooShort = new Results();
        // A two-character password is refused with state -2, while the eight-character one below
        // is stored on the account as sent.
        SDKManager.setAccountPassword(game, "12", tooShort);
        assertTrue(run(() -> tooShort.last() != null, 10000));
        assertEquals(-2, tooShort.last().getIntExtra("state", 0));

        Results set = new Results();
        SDKManager.setAccountPassword(game, "secret99", set);
        assertTrue(run(() -> set.last() != null, 10000));
        assertEquals(0, set.last().getIntExtra("state", -1));
        assertEquals("secret99", ServerStandIn.getAccount(uid).getString("password"));

        Results login = new Results();
        // Logging in by suid with the password just set must return the same uid.
        SDKManager.startLoginWithSuid(game, uid, "secret99", login);
        assertTrue(run(() -> login.last() != null, 10000));
        assertEquals(uid, login.last().getStringExtra("uid"));
    }

    @Test
    public void accountPasswordLoginRejectsAWrongPassword() throws Exception {
        String uid = guestLogin();
        Results set = new Results();
        SDKManager.setAccountPassword(game, "secret99", set);
        assertTrue(run(() -> set.last() != null, 10000));

        Results wrong = new Results();
        // A one-character difference gives state -2; the right password then logs in as the same
        // uid.
        SDKManager.startLoginWithAccount(game, uid, "secret98", wrong);
        assertTrue(run(() -> wrong.last() != null, 10000));
        assertEquals(-2, wrong.last().getIntExtra("state", 0));
        Results right = new Results();
        SDKManager.startLoginWithAccount(game, uid, "secret99", right);
        assertTrue(run(() -> right.last() != null, 10000));
        assertEquals(uid, right.last().getStringExtra("uid"));
    }

    @Test
    public void logoutMakesTheNextStartShowTheLoginPage() {
        guestLogin();
        // logout clears the login result in Global, so the next startLogin shows the login page
        // instead of logging the cached account in.
        SDKManager.logout(game);
        assertNull(Global.getInstance().getLoginResult());
        Results results = new Results();
        SDKManager.startLogin(game, results);
        assertTrue(run(() -> topDialog() instanceof LoginModelOneDialog, 10000));
    }

    @Test
    public void expiredTokenLogsOutAndTellsTheLogoutListener() throws Exception {
        guestLogin();
        Results logout = new Results();
        SDKManager.setLogoutListener(logout);
        // After the reset ServerStandIn no longer knows the saved token, so the next server call,
        // checkBindStatus, makes the SDK log out and call the logout listener.
        ServerStandIn.reset();
        SDKManager.checkBindStatus(game, new Results());
        assertTrue(run(() -> logout.last() != null, 10000));
        assertNull(Global.getInstance().getLoginResult());
    }

    @Test
    public void secondStartLogsTheCachedAccountIn() throws Exception {
        String uid = guestLogin();
        GameActivity first = game;
        // A second startGame builds a new GameActivity; the cached account logs in without the
        // page and with the uid from the first run.
        startGame();
        assertTrue(run(() -> loginResult() != null, 10000));
        assertTrue(first != game);
        assertEquals(uid, loginResult().getStringExtra("uid"));
    }

    @Test
    public void guestLoginFromLoginPageGivesTheGameTheUser() throws Exception {
        Dialog page = startGameToLoginPage();
        assertTrue(click(page.getWindow().getDecorView(), "Play as guest"));
        assertTrue(run(() -> loginResult() != null, 10000));
        Intent result = loginResult();
        assertEquals(0, result.getIntExtra("state", -1));
        String uid = result.getStringExtra("uid");
        assertNotNull(ServerStandIn.getAccount(uid));
        assertEquals(0, ServerStandIn.getAccount(uid).getInt("userType"));
        // A nonempty token and all SDK activities destroyed show the login finished and control
        // went back to the game.
        assertTrue(result.getStringExtra("token").length() > 0);
        assertTrue(sdkActivitiesClosed());
    }

    // ---------------------------------------------------------------------------------------

    /** Launches the game and runs until the SDK's login page shows; returns the page. */
    Dialog startGameToLoginPage() {
        startGame();
        assertTrue("login page", run(() -> topDialog() != null, 10000));
        // The player looks at the page for a moment (the SDK drops a login call within 500 ms).
        run(() -> false, 600);
        return topDialog();
    }

    /** From the game's start, guest login on the login page; returns the uid the game got. */
    String guestLogin() {
        Dialog page = startGameToLoginPage();
        // The message is the described view tree, so a failed click shows what the page held.
        assertTrue(AppDriver.describe(page.getWindow().getDecorView()), click(page.getWindow().getDecorView(), "Play as guest"));
        assertTrue(run(() -> loginResult() != null, 10000));
        return loginResult().getStringExtra("uid");
    }

    /** Hands an intent to the activity the manifest resolves it to, as the system does. */
    void open(Intent intent) {
        // Resolving through the package manager sends the intent to the activity the manifest
        // declares, and adding it to started makes run drive it like the SDK's own activities.
        ResolveInfo info = game.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        started.add(AppDriver.startActivity(intent));
    }

    void startGame() {
        // (as AppDriver.launchGame, keeping the controller so the game can come back to the front)
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
        // setup leaves the activity resumed, so run's bookkeeping starts from resumed.
        gameResumed = true;
    }

    /** From the game's start, a login without UI on the channel; returns what the listener got. */
    private Intent noUiLogin(ThirdChannel channel) {
        startGameToLoginPage();
        Results results = new Results();
        // startLogin with a channel value goes straight to that channel's sign-in; the login page
        // opened above stays where it is.
        SDKManager.startLogin(game, channel.getValueInt(), results);
        assertTrue(run(() -> results.last() != null, 10000));
        return results.last();
    }

    /**
     * Runs the main looper as the system would (AppDriver.runAsSystem), the game paused while
     * the SDK's activities cover it, until the condition holds.
     */
    boolean run(BooleanSupplier condition, long millis) {
        return AppDriver.runAsSystem(started, browsed, () -> {
            // The game is covered by the SDK's activities and comes back when they are gone.
            boolean covered = !sdkActivitiesClosed();
            // Pausing only while resumed and resuming only while paused keeps the controller's
            // lifecycle calls in a valid order; with no game started both branches are skipped.
            if (game != null && covered && gameResumed) {
                gameController.pause();
                gameResumed = false;
            } else if (game != null && !covered && !gameResumed) {
                gameController.resume();
                gameResumed = true;
            }
            return condition.getAsBoolean();
        }, millis);
    }

    /** The SDK dialog showing on the newest live SDK activity, or null. */
    Dialog topDialog() {
        // Only SDK activities in started are searched, never the game itself, so a dialog shown by
        // the game is not found here.
        return AppDriver.shownDialog(AppDriver.newestLiveActivity(started));
    }

    private boolean sdkActivitiesClosed() {
        // Returns true also when nothing was started, since the loop then finds no live activity.
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    Intent loginResult() {
        // Reads what the game's own login listener received, not a Results collector a test passed
        // in.
        return AppDriver.loginResult(game);
    }
}
