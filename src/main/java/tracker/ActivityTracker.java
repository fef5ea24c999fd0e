/*
 * Registers one lifecycle listener on the application. Each time an activity resumes, the listener
 * hands it to HeroBDC, so the data SDK's current activity follows the foreground one. The other
 * callbacks do nothing.
 */
package tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mirevia.data.HeroBDC;

/**
 * Follows the app's activities so the BDC data SDK always works with the one in front.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityTracker instance;
    /**
     * This flag is read and set only inside the synchronized init, and it is set after registering
     * so that later calls skip registration.
     */
    private boolean registered = false;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Registers once, however often init is called.
     */
    public synchronized void init(Activity activity) {
        if (registered) {
            return;
        }
        // Without the flag, each call would add this listener again, and every resume would reach
        // HeroBDC once per registration.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        HeroBDC.getInstance().setActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
    }
}
