/*
 * Holds shared state for an analytics SDK that can be set up by three sources, "global", "cn" and
 * "usdk". setServerUrl stores a source's server URLs and marks it initialised. The merge methods
 * and getServerUrl then choose sources by those flags. Duration tracking pairs end events with
 * start events through a static table and keeps start times keyed by event name plus URL. A server
 * clock offset, once measured, is added to event JSON before sending, and one instance is shared
 * through getInstance.
 */
package com.syvinor.analytics.android.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvinor.analytics.android.sdk.util.AppInfoUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UltraHelper {
    public final static String FROM_GLOBAL = "global";
    public final static String FROM_CN = "cn";
    public final static String FROM_USDK = "usdk";

    /**
     * Maps each end event name to its start event name; trackDuration uses it to find which stored
     * start time an end event measures against.
     */
    private static final Map<String, String> DurationConfigMap = new HashMap<>();

    static {
        DurationConfigMap.put("u_l_call", "u_l_strike");
        DurationConfigMap.put("c_l_view_end", "c_l_view_start");
        DurationConfigMap.put("c_l_backchamsg_to_u", "c_l_callcheck");
        DurationConfigMap.put("u_l_backlogmsg_to_cp", "u_l_getchamsg");
        DurationConfigMap.put("g_l_view_end", "g_l_view_start");
        DurationConfigMap.put("g_l_backchamsg_to_u", "g_l_callcheck");
        DurationConfigMap.put("u_p_getorder", "u_p_strike");
        DurationConfigMap.put("c_p_getumsg", "c_p_call");
        DurationConfigMap.put("c_p_view_end", "c_p_view_start");
        DurationConfigMap.put("c_p_backpaymsg_tou", "c_p_orderto_cs");
        DurationConfigMap.put("u_p_backpaymsg_tocp", "u_p_getpaymsg");
        DurationConfigMap.put("g_p_getumsg", "g_p_call");
        DurationConfigMap.put("g_p_view_end", "g_p_view_start");
        DurationConfigMap.put("g_p_backpaymsg_tou", "g_p_orderto_gs");
        DurationConfigMap.put("u_api_end", "u_api_start");
        DurationConfigMap.put("c_api_end", "c_api_start");
        DurationConfigMap.put("g_api_end", "g_api_start");
    }

    /**
     * A live key-set view of the table, so membership tests follow the static block's entries.
     */
    private static final Set<String> EndEventNames = DurationConfigMap.keySet();
    private static final Set<String> StartEventNames = new HashSet<>(DurationConfigMap.values());


    protected Map<String, DataDynamicSuperProperties> mDynamicCallBackMap = new HashMap<>();
    protected Map<String, DataGameProperties> mGameCallbackMap = new HashMap<>();
    private List<String> mCnServer;
    private List<String> mGlobalServer;
    private List<String> mUsdkServer;
    private Map<String, String> mHeader = new HashMap<>();

    private final Map<String, Long> mTrackDurationMap = new HashMap<>();
    private boolean mUsdkInited;
    private boolean mCnInited;
    private boolean mGlobalInited;
    private long mOffsetTime = 0;
    /**
     * Rotation counter for getServerUrl; it only grows through retryOtherAddress and is reduced
     * modulo the list size when read.
     */
    private int urlIndex = 0;
    private boolean mDisableDataCollect;
    private boolean mAgreeProtocol;

    private static UltraHelper sHelper;

    public static synchronized UltraHelper getInstance() {
        if (sHelper == null) {
            sHelper = new UltraHelper();
        }
        return sHelper;
    }

    private UltraHelper() {
        mHeader.put("system", "Android");
        mHeader.put("sdk_version", DataAPI.LIB_VERSION);
    }

    /**
     * Copies cid and app_code from the first argument's query into the URL when the URL lacks
     * them, then always adds sdk_version.
     */
    public String appendQueryParameter(String processName, String oldUrl) {
        Uri uri = Uri.parse(oldUrl);
        Uri.Builder builder = uri.buildUpon();
        appendQueryParameter(processName, uri, builder, "cid", "app_code");
        appendQueryParameter(builder, "sdk_version", DataAPI.LIB_VERSION);
        return builder.toString();
    }

    /**
     * The global source treats this call as consent rather than disabling collection; other
     * sources disable collection and remember it, so a later onAgreeProtocol can undo it.
     */
    public void disableDataCollect(SAConfigOptions mSAConfigOptions ,String from) {
        if (FROM_GLOBAL.equals(from)) {
            onAgreeProtocol();
        } else {
            mSAConfigOptions.disableDataCollect();
            mDisableDataCollect = true;
        }
    }

    public boolean isAgreeProtocol() {
        return mAgreeProtocol;
    }

    /**
     * Collection is re-enabled only if a non-global source disabled it earlier; the flag is then
     * cleared so re-enabling happens once.
     */
    public void onAgreeProtocol() {
        mAgreeProtocol = true;
        if (mDisableDataCollect) {
            DataAPI.sharedInstance().enableDataCollect();
            mDisableDataCollect=false;
        }
    }

    /**
     * Copies keys that dest lacks, and replaces dest values that are null or empty strings with
     * non-empty ones. Existing non-empty dest values are kept. Example: from {a:"x", b:""} into
     * dest {a:"", b:"y"} gives {a:"x", b:"y"}.
     */
    public static void mergeJson(JSONObject from,JSONObject dest) {
        if (from == null || dest == null)
            return;
        try {
            Iterator<String> iterator = from.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = from.get(key);
                if (!dest.has(key) || (!isEmptyOrNull(value) && isEmptyOrNull(dest.get(key)))) {
                    dest.put(key, value);
                }
            }
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    public void registerPublicProperties(String from, DataDynamicSuperProperties dataDynamicSuperProperties) {
        mDynamicCallBackMap.put(from, dataDynamicSuperProperties);
    }

    public void registerGameProperties(String from, DataGameProperties dataGameProperties) {
        mGameCallbackMap.put(from, dataGameProperties);
    }

    /**
     * Because mergeJson never overwrites non-empty values, the event's own properties win, then
     * usdk properties, then global (or cn only when global is not initialised).
     */
    public void mergeGameProperties(JSONObject eventProperties) {
        if (mUsdkInited) {
            mergeJson(getGameProperties(FROM_USDK), eventProperties);
        }
        if (mGlobalInited) {
            mergeJson(getGameProperties(FROM_GLOBAL), eventProperties);
        } else if (mCnInited) {
            mergeJson(getGameProperties(FROM_CN), eventProperties);
        }
    }

    private JSONObject getGameProperties(String key) {
        DataGameProperties properties = mGameCallbackMap.get(key);
        if (properties != null) {
            return properties.getProperties();
        }
        return null;
    }

    public void mergePublicProperties(JSONObject eventProperties) {
        if (mUsdkInited) {
            mergeJson(getPublicProperties(FROM_USDK), eventProperties);
        }
        if (mGlobalInited) {
            mergeJson(getPublicProperties(FROM_GLOBAL), eventProperties);
        } else if (mCnInited) {
            mergeJson(getPublicProperties(FROM_CN), eventProperties);
        }
    }

    private JSONObject getPublicProperties(String key) {
        DataDynamicSuperProperties properties = mDynamicCallBackMap.get(key);
        if (properties != null) {
            return properties.getDynamicSuperProperties();
        }
        return null;
    }

    /**
     * Only strings can be "empty"; any other non-null object, including numbers and JSON objects,
     * counts as present.
     */
    public static boolean isEmptyOrNull(Object object) {
        if (object instanceof String) {
            return TextUtils.isEmpty((String) object);
        }
        return object == null;
    }

    /**
     * Adds or overwrites entries, so callers can replace the default system and sdk_version
     * headers.
     */
    public void setRequestExtraHeader(Map<String, String> header) {
        for (Map.Entry<String, String> entry : header.entrySet()) {
            mHeader.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the live map, not a copy, so changes by callers affect later requests.
     */
    public Map<String, String> getRequestExtraHeader() {
        return mHeader;
    }

    /**
     * Splits on commas and trims each URL before appending query parameters. An unknown source
     * gets the list back without storing it or setting any init flag. A repeat call for a known
     * source replaces its list.
     */
    public List<String> setServerUrl(Context context, String from, String serverUrl) {
        String processName = AppInfoUtils.getProcessName(context);
        String[] originArr = serverUrl.split(",");
        List<String> properServerUrls = new ArrayList<>();
        for (String item : originArr) {
            properServerUrls.add(appendUSDKParameter(processName, item.trim()));
        }
        if (FROM_USDK.equals(from)) {
            mUsdkServer = properServerUrls;
            mUsdkInited = true;
        } else if (FROM_CN.equals(from)) {
            mCnServer = properServerUrls;
            mCnInited = true;
        } else if (FROM_GLOBAL.equals(from)) {
            mGlobalServer = properServerUrls;
            mGlobalInited = true;
        }
        return properServerUrls;
    }


    /**
     * Source priority here is global, then usdk, then cn. With three URLs and urlIndex 4, the URL
     * at index 1 is returned.
     */
    public String getServerUrl() {
        List<String> result = null;
        if (mGlobalInited) {
            result = mGlobalServer;
        } else if (mUsdkInited) {
            result = mUsdkServer;
        } else if (mCnInited) {
            result = mCnServer;
        }
        if (result == null || result.isEmpty())
            return null;
        if (result.size() == 1) {
            return result.get(0);
        }
        return result.get(urlIndex % result.size());
    }

    public void retryOtherAddress() {
        // Wrapping to zero at the maximum keeps urlIndex non-negative, since overflow would give a
        // negative modulo and an invalid list index.
        if (urlIndex == Integer.MAX_VALUE) {
            urlIndex = 0;
        } else {
            urlIndex++;
        }
    }

    public void trackDuration(String event, JSONObject extraParameters, JSONObject properties) {
        try {
            String url = null;
            // For API events the key suffix is the domain, or api_url when domain is empty. For
            // other events url stays null, and string concatenation turns that into the text
            // "null".
            if (extraParameters != null && (event.endsWith("api_start") || event.endsWith("api_end"))) {
                url = extraParameters.optString("domain", "");
                if (TextUtils.isEmpty(url)) {
                    url = extraParameters.optString("api_url", "");
                }
            }
            // Example: u_api_start with domain a.com stores the time under "u_api_starta.com"; a
            // later u_api_end with the same domain looks up that key. Start entries are never
            // removed, so repeated end events measure from the same start.
            if (StartEventNames.contains(event)) {
                mTrackDurationMap.put(event + url, System.currentTimeMillis());
            } else if (EndEventNames.contains(event)) {
                String startEventName = DurationConfigMap.get(event);
                Long startTime = mTrackDurationMap.get(startEventName + url);
                long duration = 0;
                // An end event with no recorded start still gets a duration property, set to zero.
                if (startTime == null) {
                    properties.put("$total_duration", 0);
                    return;
                }
                duration = System.currentTimeMillis() - startTime;
                properties.put("$total_duration", duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The input is compared with System.currentTimeMillis, so it is read as milliseconds. Only
     * offsets over one minute are stored: server 1,000,120,000 against local 1,000,000,000 stores
     * 120000, while a 30000 gap leaves the previous offset unchanged. Non-numeric input is caught
     * and ignored.
     */
    public void computeTimeOffset(String time) {
        try {
            if (!TextUtils.isEmpty(time)) {
                long offsetTime = Long.parseLong(time) - System.currentTimeMillis();
                if (Math.abs(offsetTime) > 60000) {
                    mOffsetTime = offsetTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String correctTimeAccordingServer(String eventJson) {
        // Skipped while no offset is stored. A string that fails to parse is returned unchanged,
        // as is JSON without a time field.
        if (!TextUtils.isEmpty(eventJson) && mOffsetTime != 0) {
            try {
                JSONObject alter = new JSONObject(eventJson);
                if (alter.has("time")) {
                    alter.put("time", alter.getLong("time") + mOffsetTime);
                    eventJson = alter.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    public String correctEventName(String eventName, JSONObject eventProperties) {
        // The domain property is renamed to api_url, and is removed even when empty. Example:
        // u_api_end with a domain ending in v1/role/active.lg becomes u_active_api_end.
        if (eventProperties != null && (eventName.endsWith("api_start") || eventName.endsWith("api_end") || eventName.endsWith("api_error"))) {
            String url = eventProperties.optString("domain", "");
            try {
                eventProperties.remove("domain");
                if (!TextUtils.isEmpty(url)) {
                    eventProperties.put("api_url", url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (url.endsWith("v1/role/active.lg") || url.endsWith("c1/user/heartbeat/statusCheck.lg")) {
                eventName = eventName.replace("_api_", "_active_api_");
            }
        }
        return eventName;
    }

    /**
     * Reads params as key/value pairs. A trailing unpaired key is ignored, and pairs with an empty
     * key or value are skipped, so ("cid","5","app_code","") appends only cid.
     */
    public void appendQueryParameter(Uri.Builder builder, String... params) {
        if (builder == null || params == null)
            return;
        for (int i = 0; i + 1 < params.length; i += 2) {
            String key = params[i];
            String value = params[i + 1];
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                builder.appendQueryParameter(key, value);
            }
        }
    }

    /**
     * For each key missing or empty in originUri, copies the value from the query of domain,
     * parsed as a URI once and only when first needed. Keys already present in originUri are left
     * alone.
     */
    public void appendQueryParameter(String domain, Uri originUri, Uri.Builder builder, String... params) {
        if (TextUtils.isEmpty(domain) || params == null)
            return;
        Uri domainUri = null;
        for (String key : params) {
            String value = originUri.getQueryParameter(key);
            if (TextUtils.isEmpty(value)) {
                if (domainUri == null) {
                    domainUri = Uri.parse(domain);
                }
                value = domainUri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
    }

    /**
     * Reads channel and product ids through reflection from a class loaded by name. If the class
     * or a method is missing, or any call throws, the URL comes back unchanged. A null channel id
     * becomes the text "null", and domain is sent as app_id.
     */
    public String appendUSDKParameter(String domain, String oldUrl) {
        try {
            if (!TextUtils.isEmpty(oldUrl)) {
                Class clazz = Class.forName("com.ralsatec.utils.PublicParamsUtils");
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                Object objectInstance = getInstance.invoke(null);
                Method getChanId = clazz.getDeclaredMethod("getChannelId");
                String cid = String.valueOf(getChanId.invoke(objectInstance));
                Method getProductId = clazz.getDeclaredMethod("getUsdkProductId");
                String pid = (String) getProductId.invoke(objectInstance);
                Uri mUri = Uri.parse(oldUrl);
                Uri.Builder mBuilder = mUri.buildUpon();
                appendQueryParameter(mBuilder, "cid", cid, "app_code", pid, "sdk_version", DataAPI.LIB_VERSION, "app_id", domain);
                return mBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldUrl;
    }
}
