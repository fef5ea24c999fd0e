/*
 * Runs the nested Start test through JUnitCore from a plain main, so Robolectric builds its
 * Android sandbox around it. Failures print their stack traces, and the exit status reports the
 * result. Start relies on AppDriver calls made in a set order: first the server, then the game
 * activity, then polling until a dialog appears.
 */
package com.zenretro.gplay.lastdayrulessurvival;

import android.app.Activity;
import android.app.Dialog;

import com.ralsatec.global.standin.ServerStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Hosts the program under Robolectric, the Android host here (README's start command): starts the
 * SDK's server stand-in, launches GameActivity, runs the main looper until the SDK's first screen
 * is up, prints what it shows and writes a screenshot of it to target/start-screen.png.
 */
public class GameHost {

    public static void main(String[] args) {
        // Set before JUnit runs, so the property is in place when Robolectric reads its
        // configuration for the sandbox.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        ServerStandIn.stop();
        // Exit status is 0 only when every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            AppDriver.startServer();
            GameActivity game = AppDriver.launchGame();
            // A one-element array lets the polling lambda keep the latest started activity, since
            // a lambda may not reassign a local variable.
            Activity[] sdk = new Activity[1];
            // Each poll takes a newly started activity if there is one and keeps the last one
            // seen, so a later null does not lose it; polling ends once that activity shows a
            // dialog, or after 30000 gives false.
            boolean up = AppDriver.waitFor(() -> {
                Activity next = AppDriver.followStartedActivity();
                if (next != null) {
                    sdk[0] = next;
                }
                return AppDriver.shownDialog(sdk[0]) != null;
            }, 30000);
            if (!up) {
                throw new AssertionError("the SDK's first screen did not come up");
            }
            Dialog dialog = AppDriver.shownDialog(sdk[0]);
            System.out.println("Game activity: " + game.getClass().getName());
            System.out.println("Activity on top: " + sdk[0].getClass().getName());
            System.out.println("Dialog on top: " + dialog.getClass().getName());
            System.out.println("Visible texts and buttons:");
            System.out.print(AppDriver.describe(dialog.getWindow().getDecorView()));
            File png = AppDriver.screenshot(dialog.getWindow().getDecorView(), new File("target/start-screen.png").getAbsoluteFile());
            System.out.println("Screenshot: " + png);
        }
    }
}
