package com.zenretro.gplay.lastdayrulessurvival;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.manger.IDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        System.setProperty(GameActivity.SERVER, ServerStandIn.apiUrl());
        System.setProperty(GameActivity.CDN, ServerStandIn.cdnUrl());
        System.setProperty(GameActivity.DIRECT, ServerStandIn.directAddress());
        System.setProperty(GameActivity.ANALYTICS, ServerStandIn.uploadUrl("analytics"));
    }

    public static GameActivity launchGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Runs the main looper, with time for the background requests, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Creates and starts the activity that the program asked for last, or null. */
    @SuppressWarnings("unchecked")
    public static Activity followStartedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK dialog on top of the activity while it is showing, or null. */
    public static Dialog shownDialog(Activity activity) {
        IDialog dialog = activity == null ? null : DialogStack.getCurDialog(activity);
        return dialog instanceof Dialog && ((Dialog) dialog).isShowing() ? (Dialog) dialog : null;
    }

    /** The visible texts of a view tree, one line each, buttons marked. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.isClickable() ? "[button] " : "").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the view into a PNG file (needs Robolectric's native graphics). */
    public static File screenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
