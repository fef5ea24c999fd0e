/*
 * Keeps a weak reference to the activity most recently created or resumed in the app, through one
 * process-wide instance that register adds to the Application's lifecycle callbacks. Until
 * register has run, getCurrentActivity returns null. After that it returns the tracked activity
 * unless that activity is finishing, destroyed or garbage collected. When the tracked activity is
 * destroyed, the reference is cleared.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the resumed (or last created) activity of the app.
 */
public class CurrentActivityUtil implements Application.ActivityLifecycleCallbacks {

    private static final CurrentActivityUtil INSTANCE = new CurrentActivityUtil();
    /**
     * Guards against registering twice, which would deliver each lifecycle callback twice to the
     * same instance.
     */
    private static boolean sRegistered;
    /**
     * Weak, so the tracker never keeps a closed activity in memory.
     */
    private WeakReference<Activity> current;

    public static CurrentActivityUtil getInstance() {
        return INSTANCE;
    }

    public static synchronized void register(Application application) {
        if (application == null || sRegistered) {
            return;
        }
        application.registerActivityLifecycleCallbacks(INSTANCE);
        sRegistered = true;
    }

    public Activity getCurrentActivity() {
        Activity activity = current == null ? null : current.get();
        // A finishing activity is still referenced until onActivityDestroyed, so it is filtered
        // out here.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return null;
        }
        return activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only for the tracked activity, so destroying an older activity
        // after a newer one has resumed keeps the newer one.
        if (current != null && current.get() == activity) {
            current = null;
        }
    }
}
