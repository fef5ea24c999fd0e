package com.ralsatec.global.bean;

import android.os.Handler;
import android.os.Looper;

/**
 * Watches one share for a result that never comes: the share app may return to the game without
 * calling back. When the game is paused after the share was launched and then resumed, and no
 * callback arrives within {@link #TIMEOUT_MS}, the INotify given to start() is sent once and the
 * late original callback, if any, is to be dropped (interceptOriginCallback).
 */
public class ShareStatusBean {

    /**
     * Counted from the resume, not from the pause.
     */
    static final long TIMEOUT_MS = 2000;

    /** Set by the caller once the share dialog or API call has been started. */
    public boolean callShareMethod;

    private boolean paused;

    private boolean notified;

    private INotify notify;

    private Handler handler;

    /**
     * notify is cleared before sending, so the timeout reports at most once. notified turns true
     * only when something was actually sent.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            INotify n = notify;
            notify = null;
            if (n != null) {
                notified = true;
                n.send();
            }
        }
    };

    /**
     * Bound to the main looper, so the timeout runs on the main thread whichever thread calls
     * these methods.
     */
    private Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Starts watching a new share; any earlier one is forgotten.
     */
    public void start(INotify notify) {
        // Removes a pending timeout of the previous share, so it cannot report the new one.
        handler().removeCallbacks(timeout);
        this.notify = notify;
        callShareMethod = false;
        paused = false;
        notified = false;
    }

    public void onPause() {
        // A pause before callShareMethod is set, or after the callback arrived, does not count.
        if (callShareMethod && notify != null) {
            paused = true;
        }
    }

    public void onResume() {
        if (paused && notify != null) {
            paused = false;
            // Each resume after a counted pause posts one timeout. signalCallback within 2000 ms
            // cancels it.
            handler().postDelayed(timeout, TIMEOUT_MS);
        }
    }

    /**
     * The share's own callback arrived: stop watching.
     */
    public void signalCallback() {
        // notified is not reset here, so interceptOriginCallback keeps answering true after a
        // timeout until the next start().
        handler().removeCallbacks(timeout);
        notify = null;
        callShareMethod = false;
        paused = false;
    }

    /**
     * True when the timeout has already reported this share, so the original callback must not
     * report it again.
     */
    public boolean interceptOriginCallback() {
        return notified;
    }

    public interface INotify {
        void send();
    }
}
