package com.zenretro.gplay.lastdayrulessurvival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalInit;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.manger.IDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.CurrentActivityUtil;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.FreqUtil.SimpleFreq;
import com.ralsatec.global.w0.InvokeProxyAsync;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the program under Robolectric as a player would: the server stand-in, GameActivity,
 * the activities it starts, the main looper and the dialog on top.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the server stand-in once per JVM and points the game's settings at it. */
    public static void startServer() {
        ServerStandIn.start();
        // GameActivity reads these properties when it starts, so they must be set before
        // launchGame.
        System.setProperty(GameActivity.SERVER, ServerStandIn.apiUrl());
        System.setProperty(GameActivity.CDN, ServerStandIn.cdnUrl());
        System.setProperty(GameActivity.DIRECT, ServerStandIn.directAddress());
        System.setProperty(GameActivity.ANALYTICS, ServerStandIn.uploadUrl("analytics"));
    }

    public static GameActivity launchGame() {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Runs the main looper, with time for the background requests, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // Called with a condition that never holds, this is a pause that keeps the main looper
        // running for the given time.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            // Checked after each idle and before the deadline, so a condition that already holds
            // returns true even with millis 0.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Real time, so SDK work on background threads can make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Creates and starts the activity that the program asked for last, or null. */
    public static Activity followStartedActivity() {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Implicit intents name no class to build, so they are not followed.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return startActivity(intent).get();
    }

    /** The activity class the intent's component names. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The cast is unchecked. A class that is not an Activity fails later, in
            // buildActivity, not here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates, starts and resumes the activity the intent names, as the system does. */
    public static ActivityController<? extends Activity> startActivity(Intent intent) {
        return Robolectric.buildActivity(activityClass(intent), intent).setup();
    }

    /**
     * Runs the main looper (and its clock) as the system would, until the condition holds: starts
     * the activities of the app that the program asks for (the running game is only brought to the
     * front) into started, keeps the intents for other apps and the browser in outside, and
     * destroys the started activities it finishes.
     */
    public static boolean runAsSystem(List<ActivityController<? extends Activity>> started, List<Intent> outside,
                                      BooleanSupplier condition, long millis) {
        Application app = RuntimeEnvironment.getApplication();
        return waitFor(() -> {
            // Advances the looper clock by 50 ms each round so delayed posts come due. One started
            // intent is handled per round.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            // No component, or another package: kept in outside and never built.
            if (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName()))) {
                outside.add(next);
            } else if (next != null && !next.getComponent().getClassName().equals(GameActivity.class.getName())) {
                started.add(startActivity(next));
            }
            for (ActivityController<? extends Activity> c : started) {
                // isDestroyed keeps a controller from being destroyed twice on later rounds.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            return condition.getAsBoolean();
        }, millis);
    }

    /** The newest of the started activities that is neither finishing nor destroyed, or null. */
    public static Activity newestLiveActivity(List<ActivityController<? extends Activity>> started) {
        // Searched from the end, since the newest controller is added last.
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The SDK dialog on top of the activity while it is showing, or null. */
    public static Dialog shownDialog(Activity activity) {
        IDialog dialog = activity == null ? null : DialogStack.getCurDialog(activity);
        return dialog instanceof Dialog && ((Dialog) dialog).isShowing() ? (Dialog) dialog : null;
    }

    /** Clicks the clickable view holding the text (or its clickable parent). */
    public static boolean click(View root, String text) {
        // Matching is by substring: the first visible TextView in depth-first order that contains
        // the text wins.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && ((TextView) root).getText().toString().contains(text)) {
            // The climb stops at the first clickable ancestor, or when the parent is not a View,
            // for example at the root.
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    // performClick returns true only when a click listener ran.
                    return v.performClick();
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view of the class in the tree, or null. */
    public static <T extends View> T findView(View root, Class<T> cls) {
        // Pre-order, depth first: a parent of the class wins over its children.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts of a view tree, one line each, buttons marked. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out, false);
        return out.toString();
    }

    /** A text is a button when it or the row holding it takes clicks. */
    private static void describe(View view, StringBuilder out, boolean inButton) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Clickability passes down, so a label inside a clickable row is marked as a button.
        boolean button = inButton || view.isClickable();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(button ? "[button] " : "").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, button);
            }
        }
    }

    /** Draws the view into a PNG file (needs Robolectric's native graphics). */
    public static File screenshot(View view, File file) throws Exception {
        // createBitmap rejects zero width or height, which a view that is not laid out has, hence
        // at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; Android ignores the quality value for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The manifest meta-data of the app (the settings the SDKs read), made empty when there is none. */
    public static Bundle manifestMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // The live package info of the package manager, so changes to this Bundle are seen by
        // later reads of the meta-data.
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    /**
     * Each test a fresh install in a new Application: the server stand-in is emptied and the main
     * SDK's process state (static caches of the previous Application) starts over.
     */
    public static void freshInstall() {
        // The server must be started before it can be reset.
        startServer();
        ServerStandIn.reset();
        GlobalInit.hasInited.clear();
        Global.getInstance().setLoginResult(null);
        ConstantUtils.hasInvokeSdkLogout = false;
        // A throttle marked by the previous test's last call would drop this test's first one:
        // cleared as the SDK clears them after a result.
        for (SimpleFreq freq : new SimpleFreq[]{SimpleFreq.Init, SimpleFreq.Login, SimpleFreq.Switch, SimpleFreq.HistoryLogin,
                SimpleFreq.EmailLogin, SimpleFreq.TOKEN_EXPIRED, SimpleFreq.DeleteAccount, SimpleFreq.AccountCenter, SimpleFreq.GoBind}) {
            FreqUtil.reset0(freq);
        }
        // Caches of the previous test's Application (preferences, activity tracking).
        try {
            // With the field nulled, ConfigUtil opens its preferences again from the new
            // Application.
            java.lang.reflect.Field prefs = ConfigUtil.class.getDeclaredField("sharedPreferences");
            prefs.setAccessible(true);
            prefs.set(null, null);
            // False, so CurrentActivityUtil registers its activity tracking on the new
            // Application.
            java.lang.reflect.Field registered = CurrentActivityUtil.class.getDeclaredField("sRegistered");
            registered.setAccessible(true);
            registered.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The login result the game's login listener got (GameActivity.loginResult), or null. */
    public static Intent loginResult(GameActivity game) {
        try {
            // Read by reflection, since the field is private to GameActivity.
            java.lang.reflect.Field f = GameActivity.class.getDeclaredField("loginResult");
            f.setAccessible(true);
            return (Intent) f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as a guest through SDKManager.quickLogin, as the game may. */
    public static void quickGuestLogin(GameActivity game) {
        // the game's own login page is not needed: drop it
        while (shadowOf(game.getApplication()).getNextStartedActivity() != null) {
        }
        waitFor(() -> false, 600); // the SDK drops a second login call within 500 ms
        List<Intent> login = new ArrayList<>();
        SDKManager.quickLogin(game, login::add);
        // Login can take several server round trips, hence the 10 s bound.
        assertTrue("guest login", waitFor(() -> !login.isEmpty(), 10000));
        // Expects state 0. The default -9 applies only when the extra is missing, so a missing
        // state fails as well.
        assertEquals(0, login.get(0).getIntExtra("state", -9));
        waitFor(() -> false, 300);
        // Drops the activities the login started in the 300 ms above.
        while (shadowOf(game.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Starts the server stand-in for a pay test with its pay settings back to the defaults (no pay
     * channels, pay model 0, web pay list on) and consumes the purchases other tests left in the
     * store. Not ServerStandIn.reset(): the SDK keeps this device's guest account across tests.
     */
    public static void startServerForPay() {
        startServer();
        // Consumed before the pay settings change, while the store still lists other tests'
        // purchases.
        consumeLeftPurchases(RuntimeEnvironment.getApplication());
        ServerStandIn.setPayChannels(new ArrayList<>());
        ServerStandIn.setPayModel("0");
        ServerStandIn.setWebPayList(true);
    }

    /** Guest login (quickGuestLogin), then the server stand-in's records and the pay throttle cleared for a pay. */
    public static void guestLoginBeforePay(GameActivity game) {
        quickGuestLogin(game);
        // Cleared after the login, so the records hold only the pay's requests.
        ServerStandIn.clearRecords();
        // a pay another test left open would throttle startPay for 3.5 s; the SDK resets it so when a pay ends
        FreqUtil.reset0(SimpleFreq.Pay);
    }

    /** The server stand-in's order numbers that are not among those before. */
    public static List<String> newOrders(List<String> before) {
        List<String> orders = ServerStandIn.getOrderNumbers();
        // removeAll drops every occurrence of the earlier numbers.
        orders.removeAll(before);
        return orders;
    }

    /** Consumes the purchases a test (of any class) left in the store, so no other test finds them. */
    public static void consumeLeftPurchases(Context context) {
        // A separate client from the SDK's. Consume results are ignored, and the 50 ms pause lets
        // the callbacks run.
        BillingClient client = BillingClient.newBuilder(context).enableAutoServiceReconnection().build();
        for (Purchase p : ownedPurchases(context)) {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r, t) -> {
            });
        }
        waitFor(() -> false, 50);
    }

    /** The in-app purchases the store lists as owned (paid and not consumed). */
    public static List<Purchase> ownedPurchases(Context context) {
        List<Purchase> owned = new ArrayList<>();
        // A one-element array, so the callback can set the flag from the lambda.
        boolean[] done = new boolean[1];
        BillingClient.newBuilder(context).enableAutoServiceReconnection().build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (r, list) -> {
                    owned.addAll(list);
                    done[0] = true;
                });
        // On timeout the list comes back as collected so far, possibly empty, with no failure.
        waitFor(() -> done[0], 5000);
        return owned;
    }

    /** Calls a JavaScript bridge of the page (the bridge's task(id, json)) as the page's script does. */
    public static void callPageBridge(WebView web, String bridge, String id, String json) {
        // The page's bridges are registered under this prefix followed by the bridge name. A
        // missing one fails with the bridge's name as the message.
        InvokeProxyAsync proxy = (InvokeProxyAsync) shadowOf(web).getJavascriptInterface("__j000_invoke_func_" + bridge);
        assertNotNull(bridge, proxy);
        // Runs on the calling thread, as if the page's script had called it.
        proxy.task(id, json);
    }

    /** Follows the activities the program starts; the one followed last is the SDK's page. */
    public static final class FollowedActivity {
        private Activity activity;

        /** Follows the activity the program started last; true once there is one. */
        public boolean follow() {
            // A null result keeps the activity followed before, so once true, follow stays true.
            Activity next = followStartedActivity();
            if (next != null) {
                activity = next;
            }
            return activity != null;
        }

        /** The activity followed last, or null. */
        public Activity get() {
            return activity;
        }

        /** Follows the started activities until a dialog of the class shows; returns it. */
        public Dialog waitForDialog(Class<?> cls) {
            // Following on every round finds a dialog shown on an activity started meanwhile.
            BooleanSupplier shown = () -> follow() && cls.isInstance(shownDialog(activity));
            assertTrue(cls.getSimpleName() + " not shown", waitFor(shown, 10000));
            return shownDialog(activity);
        }
    }

    /** Keeps what an SDKManager job's OnResultListener is told. */
    public static final class Results implements OnResultListener {
        /**
         * CopyOnWriteArrayList lets the test iterate over got while results are added, without
         * ConcurrentModificationException.
         */
        public final List<Intent> got = new CopyOnWriteArrayList<>();

        @Override
        public void onResult(Intent data) {
            got.add(data);
        }

        /** The Intent told last, or null. */
        public Intent last() {
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }

    /** Keeps what an SDKManager job's IStatusListener is told last: "ok" or "failed " and the message. */
    public static final class StatusResults implements IStatusListener {
        /**
         * Volatile, so a value written by a callback on another thread is seen by the polling test
         * thread.
         */
        public volatile String last;

        @Override
        public void onSuccess() {
            last = "ok";
        }

        @Override
        public void onFailed(String msg) {
            last = "failed " + msg;
        }
    }
}
