package com.syvinor.analytics.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syvinor.analytics.android.sdk.listener.SAEventListener;
import com.syvinor.analytics.android.sdk.util.DataUtils;
import com.syvinor.analytics.android.sdk.util.SessionUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry of the analytics SDK. Tracked events get the game and public properties registered by
 * each source (global / cn / usdk, see UltraHelper), the session ids and the device fields, are
 * handed to the event listeners, and are kept in memory until a background upload POSTs them as
 * a JSON array to the server URL of the start options. The user is the "user_id" of the game
 * properties: when it turns non-empty the user is logged in, when it turns empty logged out.
 */
public class DataAPI {
    private static final String TAG = "DataAPI";
    /**
     * Sent as $lib_version in the preset properties of every event.
     */
    static final String LIB_VERSION = "6.1.0";
    private static final String KEY_ANONYMOUS_ID = "anonymous_id";
    /** Pending events beyond this are dropped oldest first, so a long offline time cannot exhaust memory. */
    private static final int MAX_PENDING = 10000;

    /**
     * Volatile so that sharedInstance, which reads without the lock, sees the instance once start
     * has published it.
     */
    private static volatile DataAPI sInstance;

    private final Context mContext;
    private final SAConfigOptions mOptions;
    /**
     * Serialized event JSON, oldest first. It is guarded by its own monitor because track runs on
     * caller threads and upload runs on the uploader thread.
     */
    private final List<String> mPending = new ArrayList<>();
    private final List<SAEventListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * A single daemon thread, so uploads never overlap and the uploader does not keep the process
     * alive.
     */
    private final ScheduledExecutorService mUploader = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SA.DataAPI.upload");
        thread.setDaemon(true);
        return thread;
    });
    private final String mAnonymousId;
    private volatile boolean mReportNetStatus;
    /**
     * Last user_id seen, where "" means logged out. Guarded by this.
     */
    private String mLoginId = "";

    private DataAPI(Context context, SAConfigOptions options) {
        // The application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        mOptions = options;
        SharedPreferences sp = DataUtils.getSharedPreferences(mContext);
        // Generated once and then stored, so distinct_id stays the same across starts until the
        // app's data is cleared.
        String anonymousId = sp.getString(KEY_ANONYMOUS_ID, null);
        if (TextUtils.isEmpty(anonymousId)) {
            anonymousId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_ANONYMOUS_ID, anonymousId).apply();
        }
        mAnonymousId = anonymousId;
        // A new app session per start.
        SessionUtils.saveAppSession(mContext, UUID.randomUUID().toString());
        // The first upload runs one interval after start, and each later one runs one interval
        // after the previous one ends. Only the first start's options set the interval.
        mUploader.scheduleWithFixedDelay(this::upload, options.mFlushInterval, options.mFlushInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts the SDK for one source ("global", "cn" or "usdk") with its server URL(s). The first
     * call creates the instance; later calls add the server of another source. Only "global"
     * counts as protocol agreed at once; the other sources keep events un-uploaded until
     * UltraHelper.onAgreeProtocol.
     */
    public static DataAPI initialDataApi(Context context, String serverUrl, String from) {
        return start(context, new SAConfigOptions(serverUrl), from);
    }

    /**
     * Starts the "global" source. uploadingIntervalMillis: upload interval(s) in ms as text; the
     * shortest valid one is used. dataPort > 0 replaces the port of the server URLs.
     * isReportNetDomainStatus: each failed upload is tracked as a "net_status" event.
     */
    public static DataAPI startGlobalDataApi(Context context, String serverUrl, Map<String, String> uploadingIntervalMillis,
                                             int dataPort, boolean isReportNetDomainStatus) {
        SAConfigOptions options = new SAConfigOptions(withPort(serverUrl, dataPort));
        // Starts at Long.MAX_VALUE so the min keeps the smallest parsed value. For values "30000",
        // "x" and "5000" it gives 5000. If nothing parses, it stays above the int range.
        long interval = Long.MAX_VALUE;
        if (uploadingIntervalMillis != null) {
            for (String value : uploadingIntervalMillis.values()) {
                try {
                    interval = Math.min(interval, Long.parseLong(value.trim()));
                } catch (Exception ignored) {
                    // not a number
                }
            }
        }
        // Zero, negative or over-int values keep the default 15 s. This only takes effect when
        // this call creates the instance.
        if (interval > 0 && interval <= Integer.MAX_VALUE) {
            options.setFlushInterval((int) interval);
        }
        DataAPI api = start(context, options, UltraHelper.FROM_GLOBAL);
        // Set on the shared instance, whichever source created it.
        api.mReportNetStatus = isReportNetDomainStatus;
        return api;
    }

    /**
     * Synchronized so two concurrent first calls cannot build two instances.
     */
    private static synchronized DataAPI start(Context context, SAConfigOptions options, String from) {
        if (sInstance == null) {
            sInstance = new DataAPI(context, options);
        }
        // Every call registers its source's URL, including calls after the first.
        UltraHelper.getInstance().setServerUrl(context, from, options.mServerUrl);
        // Works on the shared instance's options, so one source's setting applies to the one
        // upload queue.
        UltraHelper.getInstance().disableDataCollect(sInstance.mOptions, from);
        SALog.d(TAG, "started " + from + " -> " + options.mServerUrl);
        return sInstance;
    }

    /**
     * Each comma-separated entry is trimmed and keeps its path and query. Its authority becomes
     * host:port, so an old port or user info is dropped. For example, host h with port 8443
     * becomes h:8443.
     */
    private static String withPort(String serverUrl, int port) {
        if (port <= 0 || TextUtils.isEmpty(serverUrl)) return serverUrl;
        StringBuilder sb = new StringBuilder();
        for (String url : serverUrl.split(",")) {
            Uri uri = Uri.parse(url.trim());
            if (sb.length() > 0) sb.append(',');
            sb.append(uri.buildUpon().encodedAuthority(uri.getHost() + ":" + port).build().toString());
        }
        return sb.toString();
    }

    /**
     * The started instance, or null before initialDataApi / startGlobalDataApi.
     */
    public static DataAPI sharedInstance(Context context) {
        return sInstance;
    }

    public static DataAPI sharedInstance() {
        return sInstance;
    }

    /**
     * Counts one more channel session (a login or account switch); reset starts the count again.
     */
    public static synchronized void mCSessionPlus(Context context, boolean reset) {
        // If the stored text is unreadable or reset is true, the count is 0 and "1" is saved.
        // Otherwise "4" becomes "5".
        long count = 0;
        if (!reset) {
            try {
                count = Long.parseLong(DataUtils.getSharedPreferences(context).getString(SessionUtils.T_C_SESSION_ID, "0"));
            } catch (Exception ignored) {
                // not a number: start again
            }
        }
        SessionUtils.saveChannelSession(context, String.valueOf(count + 1));
    }

    public void registerGameProperties(String from, DataGameProperties dataGameProperties) {
        UltraHelper.getInstance().registerGameProperties(from, dataGameProperties);
    }

    public void registerDynamicSuperProperties(String from, DataDynamicSuperProperties dynamicSuperProperties) {
        UltraHelper.getInstance().registerPublicProperties(from, dynamicSuperProperties);
    }

    public void addEventListener(SAEventListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Uploads the events kept while data collection was disabled.
     */
    public void enableDataCollect() {
        mOptions.mDisableDataCollect = false;
        flush();
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        // Null or empty names are dropped without an event.
        if (TextUtils.isEmpty(eventName)) return;
        try {
            // The caller's object is not changed.
            JSONObject props = properties == null ? new JSONObject() : new JSONObject(properties.toString());
            // The caller's properties go to duration and name correction first. Game, public and
            // preset properties are merged after that.
            UltraHelper helper = UltraHelper.getInstance();
            helper.trackDuration(eventName, props, props);
            eventName = helper.correctEventName(eventName, props);
            helper.mergeGameProperties(props);
            helper.mergePublicProperties(props);
            addPresetProperties(props);
            // user_id from the merged properties decides the login state. A missing user_id counts
            // as "", which is logged out.
            String loginId = updateLoginId(props.optString("user_id", ""));

            JSONObject event = new JSONObject();
            event.put("type", "track");
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            // The login id when logged in, otherwise the anonymous id. anonymous_id is always
            // sent.
            event.put("distinct_id", TextUtils.isEmpty(loginId) ? mAnonymousId : loginId);
            event.put("anonymous_id", mAnonymousId);
            if (!TextUtils.isEmpty(loginId)) {
                event.put("login_id", loginId);
            }
            event.put("properties", props);
            // Queued before the listeners run, so a failing listener cannot lose the event.
            enqueue(event.toString());
            for (SAEventListener listener : mListeners) {
                try {
                    // Each listener gets its own copy, and one listener's exception does not stop
                    // the others.
                    listener.trackEvent(new JSONObject(event.toString()));
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    public void trackViewAppClick(View view) {
        trackViewAppClick(view, null);
    }

    public void trackViewAppClick(View view, JSONObject properties) {
        if (view == null) return;
        try {
            JSONObject props = properties == null ? new JSONObject() : new JSONObject(properties.toString());
            props.put("$element_type", view.getClass().getSimpleName());
            // Views with NO_ID, or ids without a resource name, carry no $element_id.
            if (view.getId() != View.NO_ID) {
                try {
                    props.put("$element_id", view.getResources().getResourceEntryName(view.getId()));
                } catch (Exception ignored) {
                    // id without a resource name
                }
            }
            if (view instanceof TextView && ((TextView) view).getText() != null) {
                props.put("$element_content", ((TextView) view).getText().toString());
            }
            // The class of the view's context.
            props.put("$screen_name", view.getContext().getClass().getName());
            track("$AppClick", props);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    /**
     * The window (activity or dialog context) currently shown.
     */
    public void trackWindow(Context context) {
        if (context == null) return;
        try {
            JSONObject props = new JSONObject();
            props.put("$screen_name", context.getClass().getName());
            if (context instanceof Activity && ((Activity) context).getTitle() != null) {
                props.put("$title", ((Activity) context).getTitle().toString());
            }
            track("$AppViewScreen", props);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    public void trackException(String tag, Throwable throwable) {
        try {
            JSONObject props = new JSONObject();
            props.put("tag", tag == null ? "" : tag);
            // String.valueOf turns a null message into the text "null".
            props.put("message", throwable == null ? "" : String.valueOf(throwable.getMessage()));
            props.put("stack", throwable == null ? "" : Log.getStackTraceString(throwable));
            track("$AppException", props);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    /**
     * Uploads the pending events now, in the background.
     */
    public void flush() {
        // Queued behind any running upload on the uploader thread, so the caller never blocks.
        mUploader.execute(this::upload);
    }

    private void addPresetProperties(JSONObject props) throws Exception {
        JSONObject preset = new JSONObject();
        preset.put("$lib", "Android");
        preset.put("$lib_version", LIB_VERSION);
        preset.put("$os", "Android");
        preset.put("$os_version", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        preset.put("$manufacturer", Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim());
        preset.put("$model", Build.MODEL == null ? "" : Build.MODEL.trim());
        try {
            // A null versionName gives "". A failed lookup leaves $app_version out.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            preset.put("$app_version", info.versionName == null ? "" : info.versionName);
        } catch (Exception ignored) {
            // unknown package
        }
        SharedPreferences sp = DataUtils.getSharedPreferences(mContext);
        // Read from storage on every event, so a session change is seen by the next event. Ids
        // never saved give "" or "0".
        preset.put(SessionUtils.T_SESSION_ID, sp.getString(SessionUtils.T_SESSION_ID, ""));
        preset.put(SessionUtils.T_C_SESSION_ID, sp.getString(SessionUtils.T_C_SESSION_ID, "0"));
        preset.put(SessionUtils.T_U_SESSION_ID, sp.getString(SessionUtils.T_U_SESSION_ID, "0"));
        UltraHelper.mergeJson(preset, props);
    }

    /**
     * Follows the user id of the game properties and tells the listeners when it logs in or out.
     */
    private String updateLoginId(String userId) {
        String previous;
        // Swapped under the lock so each change is seen once. The callbacks run outside the lock.
        synchronized (this) {
            previous = mLoginId;
            mLoginId = userId;
        }
        // Switching from one user to another calls logout and then login on each listener.
        if (!previous.equals(userId)) {
            for (SAEventListener listener : mListeners) {
                try {
                    if (!TextUtils.isEmpty(previous)) listener.logout();
                    if (!TextUtils.isEmpty(userId)) listener.login();
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        }
        return userId;
    }

    private void enqueue(String event) {
        boolean full;
        synchronized (mPending) {
            mPending.add(event);
            // Above MAX_PENDING the oldest event is dropped.
            if (mPending.size() > MAX_PENDING) {
                mPending.remove(0);
            }
            // Only on reaching the bulk size: while uploads fail the queue stays above it and waits
            // for the timer instead of retrying at once.
            full = mPending.size() == mOptions.mFlushBulkSize;
        }
        if (full) {
            flush();
        }
    }

    /**
     * Runs on the uploader thread only. Events leave the queue only once the server answered 2xx;
     * on failure the next server URL is tried on the next upload.
     */
    private void upload() {
        // While disabled, events stay queued.
        if (mOptions.mDisableDataCollect) return;
        List<String> batch;
        synchronized (mPending) {
            if (mPending.isEmpty()) return;
            // Copies up to mFlushBulkSize events from the head and releases the lock, so tracking
            // goes on during the HTTP call.
            batch = new ArrayList<>(mPending.subList(0, Math.min(mPending.size(), mOptions.mFlushBulkSize)));
        }
        UltraHelper helper = UltraHelper.getInstance();
        // UltraHelper's current URL comes first and the options URL is the fallback. With neither,
        // the batch waits.
        String url = helper.getServerUrl();
        if (TextUtils.isEmpty(url)) {
            url = mOptions.mServerUrl;
        }
        if (TextUtils.isEmpty(url)) return;
        long begin = System.currentTimeMillis();
        int status = -1;
        String error = "";
        HttpURLConnection connection = null;
        try {
            JSONArray array = new JSONArray();
            for (String event : batch) {
                // Time correction is applied at send time, so queued events keep their local time.
                array.put(new JSONObject(helper.correctTimeAccordingServer(event)));
            }
            byte[] body = array.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : helper.getRequestExtraHeader().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Sends a Content-Length, so the body must be exactly body.length bytes.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            status = connection.getResponseCode();
            // Answers below 400 are read from the input stream, others from the error stream,
            // which read accepts as null.
            String reply = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // The server's Date header, in ms, updates the clock offset on error answers too.
            if (connection.getDate() > 0) {
                helper.computeTimeOffset(String.valueOf(connection.getDate()));
            }
            if (status >= 200 && status < 300) {
                boolean more;
                synchronized (mPending) {
                    // Only this thread removes from the head, so the batch is still there.
                    mPending.subList(0, Math.min(batch.size(), mPending.size())).clear();
                    more = !mPending.isEmpty();
                }
                SALog.d(TAG, "uploaded " + batch.size() + " events to " + url);
                // Remaining events go at once instead of waiting for the timer.
                if (more) {
                    flush();
                }
                return;
            }
            error = reply;
        } catch (Exception e) {
            error = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // On failure the batch stays queued for the next upload.
        SALog.d(TAG, "upload failed " + status + " " + error);
        helper.retryOtherAddress();
        // The net_status event joins the same queue and is sent with a later batch.
        if (mReportNetStatus) {
            try {
                JSONObject props = new JSONObject();
                props.put("domain", url);
                props.put("delay", String.valueOf(System.currentTimeMillis() - begin));
                props.put("status", String.valueOf(status));
                props.put("msg", error == null ? "" : error);
                track("net_status", props);
            } catch (Exception e) {
                SALog.printStackTrace(e);
            }
        }
    }

    /**
     * Closes the stream. Null gives "". The bytes are decoded as UTF-8 whatever the response
     * declares.
     */
    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
