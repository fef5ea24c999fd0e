/*
 * Keeps one process-wide holder for the Application, a Context, the current Activity and an
 * MkConfig of the com.syvinor package. Other code stores and reads these through plain setters and
 * getters. Only creating the instance is synchronized. The fields themselves have no locking or
 * volatile, so cross-thread visibility depends on how callers hand them over. Each field is null
 * until its setter runs; EventJson reads the config from here.
 */
package com.misaza.market.flatten.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.syvinor.market.MkConfig;

public class AppState {
    /**
     * Volatile so the unlocked first check in getInstance cannot see a reference to an object that
     * is not fully built.
     */
    private static volatile AppState instance;
    private Application application;
    private MkConfig config;
    private Context context;
    /**
     * Holds whichever activity was set last. Nothing here clears it, so it stays referenced until
     * replaced or set to null.
     */
    private Activity activity;

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * stops two threads that both passed the first test from each creating an instance.
     */
    public static AppState getInstance() {
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(MkConfig config) {
        this.config = config;
    }

    public MkConfig getConfig() {
        return config;
    }

    public void setApplication(Application app) {
        this.application = app;
    }

    public Application getApplication() {
        return application;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
