/*
 * Collects analytics events on Android and hands them to an Aliyun Log Service producer client as
 * JSON text stored under a single "data" key. init picks up the endpoint and credentials, either
 * from manifest meta-data when the SDK type is "android" or from values given earlier through
 * setInitValue. It then builds the LogProducerClient and fires the SDK's own events, such as
 * sdk_init_success, device_info, app_install or app_recall, and gp_install_referrer. Each upload
 * method builds a top-level map of identity fields, validates caller properties with
 * strongCheckMap, merges in device fields and public attributes, serializes with null values kept,
 * and passes the result to aliLogUpdata. The account and role IDs from onLogin and the attribute
 * maps are static and are read by every later event.
 */
package com.mirevia.data.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.mirevia.data.bean.AliConfig;
import com.mirevia.data.bean.CheckUnit;
import com.mirevia.data.callback.BDCConfigCallBack;
import com.mirevia.data.callback.DynamicPublicAttribute;
import com.mirevia.data.callback.DynamicPublicAttributeValue;
import com.mirevia.data.callback.InitCallBack;
import com.mirevia.data.callback.InitComplete;
import com.mirevia.data.config.BDCConfig;
import com.mirevia.data.util.AllowLog;
import com.mirevia.data.util.MLog;
import com.mirevia.data.util.PluginHandle;
import com.mirevia.data.util.SaveData;
import com.mirevia.data.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * A single shared instance is obtained through getInstance. The init, login, upload and
 * identifier-setting methods wrap their work in try/catch and report failures through MLog instead
 * of throwing to the caller.
 */
public class HeroBDCimpl {

    /**
     * Holds the lazily created singleton. It is volatile, so a thread that sees it as non-null
     * also sees the fully constructed object.
     */
    private static volatile HeroBDCimpl mInstance = null;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     * Because the method is synchronized, two concurrent first calls cannot create two instances.
     */
    public static synchronized HeroBDCimpl getInstance() {
        if (mInstance == null) {
            synchronized (HeroBDCimpl.class) {
                if (mInstance == null) {
                    mInstance = new HeroBDCimpl();
                }
            }
        }
        return mInstance;
    }

    /**
     * Connection settings for the log service. On the "android" SDK type, init fills them from
     * manifest meta-data. For other types they must be set beforehand through setInitValue,
     * because init then only reads BDC_ENDPOINT as it stands. The five settings other than
     * BDC_APP_KEY are required; an empty app key is only logged.
     */
    private String BDC_APP_KEY = "";
    private String BDC_ENDPOINT = "";
    private String BDC_ACCESSKEY_ID = "";
    private String BDC_ACCESS_KEY_SECRET = "";
    private String BDC_PROJECT_NAME = "";
    private String BDC_STORE_NAME = "";
    /**
     * Channel values sent as #channel_id, #app_channel_id and #img_channel_id on every track event
     * and self event. They stay empty until setChannelInfo supplies non-empty values.
     */
    private String channelId = "";
    private String appChannelId = "";
    private String imgChannelId = "";
    /**
     * Set by setDebug. init reads it once to append "_test" to the store name, so it has to be set
     * before init to have any effect.
     */
    private boolean debugBDCSDK = false;
    private LogProducerConfig config;
    /**
     * Built once by init, and null until then. aliLogUpdata dereferences it, so an event sent
     * before init throws and is dropped by the catch block of the method that sent it.
     */
    private LogProducerClient client;
    /**
     * Static identity set by onLogin and cleared by onLogout. It is copied into #account_id and
     * #role_key of track logs, user logs, and the login, logout, app_install and app_recall self
     * events. A null value still appears in the JSON, because serialization keeps nulls.
     */
    private static String AccountId;
    private static String RoleKey;
    /**
     * Three static attribute layers. selfAllPublicAttribute, from setAllEventAttribute, is merged
     * into both track and self events; selfEventPublicAttribute, from setSelfEventAttribute, only
     * into self events; publicAttribute, from setPublicAttribute, only into track events. Each
     * merge adds a key only when the event does not already have it.
     */
    private static Map<String, Object> selfAllPublicAttribute = new HashMap<>();
    private static Map<String, Object> selfEventPublicAttribute = new HashMap<>();
    private static Map<String, Object> publicAttribute = new HashMap<>();
    /**
     * Optional callbacks queried on every uploadTrackLog to add properties at send time; one
     * returns a map and the other a JSON string. Self events and user logs never consult them.
     */
    private static DynamicPublicAttribute dynamicPublicAttribute = null;
    private static DynamicPublicAttributeValue dynamicPublicAttributeValue = null;
    /**
     * The previous last-active time in milliseconds. checkAppInstall captures it just before
     * overwriting the stored value, so the app_recall event can report it as #prev_active_time.
     */
    private long lastActiveTime = 0L;
    /**
     * Prefix of every failure marker stored under the referrer key. selfEvent treats any stored
     * value that starts with it as a failed lookup.
     */
    private static String googleFailName = "bdc_google_referrer_fail_";
    /**
     * Activity from init or setActivity. init uses it to read meta-data, the AliConfig JSON and
     * the files directory.
     */
    private Activity mActivity;
    /**
     * Set when setChannelInfo receives a non-empty value before init has finished. Once the client
     * exists, init sends the pending channel_info event and clears the flag.
     */
    private boolean channelEvent = false;
    /**
     * Stays true until an init succeeds. The failure paths leave it true, so init can be tried
     * again. Once it is false, setChannelInfo sends channel_info immediately instead of deferring
     * it.
     */
    private boolean isAllowInit = true;
    /**
     * Lets the upload callback tell PluginHandle whether a successful upload is the first one
     * since this instance was created.
     */
    private boolean isFirstLogUpload = true;
    /**
     * An event name must start with a lowercase letter followed by 1 to 49 lowercase letters,
     * digits or underscores, so 2 to 50 characters in total. For example, "login" passes, while
     * "a", "Login" and "my-event" fail.
     */
    private static final Pattern
            EVENT_NAME_PATTERN = Pattern.compile("^[a-z][a-z0-9_]{1,49}$");

    /**
     * The same rule applies to property keys. propertiesCheck strips one leading '#' before
     * matching, so "#amount" is checked as "amount".
     */
    private static final Pattern
            VALID_PROPERTY_PATTERN = Pattern.compile("^[a-z][a-z0-9_]{1,49}$");

    /**
     * 初始化接口，使用动态回调，判断初始化接口是否成功调用
     *
     */

    public void init(Activity activity, InitCallBack callBack, InitComplete complete) {
        // Only the first successful call builds the client. Later calls take the else branch,
        // which logs, reports pluginInit(false) to PluginHandle and still tells the caller
        // bdcSuccess.
        if (isAllowInit) {
            try {
                this.mActivity = activity;
                String endpoint = "";
                // On the "android" SDK type, every setting is re-read from manifest meta-data,
                // replacing anything setInitValue stored. Other types keep those stored values and
                // only take the endpoint from BDC_ENDPOINT.
                if (BDCConfig.getInstance().getSdkType().equals("android")) {
                    BDC_APP_KEY = Utils.readApplicationMetaData(mActivity,
                            "bdc_app_key");
                    BDC_ACCESSKEY_ID = Utils.readApplicationMetaData(mActivity,
                            "bdc_accesskey_id");
                    BDC_ACCESS_KEY_SECRET = Utils.readApplicationMetaData(mActivity,
                            "bdc_access_key_secret");
                    BDC_PROJECT_NAME = Utils.readApplicationMetaData(mActivity,
                            "bdc_project_name");
                    BDC_STORE_NAME = Utils.readApplicationMetaData(mActivity,
                            "bdc_store_name");
                    endpoint = Utils.readApplicationMetaData(mActivity,
                            "bdc_endpoint");
                }else {
                    endpoint = BDC_ENDPOINT;
                }
                if (TextUtils.isEmpty(endpoint)) {
                    MLog.error("BDCSDK\u521d\u59cb\u5316", "endpoint值为空，请检查");
                    PluginHandle.getInstance().pluginInit(false);
                    callBack.bdcFail("endpoint值为空，请检查");
                    return;
                }
                if (endpoint.startsWith("http")) {
                    BDC_ENDPOINT = endpoint;
                    MLog.success("bdc_endpoint\u914d\u7f6e\uff1a",
                            "\u7528\u6237\u914d\u7f6ebdc_endpoint\u503c\u524d\u7f00\u5305\u542bhttp\uff0c\u8bf4\u660e\u7528\u6237\u6307\u5b9a\u4e86\u7f51\u7edc\u8bf7\u6c42\u65b9\u5f0f\u3002SDK\u5c06\u4f7f\u7528\u7528\u6237\u914d\u7f6e\u7684\u7f51\u7edc\u8bf7\u6c42\u65b9\u5f0f");
                }else {
                    BDC_ENDPOINT = "https://"+endpoint;
                    MLog.success("bdc_endpoint\u914d\u7f6e\uff1a",
                            "\u7528\u6237\u914d\u7f6ebdc_endpoint\u503c\u524d\u7f00\u4e0d\u5305\u542bhttp\uff0c\u5219\u8bf4\u660e\u7528\u6237\u672a\u6307\u5b9ahttp\u8bf7\u6c42\uff0c\u9ed8\u8ba4\u4f7f\u7528https\u8bf7\u6c42\u3002SDK\u5df2\u4e3abdc_endpoint\u524d\u62fc\u63a5https://");
                }
                // BDC_ENDPOINT cannot be empty at this point, so in practice this checks the four
                // credential fields. If any is empty, failure is reported to both PluginHandle and
                // the callback, and no client is built.
                if (TextUtils.isEmpty(BDC_ENDPOINT) || TextUtils.isEmpty(BDC_ACCESSKEY_ID)
                        || TextUtils.isEmpty(BDC_ACCESS_KEY_SECRET)
                        || TextUtils.isEmpty(BDC_PROJECT_NAME)
                        || TextUtils.isEmpty(BDC_STORE_NAME)) {
                    MLog.error("BDCSDK\u521d\u59cb\u5316",
                            "BDCSDK\u521d\u59cb\u5316\u65f6\u53c2\u6570\u6821\u9a8c\u9519\u8bef\uff1a"
                                    + "\u8bf7\u68c0\u67e5AndroidManifest.xml\u4e2d:\n<meta-data android:name=\"bdc_endpoint\"/>\n<meta-data android:name=\"bdc_accesskey_id\"/>\n<meta-data android:name=\"bdc_access_key_secret\"/>\n<meta-data android:name=\"bdc_project_name\"/>\n<meta-data android:name=\"bdc_store_name\"/> \u662f\u5426\u5b58\u5728\u4e14\u5176\u503c\u4e0d\u4e3a\u7a7a");

                    PluginHandle.getInstance().pluginInit(false);
                    callBack.bdcFail(
                            Utils.initFailMSG(
                                    "\u8bf7\u68c0\u67e5AndroidManifest.xml\u4e2d:\n<meta-data android:name=\"bdc_endpoint\"/>\n<meta-data android:name=\"bdc_accesskey_id\"/>\n<meta-data android:name=\"bdc_access_key_secret\"/>\n<meta-data android:name=\"bdc_project_name\"/>\n<meta-data android:name=\"bdc_store_name\"/> \u662f\u5426\u5b58\u5728\u4e14\u5176\u503c\u4e0d\u4e3a\u7a7a"));
                } else {
                    // 访问密钥不写入日志
                    MLog.success("\u521d\u59cb\u5316\u963f\u91cc\u4e91SDK\u6240\u9700\u53c2\u6570\u914d\u7f6e\uff1a",
                            "\nbdc_endpoint\uff1a"
                                    + BDC_ENDPOINT
                                    + "\nbdc_accesskey_id\uff1a"
                                    + BDC_ACCESSKEY_ID
                                    + "\nbdc_access_key_secret\uff1a"
                                    + "******"
                                    + "\nbdc_project_name\uff1a"
                                    + BDC_PROJECT_NAME
                                    + "\nbdc_store_name\uff1a"
                                    + BDC_STORE_NAME);
                    // An empty app key only logs an error, worded for whichever source the
                    // settings came from. Initialization continues, and events then carry an empty
                    // #appkey.
                    if (TextUtils.isEmpty(BDC_APP_KEY)){
                        if (BDCConfig.getInstance().getSdkType().equals("android")){
                            MLog.error("\u8bf7\u68c0\u67e5AndroidManifest.xml\u4e2d<meta-data android:name=\"bdc_app_key\"/> \u662f\u5426\u5b58\u5728\u4e14\u5176\u503c\u4e0d\u4e3a\u7a7a", "");
                        }else {
                            MLog.error("\u8bf7\u5728\u9879\u76ee\u914d\u7f6e\u4e2d\u68c0\u67e5\u662f\u5426\u8bbe\u7f6e\u4e86<bdc_app_key>\u4e14\u5176\u503c\u4e0d\u4e3a\u7a7a", "");
                        }
                    }
                    // In debug mode, logs go to a separate store whose name is the configured one
                    // plus "_test".
                    if (debugBDCSDK) {
                        BDC_STORE_NAME = BDC_STORE_NAME + "_test";
                    }
                    //  配置项目和授权信息
                    config = new LogProducerConfig(
                            BDC_ENDPOINT,
                            BDC_PROJECT_NAME,
                            BDC_STORE_NAME,
                            BDC_ACCESSKEY_ID,
                            BDC_ACCESS_KEY_SECRET
                    );
                    // Every log sent by this client carries the topic "CLIENT".
                    config.setTopic("CLIENT");
                    // Batching and persistence settings come from a JSON document that
                    // Utils.getALiJson provides. If JSON.parseObject returns null, the toString
                    // call below throws, and the outer catch reports the init as failed.
                    String aliJson = Utils.getALiJson(mActivity);
                    AliConfig aliConfig = JSON.parseObject(aliJson, AliConfig.class);
                    MLog.info("\u521d\u59cb\u5316\u65e5\u5fd7\u4e0a\u4f20\u914d\u7f6e",aliConfig.toString());
                    // Each batching, buffering and persistence limit is copied unchanged from
                    // AliConfig, with no range check here.
                    config.setPacketLogBytes( aliConfig.getPacketLogBytes());
                    config.setPacketLogCount(aliConfig.getPacketLogCount());
                    config.setPacketTimeout(aliConfig.getPacketTimeout());
                    config.setMaxBufferLimit(aliConfig.getMaxBufferLimit());
                    config.setPersistentMaxFileCount(aliConfig.getPersistentMaxFileCount());
                    config.setPersistentMaxFileSize(aliConfig.getPersistentMaxFileSize());
                    config.setPersistentMaxLogCount(aliConfig.getPersistentMaxLogCount());
                    // The format call puts File.separator in front of the configured path, so a
                    // configured "bdc_log" becomes <filesDir>/bdc_log in app-private storage. This
                    // assumes the configured path contains no '%' characters.
                    config.setPersistentFilePath(
                            mActivity.getFilesDir()
                                    + String.format("%s" + aliConfig.getPersistentFilePath(),
                                    File.separator));
                    config.setPersistent(aliConfig.getPersistent());
                    config.setSendThreadCount(aliConfig.getSendThreadCount());
                    config.setDropDelayLog(aliConfig.getDropDelayLog());
                    config.setDropUnauthorizedLog(aliConfig.getDropUnauthorizedLog());
                    config.setPersistentForceFlush(aliConfig.getPersistentForceFlush());
                    //  设置回调信息
                    client = new LogProducerClient(config, new LogProducerCallback() {
                        @Override
                        public void onCall(int resultCode, String reqId, String errorMessage,
                                           int logBytes, int compressedBytes) {
                            if (resultCode != 0) {
                                MLog.error("BDCSDK\u65e5\u5fd7\u4e0a\u4f20\u5931\u8d25\uff1a",
                                        "resultCode\uff1a" + resultCode
                                                + "\nreqId\uff1a" + reqId
                                                + "\nerrorMessage\uff1a" + errorMessage
                                                + "\nlogBytes\uff1a" + logBytes
                                                + "\ncompressedBytes\uff1a" + compressedBytes);
                            } else {
                                MLog.success("BDCSDK\u65e5\u5fd7\u4e0a\u4f20\u6210\u529f\uff1a",
                                        "resultCode\uff1a" + resultCode
                                                + "\nreqId\uff1a" + reqId
                                                + "\nerrorMessage\uff1a" + errorMessage
                                                + "\nlogBytes\uff1a" + logBytes
                                                + "\ncompressedBytes\uff1a" + compressedBytes);
                                // Only the first successful upload after the instance is created
                                // reports true to PluginHandle. Every later success reports false.
                                if (isFirstLogUpload){
                                    isFirstLogUpload = false;
                                    PluginHandle.getInstance().pluginFirstLogUploadSuccess(true);
                                }else {
                                    PluginHandle.getInstance().pluginFirstLogUploadSuccess(false);
                                }
                            }
                        }
                    });
                    // Cleared only once the client exists, so every step below that sends an
                    // event, including a pending channel_info, has a client to send it through.
                    isAllowInit = false;
                    // Sends the channel_info event that setChannelInfo deferred because init had
                    // not yet run.
                    if (channelEvent){
                        channelEvent = false;
                        selfEvent("channel_info");
                    }
                    // Registers a callback with BDCConfig whose gaidComplete re-runs
                    // checkDeviceInfo. This way the stored fingerprint is compared again whenever
                    // BDCConfig fires that callback after init.
                    BDCConfig.getInstance().setBDCConfigCallBack(new BDCConfigCallBack() {
                        @Override
                        public void gaidComplete() {
                            checkDeviceInfo();
                        }
                    });
                    // The order matters here. The host's InitComplete runs before the SDK's own
                    // sdk_init_success, device_info and install or recall events, and the referrer
                    // lookup starts last, after bdcSuccess.
                    complete.initComplete(true);
                    initSuccessEvent();
                    checkDeviceInfo();
                    checkAppInstall();
                    MLog.success("BDCSDK\u521d\u59cb\u5316",
                            "BDCSDK\u521d\u59cb\u5316\u63a5\u53e3\u6267\u884c\u5b8c\u6bd5\uff0c\u5373\u5c06\u56de\u8c03\u63a5\u5165\u65b9\u521d\u59cb\u5316\u6210\u529f");
                    PluginHandle.getInstance().pluginInit(true);
                    callBack.bdcSuccess();
                    // Uses the activity argument rather than mActivity. The lookup finishes
                    // asynchronously and sends gp_install_referrer from its own listener.
                    getGoogleReferrer(activity);
                }
            } catch (Exception e) {
                // Exceptions thrown before the client is built, such as a null AliConfig, leave
                // isAllowInit true, so a later call can retry. The caller receives bdcFail with
                // the exception message.
                e.printStackTrace();
                MLog.error("BDCSDK\u521d\u59cb\u5316",
                        "BDCSDK\u521d\u59cb\u5316\u65f6\u53d1\u751f\u5f02\u5e38\uff1a" + e.getMessage());
                PluginHandle.getInstance().pluginInit(false);
                callBack.bdcFail(
                        Utils.initFailMSG(
                                e.getMessage()));
            }
        }else {
            MLog.error("BDCSDK\u521d\u59cb\u5316",
                    "BDCSDK\u521d\u59cb\u5316\u63a5\u53e3\u5728\u4e00\u4e2a\u6e38\u620f\u751f\u547d\u5468\u671f\u5185\u4ec5\u5141\u8bb8\u8c03\u7528\u4e00\u6b21\uff0c\u8bf7\u52ff\u9891\u7e41\u8c03\u7528\u8be5\u63a5\u53e3\uff01\u672c\u6b21\u5df2\u9ed8\u8ba4\u8fd4\u56de\u521d\u59cb\u5316\u6210\u529f\u3002");
            PluginHandle.getInstance().pluginInit(false);
            callBack.bdcSuccess();
        }
    }

    /**
     * 用户登录
     *
     * @param account_id：账号ID
     * @param role_key：角色ID
     */
    public void onLogin(String account_id, String role_key) {
        // An empty account_id rejects the whole login and keeps any previous IDs. role_key is
        // stored as given, even when it is null or empty.
        try {
            //  账号ID 不可为空
            if (TextUtils.isEmpty(account_id)) {
                MLog.error("onLogin\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                        "account_id\u4e0d\u53ef\u4ee5\u4e3a\u7a7a\uff01");
                return;
            }
            // The IDs are stored before selfEvent runs, so the login event already carries them.
            // They stay in effect for every later event until onLogout.
            AccountId = account_id;
            RoleKey = role_key;
            selfEvent("login");
            PluginHandle.getInstance().pluginOnLogin(account_id , role_key);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.error("onLogin\u63a5\u53e3", "onLogin\u63a5\u53e3\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * 用户注销
     */
    public void onLogout() {
        try {
            // The logout event is sent before the IDs are cleared, so it still names the account
            // and role being logged out. With no earlier login, both are null.
            selfEvent("logout");
            AccountId = null;
            RoleKey = null;
            PluginHandle.getInstance().pluginOnLogout();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.error("onLogout\u63a5\u53e3", "onLogout\u63a5\u53e3\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * Turns on debug mode and SDK logging. It only changes the store name when called before init.
     */
    public void setDebug() {
        debugBDCSDK = true;
        AllowLog.getInstance().setAllowLog(true);
    }

    /**
     * 上报基础日志
     *
     * @param user_event_type：基础日志具体事件名
     * @param properties：基础日志自定义属性
     * @param user_type：基础日志用户主体，分别为：
     *                         设备 DEVICE、角色 ROLE、账号 ACCOUNT、
     *                         账号+角色 ACCOUNT_AND_ROLE、
     *                         账号+设备  DEVICE_AND_ACCOUNT、
     *                         设备+角色 DEVICE_AND_ROLE、
     *                         设备+账号+角色 ALL
     * @param fixedField：仅限测试使用，覆盖日志顶层字段
     */
    public void uploadUserLog (String user_event_type,
                               Map<String, Object> properties, String user_type,
                               Map<String, Object> fixedField) {
        try {
            // Both the event type and the subject are required. properties may be null, in which
            // case strongCheckMap turns it into an empty map.
            if (user_event_type == null || user_type == null) {
                MLog.error("\u65e5\u5fd7\u6821\u9a8c\u4e0d\u5408\u6cd5",
                        "EventType\u53caUserType\u5747\u4e0d\u53ef\u4e3a\u7a7a\uff01");
                return;
            }
            // Log supplies the timestamp. getLogTime() is multiplied by 1000 for #time, the same
            // scale used for the stored last-active values.
            Log log = new Log();
            Map<String, Object> logMap = new HashMap<>();
            logMap.put("#appkey", BDC_APP_KEY);
            logMap.put("#time", log.getLogTime() * 1000L);
            logMap.put("#log_uuid", BDCConfig.getInstance().getLogUuid());
            logMap.put("#type", user_event_type);
            String BMEssage = "";
            // Each subject string maps to a numeric #user_type: ACCOUNT 1, ROLE 2,
            // ACCOUNT_AND_ROLE 3, DEVICE 4, DEVICE_AND_ACCOUNT 5, DEVICE_AND_ROLE 6, ALL 7. ROLE
            // without a role key and ACCOUNT without an account id are dropped. The combined
            // subjects only log a warning and send the missing ID as null. A string that matches
            // none of them adds no #user_type, #device_id, #account_id or #role_key.
            if (user_type.equals("ROLE")) {
                if (RoleKey == null) {
                    BMEssage = "\u60a8\u672a\u901a\u8fc7login\u63a5\u53e3\u8bbe\u7f6e\u8fc7role_key\uff0c\u672c\u6761\u65e5\u5fd7\u672a\u751f\u6548\u3002";
                    MLog.error("\u7528\u6237\u4e3b\u4f53\u9519\u8bef", BMEssage);
                    return;
                }
                setUserLogAccount(logMap, 2);
            }else if (user_type.equals("DEVICE")) {
                setUserLogAccount(logMap, 4);
            }else if (user_type.equals("ACCOUNT")) {
                if (AccountId == null) {
                    BMEssage = "\u60a8\u672a\u901a\u8fc7login\u63a5\u53e3\u8bbe\u7f6e\u8fc7account_id\uff0c\u672c\u6761\u65e5\u5fd7\u672a\u751f\u6548\u3002";
                    MLog.error("\u7528\u6237\u4e3b\u4f53\u9519\u8bef", BMEssage);
                    return;
                }
                setUserLogAccount(logMap, 1);
            }else if (user_type.equals("DEVICE_AND_ACCOUNT")) {
                if (AccountId == null) {
                    BMEssage = "\u60a8\u5f53\u524d\u9009\u62e9\u7684\u7528\u6237\u4e3b\u4f53\u662f\u8bbe\u5907+\u8d26\u53f7\uff0c\u4f46SDK\u7684 onLogin \u63a5\u53e3\u5e76\u672a\u6536\u5230\u8fc7\u60a8\u4f20\u5165\u7684\u8d26\u53f7ID\u3002";
                }
                setUserLogAccount(logMap, 5);
                if (BMEssage.length() > 0) {
                    MLog.error("\u7528\u6237\u4e3b\u4f53\u5f02\u5e38", BMEssage);
                }
            }else if (user_type.equals("DEVICE_AND_ROLE")) {
                if (RoleKey == null) {
                    BMEssage = "\u60a8\u5f53\u524d\u9009\u62e9\u7684\u7528\u6237\u4e3b\u4f53\u662f\u8bbe\u5907+\u89d2\u8272\uff0c\u4f46SDK\u7684 onLogin \u63a5\u53e3\u5e76\u672a\u6536\u5230\u8fc7\u60a8\u4f20\u5165\u7684\u89d2\u8272ID\u3002";
                }
                setUserLogAccount(logMap, 6);
                if (BMEssage.length() > 0) {
                    MLog.error("\u7528\u6237\u4e3b\u4f53\u5f02\u5e38", BMEssage);
                }
            }else if (user_type.equals("ACCOUNT_AND_ROLE")) {
                // Returns only when both IDs are missing. If just one is missing, BMEssage names
                // that one, and the log is still sent with subject 3.
                if (AccountId == null && RoleKey == null) {
                    BMEssage = "\u60a8\u672a\u901a\u8fc7login\u63a5\u53e3\u8bbe\u7f6e\u8fc7account_id\u548crole_key\uff0c\u672c\u6761\u65e5\u5fd7\u672a\u751f\u6548\u3002";
                    MLog.error("\u7528\u6237\u4e3b\u4f53\u9519\u8bef", BMEssage);
                    return;
                }
                if (AccountId == null) {
                    BMEssage += "\u8d26\u53f7ID";
                }
                if (RoleKey == null) {
                    if (BMEssage.length() > 0) {
                        BMEssage += "\u548c\u89d2\u8272ID";
                    }else {
                        BMEssage = "\u89d2\u8272ID";
                    }
                }
                if (BMEssage.length() > 0) {
                    MLog.error("\u7528\u6237\u4e3b\u4f53\u5f02\u5e38",
                            "\u60a8\u5f53\u524d\u9009\u62e9\u7684\u7528\u6237\u4e3b\u4f53\u662f\u8d26\u53f7+\u89d2\u8272\uff0c\u4f46SDK\u7684 onLogin \u63a5\u53e3\u5e76\u672a\u6536\u5230\u8fc7\u60a8\u4f20\u5165\u7684"
                                    + BMEssage + "\u3002");
                }
                setUserLogAccount(logMap, 3);
            }else if (user_type.equals("ALL")) {
                // ALL never drops the log. It names whichever IDs are missing, one or both joined
                // together, and sends with subject 7.
                if (AccountId == null) {
                    BMEssage = "\u8d26\u53f7ID";
                }
                if (RoleKey == null) {
                    if (BMEssage.length() > 0) {
                        BMEssage += "\u548c\u89d2\u8272ID";
                    }else {
                        BMEssage = "\u89d2\u8272ID";
                    }
                }
                if (BMEssage.length() > 0) {
                    MLog.error("\u7528\u6237\u4e3b\u4f53\u5f02\u5e38",
                            "\u60a8\u5f53\u524d\u9009\u62e9\u7684\u7528\u6237\u4e3b\u4f53\u662f\u8bbe\u5907+\u8d26\u53f7+\u89d2\u8272\uff0c\u4f46SDK\u7684 onLogin \u63a5\u53e3\u5e76\u672a\u6536\u5230\u8fc7\u60a8\u4f20\u5165\u7684"
                                    + BMEssage + "\u3002");
                }
                setUserLogAccount(logMap, 7);
            }
            // Caller properties are validated first, and then #platform and #session_id are
            // written on top, so a caller value under either key is replaced. User logs get none
            // of the public attribute layers or device fields that track events get.
            Map<String,Object> checkEvent = strongCheckMap(properties);
            checkEvent.put("#platform",
                    BDCConfig.getInstance().getPlatform());
            allEventPublic(checkEvent);
            logMap.put("properties", checkEvent);
            // fixedField replaces top-level keys after everything else is built, including
            // "properties" itself if present. This lets it override any field the SDK set.
            if (fixedField != null) {
                MLog.error("\u9519\u8bef",
                        "\u5f53\u524d\u63a5\u53e3\u4ec5\u9650\u6d4b\u8bd5\u4f7f\u7528\uff0c\u63a5\u5165\u65b9\u8bf7\u4f7f\u7528 <public void uploadUserLog(String userEventType, Map<String,Object> properties, String userType)> \u63a5\u53e3");
                for (String key : fixedField.keySet()) {
                    if (logMap.containsKey(key)) {
                        //  如果已经存在该字段则先删除已有数据
                        logMap.remove(key);
                    }
                    logMap.put(key, fixedField.get(key));
                }
            }

            // WriteMapNullValue keeps null entries, such as an unset #account_id, as explicit JSON
            // nulls instead of dropping them.
            log.putContent("data", JSON.toJSONString(logMap,
                    SerializerFeature.WriteMapNullValue));
            aliLogUpdata(log);
            // The plugin hook runs only if aliLogUpdata returns normally; an exception thrown
            // there skips it.
            PluginHandle.getInstance().pluginOnUsed(user_event_type, user_type);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.error("User\u65e5\u5fd7\u5f02\u5e38", "User\u65e5\u5fd7\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * 上报自定义事件
     *
     * @param event_name：埋点事件名
     * @param properties：埋点自定义属性
     */
    public void uploadTrackLog(String event_name, Map<String,Object> properties) {
        try {
            // An invalid name drops the event before anything is built, and checkEventNameValue
            // logs the reason.
            if (!checkEventNameValue(event_name)) {
                return;
            }
            Log log = new Log();
            Map<String,Object> logMap = new HashMap<>();
            logMap.put("#appkey", BDC_APP_KEY);
            logMap.put("#time", log.getLogTime() * 1000L);
            logMap.put("#log_uuid",
                    BDCConfig.getInstance().getLogUuid());
            logMap.put("#type", "track");
            logMap.put("#device_id", BDCConfig.getInstance().getDeviceId());
            logMap.put("#event_name", event_name);
            // Account and role come from the last onLogin and may be null, in which case they are
            // serialized as JSON null.
            logMap.put("#account_id", AccountId);
            logMap.put("#role_key", RoleKey);
            // Passes null for fixedField, so this overload never overrides top-level keys.
            // mapTrackAddPublic fills the properties and writes the serialized data into log.
            mapTrackAddPublic(log,logMap,strongCheckMap(properties),null);
            aliLogUpdata(log);
            PluginHandle.getInstance().pluginOnTrack(event_name);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.error("Track\u65e5\u5fd7\u5f02\u5e38", "Track\u65e5\u5fd7\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * 上报自定义事件
     *
     * @param event_name：埋点事件名
     * @param properties：埋点自定义属性
     * @param fixedField：仅限测试使用，覆盖日志顶层字段
     */
    public void uploadTrackLog(String event_name, Map<String,Object> properties, Map<String, Object> fixedField) {
        // Same as the two-argument form, except that fixedField reaches mapTrackAddPublic, which
        // applies it to the top-level map after the properties are merged.
        try {
            if (!checkEventNameValue(event_name)) {
                return;
            }
            Log log = new Log();
            Map<String,Object> logMap = new HashMap<>();
            logMap.put("#appkey", BDC_APP_KEY);
            logMap.put("#time", log.getLogTime() * 1000L);
            logMap.put("#log_uuid",
                    BDCConfig.getInstance().getLogUuid());
            logMap.put("#type", "track");
            logMap.put("#device_id", BDCConfig.getInstance().getDeviceId());
            logMap.put("#event_name", event_name);
            logMap.put("#account_id", AccountId);
            logMap.put("#role_key", RoleKey);
            mapTrackAddPublic(log,logMap,strongCheckMap(properties),fixedField);
            aliLogUpdata(log);
            PluginHandle.getInstance().pluginOnTrack(event_name);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.error("Track\u65e5\u5fd7\u5f02\u5e38", "Track\u65e5\u5fd7\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * 将日志交给阿里云日志客户端发送，并记录调用结果
     */
    private void aliLogUpdata(Log log) {
        // addLog only reports whether the producer accepted the log; the network result arrives
        // later through the callback that init installs. If the client is still null because init
        // has not run, this line throws, and the caller's catch logs it.
        LogProducerResult result = client.addLog(log,0);
        // Each listed non-OK result is logged under its constant name. A result not listed here
        // passes silently, because there is no default branch.
        switch (result) {
            case LOG_PRODUCER_OK:
                MLog.success("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001",
                        "\u63a5\u53e3\u8c03\u7528\u6210\u529f(\u4e0d\u4ee3\u8868\u65e5\u5fd7\u53d1\u9001\u6210\u529f)");
                break;
            case LOG_PRODUCER_INVALID :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001", "LOG_PRODUCER_INVALID");
                break;
            case LOG_PRODUCER_DROP_ERROR :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001", "LOG_PRODUCER_DROP_ERROR");
                break;
            case LOG_PRODUCER_WRITE_ERROR :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001", "LOG_PRODUCER_WRITE_ERROR");
                break;
            case LOG_PRODUCER_SEND_TIME_ERROR :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001", "LOG_PRODUCER_SEND_TIME_ERROR");
                break;
            case LOG_PRODUCER_PERSISTENT_ERROR :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001", "LOG_PRODUCER_PERSISTENT_ERROR");
                break;
            case LOG_PRODUCER_SEND_QUOTA_ERROR :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001", "LOG_PRODUCER_SEND_QUOTA_ERROR");
                break;
            case LOG_PRODUCER_SEND_SERVER_ERROR :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001","LOG_PRODUCER_SEND_SERVER_ERROR");
                break;
            case LOG_PRODUCER_SEND_UNAUTHORIZED :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001", "LOG_PRODUCER_SEND_UNAUTHORIZED");
                break;
            case LOG_PRODUCER_PARAMETERS_INVALID :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001",
                        "LOG_PRODUCER_PARAMETERS_INVALID");
                break;
            case LOG_PRODUCER_SEND_DISCARD_ERROR :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001",
                        "LOG_PRODUCER_SEND_DISCARD_ERROR");
                break;
            case LOG_PRODUCER_SEND_EXIT_BUFFERED :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001",
                        "LOG_PRODUCER_SEND_EXIT_BUFFERED");
                break;
            case LOG_PRODUCER_SEND_NETWORK_ERROR :
                MLog.error("\u963f\u91cc\u4e91\u65e5\u5fd7\u53d1\u9001",
                        "LOG_PRODUCER_SEND_NETWORK_ERROR");
                break;
        }
    }

    /**
     * Writes the numeric subject and all three identities. The device id always comes from
     * BDCConfig, and the account and role are copied even when they are null.
     */
    private void setUserLogAccount(Map<String, Object> logMap, int type) {
        logMap.put("#user_type", type);
        logMap.put("#device_id", BDCConfig.getInstance().getDeviceId());
        logMap.put("#account_id", AccountId);
        logMap.put("#role_key", RoleKey);
    }

    /**
     * Returns false and logs for a null, empty or pattern-violating name. The log message echoes
     * the rejected value.
     */
    private boolean checkEventNameValue(String value) {
        if (TextUtils.isEmpty(value)) {
            MLog.error("\u65e5\u5fd7\u6821\u9a8c\u4e0d\u5408\u6cd5",
                    "\u4f20\u5165BDCSDK\u7684 <event_name> \u7684\u503c\u4e0d\u5408\u6cd5\uff0c\u8bf7\u52ff\u4f20\u5165\u7a7a\u503c\u3002\n\u975e\u6cd5\u5185\u5bb9\u503c\uff1aTextUtils.isEmpty");
            return false;
        }
        Matcher isPropertyValidMatcher = EVENT_NAME_PATTERN.matcher(value);
        if (!isPropertyValidMatcher.matches()) {
            MLog.error("\u65e5\u5fd7\u6821\u9a8c\u4e0d\u5408\u6cd5",
                    "\u4f20\u5165BDCSDK\u7684 <event_name> \u7684\u503c\u4e0d\u5408\u6cd5\u3002\u6821\u9a8c\u89c4\u5219\u300a\u5c0f\u5199\u5b57\u6bcd\u5f00\u5934\u3001\u4ec5\u5141\u8bb8\u5305\u542b\u5c0f\u5199\u5b57\u6bcd \u6570\u5b57 \u4e0b\u5212\u7ebf\u3001\u6700\u5927\u957f\u5ea650\u4f4d\u3001\u4e14\u4e0d\u5141\u8bb8\u4e3a\u7a7a\u300b\n\u975e\u6cd5\u5185\u5bb9\u503c\uff1a"
                            + value);
            return false;
        }
        return true;
    }

    /**
     * Compares one fingerprint field with its stored counterpart. It returns true only when the
     * current value is non-empty and differs from the stored one. An empty current value counts as
     * unchanged, so a value that merely disappears never triggers device_info on its own.
     */
    private boolean checkField(String gaid, String gaidSave, String key) {
        if (!TextUtils.isEmpty(gaid)) {
            if (!gaid.equals(gaidSave)) {
                MLog.success("\u6821\u9a8cdevice_info\u4e8b\u4ef6\u53c2\u6570",
                        key + "\u503c\u672c\u6b21\u4e0e\u4e0a\u6b21\u4e0d\u540c\uff0c\u672c\u6b21\uff1a" + gaid
                                + "\uff0c\u4e0a\u6b21\uff1a" + gaidSave);
                return true;
            }else {
                MLog.success("\u6821\u9a8cdevice_info\u4e8b\u4ef6\u53c2\u6570",
                        key + "\u503c\u672c\u6b21\u4e0e\u4e0a\u6b21\u76f8\u540c");
                return false;
            }
        }else {
            MLog.success("\u6821\u9a8cdevice_info\u4e8b\u4ef6\u53c2\u6570",
                    "\u672c\u6b21" + key + "\u503c\u4e3a\u7a7a\uff0c\u4e0d\u8fdb\u884c\u6821\u9a8c");
            return false;
        }
    }

    /**
     * Both strings are OAID|GAID|android id|md5(UA) fingerprints. Fields are compared by position
     * and the results OR-ed, so one changed field is enough. For example, stored "o1|g1|s1|u1" and
     * current "o1|g2|s1|u1" give true through the GAID field alone. Any exception, such as a
     * string with fewer than four fields after split, yields false, so no event is sent.
     */
    private boolean checkValue(String value, String valueSave) {
        try {
            String[] toArray = value.split("\\|");
            String[] saveToArray = valueSave.split("\\|");
            boolean oaid = checkField(toArray[0], saveToArray[0], "OAID");
            boolean gaid = checkField(toArray[1], saveToArray[1], "GAID");
            boolean ssaid = checkField(toArray[2], saveToArray[2], "SSAID");
            boolean md5ua = checkField(toArray[3], saveToArray[3], "MD5UA");
            return  oaid | gaid | ssaid| md5ua;
        }catch (Exception e){
            e.printStackTrace();
            MLog.error("\u6821\u9a8cdevice_info\u4e8b\u4ef6\u53c2\u6570",
                    "\u672c\u6b21\u6821\u9a8c\u53d1\u751f\u5f02\u5e38\uff0cdevice_info\u4e8b\u4ef6\u4e0a\u62a5\u6821\u9a8c\u5931\u8d25\uff1a"
                            + e.getMessage());
            return false;
        }
    }

    /**
     * Chooses between app_install and app_recall using two stored values. With no install marker
     * stored, this counts as a first launch: the install time is saved and app_install is sent.
     * Otherwise the stored last-active time is compared with now, and a gap of 30 days or more
     * sends app_recall. Unless something throws, the current time is then saved as the new
     * last-active time.
     */
    private void checkAppInstall() {
        try {
            String app_install = SaveData.getInstance()
                    .getData(SaveData.getInstance().appInstall);
            if (TextUtils.isEmpty(app_install)) {
                SaveData.getInstance().saveData(
                        SaveData.getInstance().appInstall,
                        BDCConfig.getInstance().getInstallTime()+"");
                selfEvent("app_install");
                MLog.success("App\u5b89\u88c5\u4e8b\u4ef6",
                        "\u89e6\u53d1App\u5b89\u88c5\u4e8b\u4ef6\u4e0a\u62a5\uff1a"
                                + BDCConfig.getInstance().getInstallTime());
            }else {
                MLog.success("App\u5b89\u88c5\u4e8b\u4ef6",
                        "\u5df2\u89e6\u53d1\u8fc7App\u5b89\u88c5\u4e8b\u4ef6\uff0c\u672c\u6b21\u4e0d\u518d\u89e6\u53d1\uff1a"
                                + app_install);
                try {
                    String lastTime = SaveData.getInstance()
                            .getData(SaveData.getInstance().lastActiveTime);
                    if (TextUtils.isEmpty(lastTime)) {
                        MLog.success("App\u5b89\u88c5\u4e8b\u4ef6",
                                "\u6700\u540e\u6d3b\u8dc3\u65f6\u95f4\u4e3a\u7a7a");
                    }else {
                        Log log = new Log();
                        // The threshold 30*24*60*60*1000 equals 2,592,000,000 ms. For example, a
                        // stored 1,000,000,000,000 and a current 1,002,592,000,000 differ by
                        // exactly the threshold, and since the test is >=, app_recall is sent.
                        long lastLog = log.getLogTime()*1000L;
                        // A stored value that is not a number throws NumberFormatException here.
                        // The inner catch logs it, and the last-active time is still rewritten
                        // below.
                        long l = Long.parseLong(lastTime);
                        if (lastLog - l >= 30*24*60*60*1000L) {
                            MLog.success("App\u5b89\u88c5\u4e8b\u4ef6",
                                    "\u6700\u540e\u6d3b\u8dc3\u65f6\u95f4\u81f3\u4eca\u5df2\u8d85\u8fc730\u5929\uff0c\u89e6\u53d1app_recall\u4e8b\u4ef6\u4e0a\u62a5:"
                                            + lastTime);
                            // Saved to the field before selfEvent runs, so the recall event
                            // reports the previous activity time rather than the one about to be
                            // stored.
                            lastActiveTime = l;
                            selfEvent("app_recall");
                        }else {
                            MLog.success("App\u5b89\u88c5\u4e8b\u4ef6",
                                    "\u6700\u540e\u6d3b\u8dc3\u65f6\u95f4\u81f3\u4eca\u672a\u8d85\u8fc730\u5929");
                        }
                    }
                }catch (Exception exception) {
                    MLog.error("App\u5b89\u88c5\u4e8b\u4ef6",
                            "app_recall\u4e8b\u4ef6\u68c0\u6d4b\u5931\u8d25\uff1a" + exception.getMessage());
                }

            }
            // This write runs after the recall check. Writing first would make the comparison
            // always see a gap of zero.
            Log log = new Log();
            long logTime = log.getLogTime()*1000L;
            SaveData.getInstance().saveData(
                    SaveData.getInstance().lastActiveTime,logTime+"");
        }catch (Exception e){
            e.printStackTrace();
            MLog.error("App\u5b89\u88c5\u4e8b\u4ef6",
                    "App\u5b89\u88c5\u4e8b\u4ef6\u89e6\u53d1\u5931\u8d25\uff1a" + e.getMessage());
        }
    }

    private void initSuccessEvent() {
        selfEvent("sdk_init_success");
    }

    /**
     * Sends the referrer event. selfEvent reads the outcome back from SaveData instead of
     * receiving it as a parameter.
     */
    private void googleRefererEvent() {
        selfEvent("gp_install_referrer");
    }


    /**
     * Adds the device snapshot fields that go with the device_info, gp_install_referrer,
     * app_install, app_recall and sdk_init_success events.
     */
    private void assignSelfTrackUnique(Map<String,Object> eventProperties) {
        eventProperties.put("#system_language",
                BDCConfig.getInstance().getSystemLanguage());
        eventProperties.put("#disk",
                BDCConfig.getInstance().getDisk());
        eventProperties.put("#ram",
                BDCConfig.getInstance().getRam());
        eventProperties.put("#screen_height",
                BDCConfig.getInstance().getScreenHeight());
        eventProperties.put("#screen_width",
                BDCConfig.getInstance().getScreenWidth());
        eventProperties.put("#install_time",
                BDCConfig.getInstance().getInstallTime());
    }

    /**
     * Session id is the one field that track logs, self events and user logs all get through this
     * method.
     */
    private void allEventPublic(Map<String,Object> eventProperties) {
        eventProperties.put("#session_id",
                BDCConfig.getInstance().getSessionId());
    }

    /**
     * 填充 track 事件公共属性
     *
     * @param eventProperties：单独的事件属性集合
     */

    private void allTrackPublic(Map<String,Object> eventProperties) {
        // These puts overwrite anything already in the map under the same keys, including caller
        // properties on track events. The merge steps that run afterwards only fill keys that are
        // still missing.
        eventProperties.put("#channel_id",channelId);
        eventProperties.put("#app_channel_id",appChannelId);
        eventProperties.put("#img_channel_id",imgChannelId);
        eventProperties.put("#device_model",
                BDCConfig.getInstance().getDeviceModel());
        eventProperties.put("#manufacturer",
                BDCConfig.getInstance().getManufacturer());
        eventProperties.put("#sdk_type",
                BDCConfig.getInstance().getSdkType());
        eventProperties.put("#sdk_version",
                BDCConfig.getInstance().getSDKVersion());
        eventProperties.put("#app_version",
                BDCConfig.getInstance().getClientVersion());
        eventProperties.put("#app_version_code",
                BDCConfig.getInstance().getClientVersionCode());
        eventProperties.put("#brand",
                BDCConfig.getInstance().getBrand());
        eventProperties.put("#bundle_id",
                BDCConfig.getInstance().getBundleId());
        eventProperties.put("#platform",
                BDCConfig.getInstance().getPlatform());
        eventProperties.put("#os",
                BDCConfig.getInstance().getOS());
        eventProperties.put("#network_type",
                BDCConfig.getInstance().getNetworkType());
        eventProperties.put("#sim_carrier",
                BDCConfig.getInstance().getNetWorkCarrier());
        eventProperties.put("#system_version",
                BDCConfig.getInstance().getSystemVersion());
        eventProperties.put("#data_source",
                BDCConfig.getInstance().getDataSource());
        // Identifier fields and the session id are added last, also by overwriting put.
        addAllTrackEvent(eventProperties);
        allEventPublic(eventProperties);
    }

    /**
     * Track 上报唯一指定的独立单独字段
     *
     * @param eventProperties：唯一指定的属性集合
     */
    private void addAllTrackEvent(Map<String,Object> eventProperties) {
        // Puts the raw BDCConfig values, not the "null"-string fallbacks of this class's public
        // getters. A missing identifier is therefore serialized as whatever BDCConfig returns for
        // it.
        eventProperties.put("#user_agent", BDCConfig.getInstance().getUA());
        eventProperties.put("#device_key", BDCConfig.getInstance().getDeviceKey());
        eventProperties.put("#oaid", BDCConfig.getInstance().getOAID());
        eventProperties.put("#gaid", BDCConfig.getInstance().getGAID());
        eventProperties.put("#android_id", BDCConfig.getInstance().getAndroidId());
        eventProperties.put("#idfa", BDCConfig.getInstance().getIDFA());
        eventProperties.put("#idfv", BDCConfig.getInstance().getIDFV());
        eventProperties.put("#ads_json", BDCConfig.getInstance().getAds_json());
    }

    /**
     * 设置渠道信息
     *
     * 初始化接口之前调用 setChannelInfo 接口，则在初始化完成后上报 channel_info 事件
     * <p>
     * 初始化接口之后调用 setChannelInfo 接口直接上报 channel_info 事件
     * <p>
     * 渠道信息，若无参数传空字符串即可
     */
    public void setChannelInfo(String channel_id, String app_channel_id, String img_channel_id) {
        try {
            // Each argument overwrites its field only when non-empty, so passing "" for one value
            // keeps what an earlier call set. Any non-empty argument marks channel_info as
            // pending.
            if (!TextUtils.isEmpty(channel_id)) {
                this.channelId = channel_id;
                channelEvent = true;
            }
            if (!TextUtils.isEmpty(app_channel_id)) {
                this.appChannelId = app_channel_id;
                channelEvent = true;
            }
            if (!TextUtils.isEmpty(img_channel_id)) {
                this.imgChannelId = img_channel_id;
                channelEvent = true;
            }
            MLog.log("\u5f53\u524d\u901a\u8fc7setChannelInfo\u63a5\u53e3\u4f20\u5165\u6e20\u9053\u4fe1\u606f-channel_id\uff1a", channel_id);
            MLog.log("\u5f53\u524d\u901a\u8fc7setChannelInfo\u63a5\u53e3\u4f20\u5165\u6e20\u9053\u4fe1\u606f-app_channel_id\uff1a", app_channel_id);
            MLog.log("\u5f53\u524d\u901a\u8fc7setChannelInfo\u63a5\u53e3\u4f20\u5165\u6e20\u9053\u4fe1\u606f-img_channel_id\uff1a", img_channel_id);
            // After a successful init, the event is sent right away. Before init, the flag stays
            // set and init sends the event once the client exists. A call with only empty values
            // sends nothing.
            if (channelEvent) {
                if (!isAllowInit){
                    channelEvent = false;
                    selfEvent("channel_info");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            MLog.error("BDCSDK-setChannelInfo",
                    "BDCSDK-setChannelInfo\u63a5\u53e3\u8c03\u7528\u65f6\u4f20\u5165\u53d1\u751f\u5f02\u5e38\uff1a"
                            + e.getMessage());
        }
    }

    private void checkDeviceInfo() {
        // Before init has built the client nothing can be sent; init runs this check again.
        if (client == null) {
            return;
        }
        try {
            // The fingerprint layout is OAID|GAID|android id|md5(UA). checkValue relies on this
            // field order, and this same string is what gets stored.
            String checkV = BDCConfig.getInstance().getOAID() + "|" +
                    BDCConfig.getInstance().getGAID() + "|" +
                    BDCConfig.getInstance().getAndroidId() + "|" +
                    BDCConfig.getInstance().md5(BDCConfig.getInstance().getUA());

            String deviceInfo = SaveData.getInstance()
                    .getData(SaveData.getInstance().deviceInfo);
            // With no stored fingerprint, this is the first run: the fingerprint is stored and
            // device_info is sent unconditionally.
            if (TextUtils.isEmpty(deviceInfo)) {
                SaveData.getInstance().saveData(
                        SaveData.getInstance().deviceInfo,
                        checkV);
                MLog.success("\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6",
                        "\u9996\u6b21\u89e6\u53d1\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6\u4e0a\u62a5");
                selfEvent("device_info");
            }else {
                // When no change is detected, the stored string is left alone. A field that only
                // became empty therefore keeps its old stored value.
                if (checkValue(checkV, deviceInfo)) {
                    MLog.success("\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6",
                            "\u89e6\u53d1\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6\u4e0a\u62a5");
                    selfEvent("device_info");
                    SaveData.getInstance().saveData(
                            SaveData.getInstance().deviceInfo,
                            checkV);
                }else {
                    MLog.success("\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6",
                            "\u5df2\u4e0a\u62a5\u8fc7\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6\uff0c\u4e14\u672c\u6b21\uff1a"
                                    + "OAID;GAID;SSAID;md5(UA);"
                                    + " \u7684\u503c\u672a\u53d1\u751f\u53d8\u5316\uff0c\u672c\u6b21\u4e0d\u89e6\u53d1\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6\u4e0a\u62a5");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            MLog.error("\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6",
                    "\u8bbe\u5907\u4fe1\u606f\u4e8b\u4ef6\u89e6\u53d1\u5931\u8d25\uff1a" + e.getMessage());
        }

    }

    public void setInitValue(String app_key, String endpoint, String access_key_id,
                             String access_key_secret, String project_name,
                             String store_name) {
        this.BDC_APP_KEY = app_key;
        this.BDC_ACCESSKEY_ID = access_key_id;
        this.BDC_ACCESS_KEY_SECRET = access_key_secret;
        this.BDC_PROJECT_NAME = project_name;
        this.BDC_STORE_NAME = store_name;
        this.BDC_ENDPOINT = endpoint;
    }

    /**
     * 设置 GAID
     *
     * @param code GAID
     */
    public void setGAID(String code) {
        MLog.info("\u8bbe\u7f6eGAID\u63a5\u53e3",
                "\u63a5\u5165\u65b9\u5f53\u524d\u8c03\u7528setGAID\u63a5\u53e3\u4f20\u5165\u503c\u4e3a\uff1a" + code);
        try {
            // Rejects null or empty codes, and codes for which Utils.isFatalFrame returns true.
            // Either case leaves the stored GAID and the fingerprint untouched.
            if (!TextUtils.isEmpty(code)) {
                if (!Utils.isFatalFrame(code)) {
                    // The stored GAID is written only when it is absent or different from the new
                    // code.
                    String gaidSave = SaveData.getInstance().getData(SaveData.getInstance().gaid);
                    if (TextUtils.isEmpty(gaidSave)) {
                        SaveData.getInstance()
                                .saveData(SaveData.getInstance().gaid, code);
                    }else {
                        if (!code.equals(gaidSave)) {
                            SaveData.getInstance()
                                    .saveData(SaveData.getInstance().gaid, code);
                        }
                    }

                    BDCConfig.getInstance().clearGaid();

                    // Rebuilds the fingerprint and sends device_info if it changed. Before init
                    // this returns at once, because the client is still null.
                    checkDeviceInfo();

                    PluginHandle.getInstance().pluginSetGaid(code);
                }else {
                    MLog.error("GAID\u4f20\u5165\u9519\u8bef",
                            "\u63a5\u5165\u65b9\u5f53\u524d\u4f20\u5165GAID\u5168\u90e8\u4e3a0\uff0c\u65e0\u6548\u3002GAID\uff1a"
                                    + code);
                }
            }else {
                MLog.error("GAID\u4f20\u5165\u9519\u8bef", "\u63a5\u5165\u65b9\u5f53\u524d\u4f20\u5165GAID\u4e3a\u7a7a");
            }
        }catch (Exception e) {
            e.printStackTrace();
            MLog.error("setGAID\u63a5\u53e3", "setGAID\u63a5\u53e3\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * 设置 OAID
     *
     * @param code OAID
     */
    public void setOAID(String code) {
        MLog.info("\u8bbe\u7f6eOAID\u63a5\u53e3",
                "\u63a5\u5165\u65b9\u5f53\u524d\u8c03\u7528setOAID\u63a5\u53e3\u4f20\u5165\u503c\u4e3a\uff1a" + code);
        try {
            if (!TextUtils.isEmpty(code)) {
                if (!Utils.isFatalFrame(code)) {
                    String oaidSave = SaveData.getInstance().getData(SaveData.getInstance().oaid);
                    if (TextUtils.isEmpty(oaidSave)) {
                        SaveData.getInstance()
                                .saveData(SaveData.getInstance().oaid, code);
                    }else {
                        if (!code.equals(oaidSave)) {
                            SaveData.getInstance()
                                    .saveData(SaveData.getInstance().oaid, code);
                        }
                    }

                    // Same flow as setGAID, but without a BDCConfig clear call before the
                    // fingerprint check.
                    checkDeviceInfo();
                    PluginHandle.getInstance().pluginSetOAID(code);
                }else {
                    MLog.error("OAID\u4f20\u5165\u9519\u8bef",
                            "\u63a5\u5165\u65b9\u5f53\u524d\u4f20\u5165OAID\u5168\u90e8\u4e3a0\uff0c\u65e0\u6548\u3002OAID\uff1a"
                                    + code);
                }
            }else {
                MLog.error("OAID\u4f20\u5165\u9519\u8bef", "\u63a5\u5165\u65b9\u5f53\u524d\u4f20\u5165OAID\u4e3a\u7a7a");
            }
        }catch (Exception e) {
            e.printStackTrace();
            MLog.error("setOAID\u63a5\u53e3", "setOAID\u63a5\u53e3\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * 设置广告信息 ADSJSON，并上报 ads_json 事件
     *
     * @param adsJson Json类型字符串
     */
    public void setAdsJson(String adsJson) {
        MLog.info("\u8bbe\u7f6eAdsJson\u63a5\u53e3",
                "\u63a5\u5165\u65b9\u5f53\u524d\u8c03\u7528setAdsJson\u63a5\u53e3\u4f20\u5165\u503c\u4e3a\uff1a" + adsJson);
        try {
            // The value is stored in BDCConfig first, so the ads_json event that follows reads it
            // back as #ads_json. The JSON is not validated, and the event is sent on every call.
            BDCConfig.getInstance().setAdsJson(adsJson);
            adsJsonEvent(adsJson);
        }catch (Exception e) {
            e.printStackTrace();
            MLog.error("setAdsJson\u63a5\u53e3", "setAdsJson\u63a5\u53e3\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * The argument is not used here; selfEvent reads the value back from BDCConfig.
     */
    private void adsJsonEvent(String adsJson) {
        selfEvent("ads_json");
    }

    // 回调存储google信息
    public void getGoogleReferrer(Activity activity) { //获取google referer
        try {
            MLog.log("\u83b7\u53d6Google_Referrer", "\u5f00\u59cb\u83b7\u53d6Google_Referrer");
            // The lookup runs only while nothing is stored under the referrer key. Every outcome,
            // whether a success or a failure marker, gets stored. After one attempt, later
            // launches go straight to the else branch and send no further gp_install_referrer
            // event.
            String googleReferrerInfo = SaveData.getInstance().getData(SaveData.getInstance().googleReferrer);
            if (TextUtils.isEmpty(googleReferrerInfo)) {
                InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(activity).build();
                // startConnection returns immediately. Each listener method below saves an
                // outcome, sends the event and ends the connection in its finally block.
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        try {
                            // On OK, the referrer details are stored as an ordered JSON object.
                            // Any other response code is stored as the failure prefix followed by
                            // the numeric code.
                            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                JSONObject object = new JSONObject(true);
                                object.fluentPut("referrer_info", response.getInstallReferrer());
                                object.fluentPut("install_version", response.getInstallVersion());
                                object.fluentPut("referrer_click_time", response.getReferrerClickTimestampSeconds());
                                object.fluentPut("app_install_time", response.getInstallBeginTimestampSeconds());
                                object.fluentPut("referrer_click_time_server", response.getReferrerClickTimestampServerSeconds());
                                object.fluentPut("app_install_time_server", response.getInstallBeginTimestampServerSeconds());
                                object.fluentPut("instant_experience_launched", response.getGooglePlayInstantParam());
                                SaveData.getInstance().saveData(SaveData.getInstance().googleReferrer, object.toJSONString());
                            }else {
                                SaveData.getInstance().saveData(SaveData.getInstance().googleReferrer, googleFailName+responseCode);
                            }
                            MLog.log("\u83b7\u53d6Google_Referrer\u7ed3\u679c\uff1a",SaveData.getInstance().getData(SaveData.getInstance().googleReferrer));
                            // The event is sent after saving, because selfEvent reads the outcome
                            // from SaveData to set #install_referrer_state.
                            googleRefererEvent();
                        }catch (Exception e) {
                            e.printStackTrace();
                            MLog.error("\u83b7\u53d6Google_Referrer\u5f02\u5e382","\u83b7\u53d6Google_Referrer\u5f02\u5e38\uff1a" + e.getMessage());
                            SaveData.getInstance().saveData(SaveData.getInstance().googleReferrer, googleFailName+"exception_two");
                            googleRefererEvent();
                        }finally {
                            referrerClient.endConnection();
                        }
                    }
                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        try {
                            MLog.error("\u83b7\u53d6Google_Referrer\u5931\u8d25","onInstallReferrerServiceDisconnected");
                            SaveData.getInstance().saveData(SaveData.getInstance().googleReferrer, googleFailName+"onInstallReferrerServiceDisconnected");
                            googleRefererEvent();
                        }catch (Exception e){
                            e.printStackTrace();
                            MLog.error("\u83b7\u53d6Google_Referrer\u5f02\u5e383","\u83b7\u53d6Google_Referrer\u5f02\u5e38\uff1a" + e.getMessage());
                            SaveData.getInstance().saveData(SaveData.getInstance().googleReferrer, googleFailName+"exception_three");
                            googleRefererEvent();
                        }finally {
                            referrerClient.endConnection();
                        }
                    }
                });
            }else {
                MLog.log("\u83b7\u53d6Google_Referrer",
                        "\u5df2\u83b7\u53d6\u8fc7Google_Referrer\uff0c\u672c\u6b21\u4e0d\u518d\u91cd\u65b0\u83b7\u53d6\u53ca\u4e0a\u62a5\u4e8b\u4ef6\uff1a"
                                + googleReferrerInfo);
            }
        }catch (Exception e) {
            e.printStackTrace();
            MLog.error("\u83b7\u53d6Google_Referrer\u5f02\u5e381","\u83b7\u53d6Google_Referrer\u5f02\u5e38\uff1a" + e.getMessage());
            SaveData.getInstance().saveData(SaveData.getInstance().googleReferrer, googleFailName+"exception_one");
            googleRefererEvent();
        }catch (Error error) {
            // Catching Error as well keeps linkage failures, such as the referrer library being
            // absent at runtime, from escaping into init. This path stores a marker but sends no
            // event.
            error.printStackTrace();
            MLog.error("\u83b7\u53d6Google_Referrer\u9519\u8bef\uff08\u56fd\u5185\u6e38\u620f\u8bf7\u5ffd\u7565\u8be5\u62a5\u9519\uff0c\u6d77\u5916\u6e38\u620f\u8bf7\u6dfb\u52a0\u4f9d\u8d56\u5e76\u53c2\u8003BDC\u6587\u6863\u914d\u7f6e\u6df7\u6dc6\u89c4\u5219\uff1aimplementation \"com.android.installreferrer:installreferrer:2.2\"\uff09",
                    "\u9519\u8bef\u5185\u5bb9\uff1a" + error.getMessage());
            SaveData.getInstance().saveData(SaveData.getInstance().googleReferrer, googleFailName+"error");
        }
    }

    /**
     *  设置动态获取公共属性的回调
     *
     */
    public void dynamicPublicAttribute(DynamicPublicAttribute attribute) {
        // A null callback is refused, and the previous one is kept. A non-null callback replaces
        // any earlier one, with an error log as notice.
        if (attribute == null) {
            MLog.error("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027\u5931\u8d25",
                    "\u4e0d\u5141\u8bb8\u4f20\u5165\u4e3a\u7a7a\u7684DynamicPublicAttribute");
        }else {
            if (dynamicPublicAttribute != null) {
                MLog.error("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027\u5c06\u88ab\u66ff\u6362",
                        "\u52a8\u6001\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u6b64\u524d\u5df2\u7ecf\u8bbe\u7f6e\u8fc7\uff0c\u672c\u6b21\u4e3a\u66ff\u6362\u64cd\u4f5c\u3002");
            }
            dynamicPublicAttribute = attribute;
        }
    }

    /**
     *  设置以 JSON 字符串形式动态获取公共属性的回调
     */
    public void dynamicPublicAttributeValue(DynamicPublicAttributeValue attribute) {
        // Same replacement rule as dynamicPublicAttribute, applied to the callback that returns a
        // JSON string.
        if (attribute == null) {
            MLog.error("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027\u5931\u8d25",
                    "\u4e0d\u5141\u8bb8\u4f20\u5165\u4e3a\u7a7a\u7684DynamicPublicAttributeValue");
        }else {
            if (dynamicPublicAttributeValue != null) {
                MLog.error("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027\u5c06\u88ab\u66ff\u6362",
                        "\u52a8\u6001\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u6b64\u524d\u5df2\u7ecf\u8bbe\u7f6e\u8fc7\uff0c\u672c\u6b21\u4e3a\u66ff\u6362\u64cd\u4f5c\u3002");
            }
            dynamicPublicAttributeValue = attribute;
        }
    }

    /**
     * 设置 track 事件公共属性
     *
     * @param properties：用户传入信息
     */
    public void setPublicAttribute (Map<String,Object> properties) {
        if (properties == null) {
            MLog.error("\u8bbe\u7f6e\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                    "\u8bf7\u4f20\u5165\u4e0d\u4e3a\u7a7a\u7684properties");
            return;
        }
        // Keys are validated with the same rules as event properties, so an invalid key or a bad
        // #amount or #unit is dropped rather than stored. Valid keys overwrite earlier values, and
        // other existing keys remain.
        Map<String,Object> checkEvent = strongCheckMap(properties);
        Set<String> stringKeySet = checkEvent.keySet();
        for (String key : stringKeySet) {
            if (publicAttribute.containsKey(key)) {
                MLog.success("\u8bbe\u7f6e\u516c\u5171\u5c5e\u6027\u63d0\u793a",
                        "\u516c\u5171\u5c5e\u6027<" + key
                                + ">\u5df2\u5b58\u5728\uff0c\u5f53\u524d\u4e3a\u8986\u76d6\u64cd\u4f5c\u3002\u8be5\u5c5e\u6027\u503c<"
                                + publicAttribute.get(key) + "> \u5c06\u88ab\u8986\u76d6\u3002");
                publicAttribute.remove(key);
            }
            publicAttribute.put(key, checkEvent.get(key));
            MLog.success("\u8bbe\u7f6e\u516c\u5171\u5c5e\u6027\u6210\u529f",
                    "\u8bbe\u7f6e\u516c\u5171\u5c5e\u6027\u540d\u79f0\uff1a" + key + ";   \u5c5e\u6027\u503c\uff1a"
                            + checkEvent.get(key));
        }
    }

    /**
     * 设置事件公共属性（注意⚠️：该接口仅限于 BDC-SDK 自采集 Track 事件：
     * 包含：login,logout,device_info,gp_install_referrer,app_install,app_recall,
     * sdk_init_success,ads_json,channel_info
     * 设置后，所有上报的 BDC-SDK 自采集 Track 事件，都会加上此属性
     *
     * @param properties：用户传入信息
     */
    public void setSelfEventAttribute(Map<String,Object> properties) {
        if (properties == null) {
            MLog.error("\u8bbe\u7f6e\u81ea\u91c7\u96c6\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                    "\u8bf7\u4f20\u5165\u4e0d\u4e3a\u7a7a\u7684properties");
            return;
        }
        // Same validation and overwrite rule as setPublicAttribute, but this map is merged only
        // into self events.
        Map<String,Object> checkEvent = strongCheckMap(properties);
        Set<String> stringKeySet = checkEvent.keySet();
        for (String key : stringKeySet) {
            if (selfEventPublicAttribute.containsKey(key)) {
                MLog.log("\u8bbe\u7f6e\u81ea\u91c7\u96c6\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u63d0\u793a",
                        "\u81ea\u91c7\u96c6\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027<" + key
                                + ">\u5df2\u5b58\u5728\uff0c\u5f53\u524d\u4e3a\u8986\u76d6\u64cd\u4f5c\u3002\u8be5\u5c5e\u6027\u503c<"
                                + selfEventPublicAttribute.get(key) + "> \u5c06\u88ab\u8986\u76d6\u3002");
                selfEventPublicAttribute.remove(key);
            }
            selfEventPublicAttribute.put(key, checkEvent.get(key));
            MLog.log("\u8bbe\u7f6e\u81ea\u91c7\u96c6\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u6210\u529f",
                    "\u8bbe\u7f6e\u81ea\u91c7\u96c6\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u540d\u79f0\uff1a" + key
                            + ";   \u5c5e\u6027\u503c\uff1a" + checkEvent.get(key));
        }
    }

    /**
     * 设置所有事件公共属性（对 BDC-SDK 自采集事件及 track 事件生效，事件中已存在的同名属性不会被覆盖）
     *
     * @param properties：用户传入信息
     */
    public void setAllEventAttribute(Map<String,Object> properties) {
        if (properties == null) {
            MLog.error("\u8bbe\u7f6e\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                    "\u8bf7\u4f20\u5165\u4e0d\u4e3a\u7a7a\u7684properties");
            return;
        }
        // Same validation and overwrite rule again. This map is merged into both track and self
        // events, always after the other layers, so it loses any key clash.
        Map<String,Object> checkEvent = strongCheckMap(properties);
        Set<String> stringKeySet = checkEvent.keySet();
        for (String key : stringKeySet) {
            if (selfAllPublicAttribute.containsKey(key)) {
                MLog.log("\u8bbe\u7f6e\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u63d0\u793a",
                        "\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027<" + key
                                + ">\u5df2\u5b58\u5728\uff0c\u5f53\u524d\u4e3a\u8986\u76d6\u64cd\u4f5c\u3002\u8be5\u5c5e\u6027\u503c<"
                                + selfAllPublicAttribute.get(key) + "> \u5c06\u88ab\u8986\u76d6\u3002");
                selfAllPublicAttribute.remove(key);
            }
            selfAllPublicAttribute.put(key, checkEvent.get(key));
            MLog.log("\u8bbe\u7f6e\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u6210\u529f",
                    "\u8bbe\u7f6e\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u540d\u79f0\uff1a" + key
                            + ";   \u5c5e\u6027\u503c\uff1a" + checkEvent.get(key));
        }
    }

    /**
     * 删除所有自采集Track事件公共属性
     *
     */
    public void clearSelfEventAttribute() {
        // Clearing an already empty map is reported as a failure and changes nothing.
        if (selfEventPublicAttribute.size() == 0) {
            MLog.error("\u5220\u9664\u6240\u6709\u81ea\u91c7\u96c6\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                    "\u5f53\u524d\u5e76\u672a\u8bbe\u7f6e\u8fc7\u516c\u5171\u5c5e\u6027\uff0c\u4e0d\u5141\u8bb8\u8c03\u7528\u5220\u9664\u63a5\u53e3");
            return;
        }
        selfEventPublicAttribute.clear();
        MLog.success("\u5220\u9664\u6240\u6709\u81ea\u91c7\u96c6\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u63d0\u793a",
                "\u6240\u6709\u5df2\u8bbe\u7f6e\u7684\u81ea\u91c7\u96c6Track\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u5220\u9664\u6210\u529f\u3002");
    }

    /**
     * 删除通过 setAllEventAttribute 设置的所有事件公共属性
     *
     */
    public void clearAllEventAttribute() {
        // Same empty-check rule as clearSelfEventAttribute, applied to the map shared by track and
        // self events.
        if (selfAllPublicAttribute.size() == 0) {
            MLog.error("\u5220\u9664\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                    "\u5f53\u524d\u5e76\u672a\u8bbe\u7f6e\u8fc7\u516c\u5171\u5c5e\u6027\uff0c\u4e0d\u5141\u8bb8\u8c03\u7528\u5220\u9664\u63a5\u53e3");
            return;
        }
        selfAllPublicAttribute.clear();
        MLog.success("\u5220\u9664\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u63d0\u793a",
                "\u6240\u6709\u5df2\u8bbe\u7f6e\u7684\u81ea\u91c7\u96c6Track\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u5220\u9664\u6210\u529f\u3002");
    }

    /**
     * 删除所有track公共属性
     *
     */
    public void clearPublicAttribute() {
        // Clears only the track-only layer. The dynamic callbacks and the other two maps are
        // unaffected.
        if (publicAttribute.size() == 0) {
            MLog.error("\u5220\u9664\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                    "\u5f53\u524d\u5e76\u672a\u8bbe\u7f6e\u8fc7\u516c\u5171\u5c5e\u6027\uff0c\u4e0d\u5141\u8bb8\u8c03\u7528\u5220\u9664\u63a5\u53e3");
            return;
        }
        publicAttribute.clear();
        MLog.success("\u5220\u9664\u6240\u6709\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u63d0\u793a",
                "\u6240\u6709\u5df2\u8bbe\u7f6eTrack\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u5220\u9664\u6210\u529f\u3002");
    }

    /**
     * 删除指定的track公共属性
     *
     */
    public void deletePublicAttribute(Set<String> propertiesKeys) {
        // Rejects a null or empty key set, and does nothing when no public attribute exists.
        // Otherwise each key is removed if present, and a missing key is only logged.
        if (propertiesKeys == null || propertiesKeys.size() == 0){
            MLog.error("\u5220\u9664\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                    "\u8bf7\u4f20\u5165\u4e0d\u4e3a\u7a7a\u7684deletePublicAttribute");
            return;
        }
        if (publicAttribute.size() == 0) {
            MLog.error("\u5220\u9664\u516c\u5171\u5c5e\u6027\u63a5\u53e3\u8c03\u7528\u5931\u8d25",
                    "\u5f53\u524d\u5e76\u672a\u8bbe\u7f6e\u8fc7\u516c\u5171\u5c5e\u6027\uff0c\u4e0d\u5141\u8bb8\u8c03\u7528\u5220\u9664\u63a5\u53e3");
            return;
        }
        for (String key : propertiesKeys) {
            if (publicAttribute.containsKey(key)) {
                publicAttribute.remove(key);
                MLog.success("\u5220\u9664\u516c\u5171\u5c5e\u6027\u6210\u529f",
                        "\u5220\u9664\u516c\u5171\u5c5e\u6027\u6210\u529f\uff0c\u516c\u5171\u5c5e\u6027\u540d\u79f0\uff1a"
                                + key);
            }else {
                MLog.success("\u5220\u9664\u516c\u5171\u5c5e\u6027\u5931\u8d25",
                        "\u5f53\u524d\u5df2\u8bbe\u7f6e\u516c\u5171\u5c5e\u6027\u4e2d\u4e0d\u5305\u542b\u672c\u6b21\u4f20\u5165\u503c\uff1a"
                                + key);
            }
        }
    }

    /**
     * 获取所有track事件公共属性
     *
     */
    public Map<String, Object> getPublicAttribute () {
        if (publicAttribute.size() == 0) {
            MLog.error("\u83b7\u53d6\u5df2\u8bbe\u7f6e\u7684\u516c\u5171\u5c5e\u6027",
                    "\u5f53\u524d\u672a\u8bbe\u7f6e\u8fc7\u516c\u5171\u5c5e\u6027\uff0c\u8be5\u63a5\u53e3\u5c06\u8fd4\u56desize\u4e3a0\u7684\u7a7aHashMap<String,Object>\u96c6\u5408\u3002");
        }
        // Returns the static map itself, so any change the caller makes to it affects later track
        // events. It is returned even when empty, after logging.
        return publicAttribute;
    }

    private HashMap<String,Object> strongCheckMap(Map<String,Object> properties) {
        // Always returns a fresh HashMap, empty when the input is null, so callers can add to it
        // without touching the map they passed in.
        HashMap<String,Object> strongMap = new HashMap<>();
        if (properties == null) {
            return strongMap;
        }
        Set<String> propertyKeys = properties.keySet();
        for (String propertyKey : propertyKeys) {
            // Keys that fail propertiesCheck are dropped. Values are copied as given, except that
            // #amount must be a non-null Number and #unit must be a non-null key of CheckUnit's
            // unit map. For example, {"#amount": 9.9} is kept, {"#amount": "9.9"} is dropped, and
            // {"Price": 1} is dropped for its uppercase key.
            if (propertiesCheck(propertyKey)) {
                if (propertyKey.equals("#amount")) {
                    Object amount = properties.get("#amount");
                    if (amount == null) {
                        MLog.error("\u65e5\u5fd7\u6821\u9a8c\u4e0d\u5408\u6cd5",
                                "\u4f20\u5165BDC-SDK\u7684\u5f53\u524d\u4e8b\u4ef6\u4e2d\u53c2\u6570\u540d\u79f0 \"#amount\" \u7684\u503c\u4e0d\u5141\u8bb8\u4e3anull");
                        continue;
                    }
                    if (!(amount instanceof Number)) {
                        MLog.error("\u65e5\u5fd7\u6821\u9a8c\u4e0d\u5408\u6cd5",
                                "\u4f20\u5165BDC-SDK\u7684\u5f53\u524d\u4e8b\u4ef6\u4e2d\u53c2\u6570\u540d\u79f0 \"#amount\" \u7684\u503c\u5fc5\u987b\u4e3a\u6570\u503c\u7c7b\u578b\uff0c\u5df2\u5c06\u8be5\u5c5e\u6027\u5220\u9664\uff1a"
                                        + amount);
                        continue;
                    }
                }
                if (propertyKey.equals("#unit")) {
                    Object unit = properties.get("#unit");
                    if (unit == null) {
                        MLog.error("\u65e5\u5fd7\u6821\u9a8c\u4e0d\u5408\u6cd5",
                                "\u4f20\u5165BDC-SDK\u7684\u5f53\u524d\u4e8b\u4ef6\u4e2d\u53c2\u6570\u540d\u79f0 \"#unit\" \u7684\u503c\u4e0d\u5141\u8bb8\u4e3anull");
                        continue;
                    }
                    if (!CheckUnit.getInstance().getUnit().containsKey(unit)) {
                        MLog.error("\u65e5\u5fd7\u6821\u9a8c\u4e0d\u5408\u6cd5",
                                "\u4f20\u5165BDC-SDK\u7684\u5f53\u524d\u4e8b\u4ef6\u4e2d\u53c2\u6570\u540d\u79f0 \"#unit\" \u7684\u503c\u5fc5\u987b\u4e3a\u6307\u5b9a\u7c7b\u578b\uff0c\u5df2\u5c06\u8be5\u5c5e\u6027\uff1a"
                                        + unit
                                        + "\u5220\u9664\u3002\u6307\u5b9a\u7c7b\u578b\u8be6\u60c5\u8bf7\u8054\u7cfbBDC\u5bf9\u63a5\u4eba\u3002");
                        continue;
                    }
                }
                strongMap.put(propertyKey ,properties.get(propertyKey));
            }else {
                MLog.error("\u65e5\u5fd7\u6821\u9a8c\u4e0d\u5408\u6cd5",
                        "\u4f20\u5165BDC-SDK\u7684\u5f53\u524d\u4e8b\u4ef6\u4e2d\u53c2\u6570\u540d\u79f0\u4e0d\u5408\u6cd5\uff0c\u5b57\u6bb5\u540d\u79f0\u6821\u9a8c\u89c4\u5219\u300a\u5c0f\u5199\u5b57\u6bcd\u5f00\u5934\u3001\u4ec5\u5141\u8bb8\u5305\u542b\u5c0f\u5199\u5b57\u6bcd \u6570\u5b57 \u4e0b\u5212\u7ebf\u3001\u6700\u5927\u957f\u5ea650\u4f4d\u300b\n\u975e\u6cd5\u53c2\u6570\u540d\u79f0\uff1a"
                                + propertyKey + "\n\u5df2\u5c06\u8be5\u5c5e\u6027\u5220\u9664\u3002");
            }
        }
        return strongMap;
    }

    private static boolean propertiesCheck(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // A single leading '#' is removed before matching. "#" alone is rejected, and "##a" fails
        // because "#a" does not match.
        if (key.startsWith("#")) {
            if (key.length() == 1) {
                return false;
            }
            key = key.substring(1);
        }
        Matcher isPropertyValidMatcher = VALID_PROPERTY_PATTERN.matcher(key);
        return isPropertyValidMatcher.matches();
    }

    private void selfEvent(String eventType) {
        try {
            Log log = new Log();
            // An ordered JSONObject is used here as the Map for the log content.
            Map<String,Object> logMap = new JSONObject(true);
            logMap.put("#appkey", BDC_APP_KEY);
            logMap.put("#time", log.getLogTime() * 1000L);
            logMap.put("#log_uuid",
                    BDCConfig.getInstance().getLogUuid());
            logMap.put("#type", "track");
            logMap.put("#device_id", BDCConfig.getInstance().getDeviceId());
            Map<String,Object> selfProperties = new HashMap<>();
            logMap.put("#event_name", eventType);
            // Only login, logout, app_install and app_recall carry #account_id and #role_key.
            // Login and logout also refresh the stored last-active time, which pushes back the
            // next app_recall.
            if (eventType.equals("login")) {
                logMap.put("#account_id", AccountId);
                logMap.put("#role_key", RoleKey);
                SaveData.getInstance().saveData(
                        SaveData.getInstance().lastActiveTime,
                        log.getLogTime()*1000L+"");
            }else if (eventType.equals("logout")) {
                logMap.put("#account_id", AccountId);
                logMap.put("#role_key", RoleKey);
                SaveData.getInstance().saveData(
                        SaveData.getInstance().lastActiveTime,
                        log.getLogTime()*1000L+"");
            }else if (eventType.equals("device_info")) {
                assignSelfTrackUnique(selfProperties);
            }else if (eventType.equals("gp_install_referrer")) {
                assignSelfTrackUnique(selfProperties);
                String googleRef = SaveData.getInstance()
                        .getData(SaveData.getInstance().googleReferrer);
                if (TextUtils.isEmpty(googleRef)) {
                    MLog.error("gp_install_referrer\u81ea\u91c7\u96c6\u4e8b\u4ef6",
                            "\u5f53\u524d\u672a\u83b7\u53d6\u5230\u5b89\u88c5\u5305\u4fe1\u606f\uff0c\u4e0d\u5e94\u51fa\u73b0\u8fd9\u79cd\u60c5\u51b5\uff0c\u8bf7\u8054\u7cfbBDC\u5bf9\u5e94\u6280\u672f\u652f\u6301\u4eba\u5458\u6392\u67e5\u539f\u56e0");
                }else {
                    // A stored value that begins with the failure prefix marks the lookup as
                    // failed. Anything else, normally the referrer JSON, counts as success. The
                    // raw stored string is sent as #install_referrer_msg.
                    if (googleRef.startsWith(googleFailName)) {
                        selfProperties.put("#install_referrer_state",
                                "fail");
                    }else {
                        selfProperties.put("#install_referrer_state",
                                "success");
                    }
                    selfProperties.put("#install_referrer_msg",
                            SaveData.getInstance().getData(SaveData.getInstance().googleReferrer));
                }
            }else if (eventType.equals("app_install")) {
                logMap.put("#account_id", AccountId);
                logMap.put("#role_key", RoleKey);
                assignSelfTrackUnique(selfProperties);
            }else if (eventType.equals("app_recall")) {
                logMap.put("#account_id", AccountId);
                logMap.put("#role_key", RoleKey);
                selfProperties.put("#prev_active_time", lastActiveTime);
                assignSelfTrackUnique(selfProperties);
            }else if (eventType.equals("sdk_init_success")) {
                assignSelfTrackUnique(selfProperties);
            }else if (eventType.equals("ads_json")) {
                selfProperties.put("#ads_json",
                        BDCConfig.getInstance().getAds_json());
                selfProperties.put("#install_time" ,
                        BDCConfig.getInstance().getInstallTime());
            }else if (eventType.equals("channel_info")) {
                // channel_info 事件只携带公共属性
            }

            // Common device fields are added after the event-specific ones and overwrite them on
            // any clash. The two attribute layers then only fill keys that are still missing.
            // selfEventPublicAttribute is applied before selfAllPublicAttribute, so it wins when
            // both define a key.
            allTrackPublic(selfProperties);

            for (String key : selfEventPublicAttribute.keySet()) {
                if (selfProperties.containsKey(key)) {
                    MLog.error("\u6dfb\u52a0\u516c\u5171\u5c5e\u6027",
                            "\u5f53\u524dBDC\u81ea\u91c7\u96c6\u4e8b\u4ef6\u4e2d\u5df2\u5b58\u5728\uff1a" + key
                                    + "\u3002 \u4e0d\u5141\u8bb8\u63a5\u5165\u65b9\u4f20\u5165\u3002");
                }else {
                    selfProperties.put(key, selfEventPublicAttribute.get(key));
                }
            }
            for (String key : selfAllPublicAttribute.keySet()) {
                if (selfProperties.containsKey(key)) {
                    MLog.info("\u6dfb\u52a0\u516c\u5171\u5c5e\u6027",
                            "\u5f53\u524d\u81ea\u91c7\u96c6\u4e8b\u4ef6\u4e2d\u5df2 BDC\u81ea\u91c7\u96c6/\u81ea\u91c7\u96c6\u516c\u5171 \u63a5\u53e3\u4f20\u5165\uff1a"
                                    + key
                                    + "\u3002 \u6240\u4ee5\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u4e2d\u6dfb\u52a0\u7684 <"
                                    + key + "> \u672c\u6b21\u4e0d\u751f\u6548\u3002");
                }else {
                    selfProperties.put(key, selfAllPublicAttribute.get(key));
                }
            }
            logMap.put("properties", selfProperties);
            log.putContent("data", JSON.toJSONString(logMap,
                    SerializerFeature.WriteMapNullValue));
            aliLogUpdata(log);
        }catch (Exception e) {
            e.printStackTrace();
            MLog.error("\u81ea\u91c7\u96c6\u4e8b\u4ef6",
                    "\u81ea\u91c7\u96c6\u4e8b\u4ef6\u4e0a\u62a5\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    private void mapTrackAddPublic(Log log,
                                       Map<String,Object> trackInfo,
                                       Map<String,Object> eventProperties,
                                       Map<String, Object> fixedField) throws JSONException {
        // Precedence for a key, highest first: SDK fields from allTrackPublic, which overwrite
        // caller values; then validated caller properties; then the map callback, the JSON
        // callback, publicAttribute and finally selfAllPublicAttribute, each only filling keys
        // that are still missing. For example, a caller's #os is replaced, while a caller's
        // "level" beats a public attribute "level".
        allTrackPublic(eventProperties);
        getDynamicPublicAttribute(eventProperties);
        getDynamicPublicAttributeValue(eventProperties);
        Set<String> publicKeys = publicAttribute.keySet();
        for (String key : publicKeys) {
            if (eventProperties.containsKey(key)) {
                MLog.info("\u6dfb\u52a0\u516c\u5171\u5c5e\u6027",
                        "\u5f53\u524dtrack\u4e8b\u4ef6\u4e2d\u5df2\u5b9e\u65f6\u4f20\u5165\u6216\u5df2\u901a\u8fc7\u52a8\u6001\u63a5\u53e3\u4f20\u5165\uff1a"
                                + key + "\u3002 \u6240\u4ee5\u516c\u5171\u5c5e\u6027\u4e2d\u6dfb\u52a0\u7684 <" + key
                                + "> \u672c\u6b21\u4e0d\u751f\u6548\u3002");
            }else {
                eventProperties.put(key, publicAttribute.get(key));
            }
        }
        Set<String> selfAllAttributeKeys = selfAllPublicAttribute.keySet();
        for (String key : selfAllAttributeKeys) {
            if (eventProperties.containsKey(key)) {
                MLog.info("\u6dfb\u52a0\u516c\u5171\u5c5e\u6027",
                        "\u5f53\u524dtrack\u4e8b\u4ef6\u4e2d\u5df2 \u5b9e\u65f6\u4f20\u5165/\u52a8\u6001/Track \u63a5\u53e3\u4f20\u5165\uff1a"
                                + key
                                + "\u3002 \u6240\u4ee5\u6240\u6709\u4e8b\u4ef6\u516c\u5171\u5c5e\u6027\u4e2d\u6dfb\u52a0\u7684 <"
                                + key + "> \u672c\u6b21\u4e0d\u751f\u6548\u3002");
                //  当前自定义事件中已存在公共属性中的内容，则不进行公共属性添加
            }else {
                eventProperties.put(key, selfAllPublicAttribute.get(key));
            }
        }

        trackInfo.put("properties", eventProperties);

        // As in uploadUserLog, fixedField keys replace top-level fields last, after "properties"
        // has been attached.
        if (fixedField != null) {
            MLog.error("\u9519\u8bef",
                    "\u5f53\u524d\u63a5\u53e3\u4ec5\u9650\u6d4b\u8bd5\u4f7f\u7528\uff0c\u63a5\u5165\u65b9\u8bf7\u4f7f\u7528 <public void uploadTrackLog(String event_name, Map<String,Object> properties)> \u63a5\u53e3");
            for (String key : fixedField.keySet()) {
                if (trackInfo.containsKey(key)) {
                    //  如果已经存在该字段则先删除已有数据
                    trackInfo.remove(key);
                }
                trackInfo.put(key, fixedField.get(key));
            }
        }

        // The payload is written into log here, so the caller only has to hand log to
        // aliLogUpdata.
        log.putContent("data", JSON.toJSONString(trackInfo, SerializerFeature.WriteMapNullValue));
    }

    public void getDynamicPublicAttribute(Map<String,Object> attribute) {
        if (dynamicPublicAttribute != null) {
            // Called on every track upload. A null or empty result is logged and skipped. Returned
            // keys go through strongCheckMap and only fill keys the event does not already have.
            Map<String, Object> selfProperties = dynamicPublicAttribute.getDynamicProperties();
            if (selfProperties == null || selfProperties.size() == 0) {
                MLog.error("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027",
                        "\u56de\u8c03\u8fd4\u56de\u7ed9BDC-SDK\u7684\u52a8\u6001\u5c5e\u6027\u4e0d\u5141\u8bb8\u4e3a\u7a7a");
            }else {
                Map<String, Object> checkProperties = strongCheckMap(selfProperties);
                for (String key : checkProperties.keySet()) {
                    if (attribute.containsKey(key)) {
                        MLog.info("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027\u63d0\u793a",
                                "\u5f53\u524d\u4f20\u5165Track\u4e8b\u4ef6\u4e2d\u5df2\u5b9e\u65f6\u4f20\u5165<" + key
                                        + ">\uff0c\u672c\u6b21\u4e0d\u8fdb\u884c\u52a8\u6001\u5c5e\u6027\u8bbe\u7f6e\u3002");
                    }else {
                        attribute.put(key, checkProperties.get(key));
                        MLog.info("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027\u63d0\u793a",
                                "\u5f53\u524d\u52a8\u6001\u5c5e\u6027<" + key
                                        + ">\u8bbe\u7f6e\u6210\u529f\u3002 \u5c5e\u6027\u503c<" + checkProperties.get(key) + ">");
                    }
                }
            }
        }
    }

    public void getDynamicPublicAttributeValue(Map<String,Object> attribute) {
        if (dynamicPublicAttributeValue != null) {
            String selfProperties = dynamicPublicAttributeValue.getDynamicProperties();
            if (TextUtils.isEmpty(selfProperties)) {
                MLog.error("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027",
                        "\u56de\u8c03\u8fd4\u56de\u7ed9BDC-SDK\u7684\u52a8\u6001\u5c5e\u6027\u4e0d\u5141\u8bb8\u4e3a\u7a7a\u30021");
            }else {
                // The JSON is parsed with JSON.parseObject. A parse failure throws out of the
                // track upload, and the catch there drops the event.
                Map<String, Object> selfPropertiesJson = JSON.parseObject(selfProperties);
                // An empty object such as "{}" is treated like an empty string: it is logged and
                // nothing is added.
                if (selfPropertiesJson == null || selfPropertiesJson.size() == 0) {
                    MLog.error("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027",
                            "\u56de\u8c03\u8fd4\u56de\u7ed9BDC-SDK\u7684\u52a8\u6001\u5c5e\u6027\u4e0d\u5141\u8bb8\u4e3a\u7a7a");
                }else {
                    Map<String, Object> checkProperties = strongCheckMap(selfPropertiesJson);
                    for (String key : checkProperties.keySet()) {
                        if (attribute.containsKey(key)) {
                            MLog.info("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027\u63d0\u793a",
                                    "\u5f53\u524d\u4f20\u5165Track\u4e8b\u4ef6\u4e2d\u5df2\u5b9e\u65f6\u4f20\u5165<" + key
                                            + ">\uff0c\u672c\u6b21\u4e0d\u8fdb\u884c\u52a8\u6001\u5c5e\u6027\u8bbe\u7f6e\u3002");
                        }else {
                            attribute.put(key, checkProperties.get(key));
                            MLog.info("\u8bbe\u7f6e\u52a8\u6001\u516c\u5171\u5c5e\u6027\u63d0\u793a",
                                    "\u5f53\u524d\u52a8\u6001\u5c5e\u6027<" + key
                                            + ">\u8bbe\u7f6e\u6210\u529f\u3002 \u5c5e\u6027\u503c<" + checkProperties.get(key) + ">");
                        }
                    }
                }
            }
        }
    }

    /**
     * These public getters return the literal string "null" instead of an empty or null value, so
     * hosts always get a non-empty String. getSdkType and getDeviceId instead return the BDCConfig
     * value unchanged.
     */
    public String getUA() {
        String UA = BDCConfig.getInstance().getUA();
        return TextUtils.isEmpty(UA) ? "null" : UA;
    }

    public String getDeviceKey() {
        String deviceKey = BDCConfig.getInstance().getDeviceKey();
        return TextUtils.isEmpty(deviceKey) ? "null" : deviceKey;
    }

    public String getOAID() {
        String oaid = BDCConfig.getInstance().getOAID();
        return TextUtils.isEmpty(oaid) ? "null" : oaid;
    }

    public String getGAID() {
        String gaid = BDCConfig.getInstance().getGAID();
        return TextUtils.isEmpty(gaid) ? "null" : gaid;
    }

    public String getAndroidId() {
        String androidId = BDCConfig.getInstance().getAndroidId();
        return TextUtils.isEmpty(androidId) ? "null" : androidId;
    }

    public String getAds_json() {
        String ads = BDCConfig.getInstance().getAds_json();
        return TextUtils.isEmpty(ads) ? "null" : ads;
    }

    public String getDeviceModel() {
        String deviceModel = BDCConfig.getInstance().getDeviceModel();
        return TextUtils.isEmpty(deviceModel) ? "null" : deviceModel;
    }

    public String getManufacturer() {
        String manufacturer = BDCConfig.getInstance().getManufacturer();
        return TextUtils.isEmpty(manufacturer) ? "null" : manufacturer;
    }

    public String getSdkType() {
        return BDCConfig.getInstance().getSdkType();
    }

    public String getSDKVersion() {
        String version = BDCConfig.getInstance().getSDKVersion();
        return TextUtils.isEmpty(version) ? "null" : version;
    }

    public String getClientVersion() {
        String clientVersion = BDCConfig.getInstance().getClientVersion();
        return TextUtils.isEmpty(clientVersion) ? "null" : clientVersion;
    }

    public String getClientVersionCode() {
        String clientVersionCode = BDCConfig.getInstance().getClientVersionCode();
        return TextUtils.isEmpty(clientVersionCode)
                ? "null" : clientVersionCode;
    }

    public String getBrand() {
        String brand = BDCConfig.getInstance().getBrand();
        return TextUtils.isEmpty(brand) ? "null" : brand;
    }

    public String getBundleId() {
        String bundleId = BDCConfig.getInstance().getBundleId();
        return TextUtils.isEmpty(bundleId) ? "null" : bundleId;
    }

    public String getPlatform() {
        String platform = BDCConfig.getInstance().getPlatform();
        return TextUtils.isEmpty(platform) ? "null" : platform;
    }

    public String getOS() {
        String os = BDCConfig.getInstance().getOS();
        return TextUtils.isEmpty(os) ? "null" : os;
    }

    public String getNetworkType() {
        String type = BDCConfig.getInstance().getNetworkType();
        return TextUtils.isEmpty(type) ? "null" : type;
    }

    public String getNetWorkCarrier() {
        String netWorkCarrier = BDCConfig.getInstance().getNetWorkCarrier();
        return TextUtils.isEmpty(netWorkCarrier) ? "null" : netWorkCarrier;
    }

    public String getSystemVersion() {
        String systemVersion = BDCConfig.getInstance().getSystemVersion();
        return TextUtils.isEmpty(systemVersion) ? "null" : systemVersion;
    }

    public String getDataSource() {
        String dataSource = BDCConfig.getInstance().getDataSource();
        return TextUtils.isEmpty(dataSource) ? "null" : dataSource;
    }

    public String getSystemLanguage() {
        String systemLanguage = BDCConfig.getInstance().getSystemLanguage();
        return TextUtils.isEmpty(systemLanguage) ? "null" : systemLanguage;
    }

    public String getDisk() {
        String disk = BDCConfig.getInstance().getDisk();
        return TextUtils.isEmpty(disk) ? "null" : disk;
    }

    public String getRam() {
        String ram = BDCConfig.getInstance().getRam();
        return TextUtils.isEmpty(ram) ? "null" : ram;
    }

    public String getScreenHeight() {
        String screenHeight = String.valueOf(BDCConfig.getInstance().getScreenHeight());
        return TextUtils.isEmpty(screenHeight) ? "null" : screenHeight;
    }

    public String getScreenWidth() {
        String screenWidth = String.valueOf(BDCConfig.getInstance().getScreenWidth());
        return TextUtils.isEmpty(screenWidth) ? "null" : screenWidth;
    }

    public String getInstallTime() {
        String installTime = String.valueOf(BDCConfig.getInstance().getInstallTime());
        return TextUtils.isEmpty(installTime) ? "null" : installTime;
    }

    public String getSessionId() {
        String sessionId = BDCConfig.getInstance().getSessionId();
        return TextUtils.isEmpty(sessionId) ? "null" : sessionId;
    }

    /**
     * Logs and returns the BDCConfig device id without the "null" fallback, so the result may be
     * empty or null.
     */
    public String getDeviceId() {
        String deviceID = BDCConfig.getInstance().getDeviceId();
        MLog.success("BDC-SDK\u8fd4\u56de\u7684device_id\u4e3a:", "<" + deviceID + ">");
        return deviceID;
    }

    /**
     * init decides where its settings come from based on this value, so it must be set before init
     * to change that choice.
     */
    public void setSdkType(String sdkType) {
        BDCConfig.getInstance().setSdkType(sdkType);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getAppChannelId() {
        return appChannelId;
    }

    public String getImgChannelId() {
        return imgChannelId;
    }

    /**
     * Null is refused, and the previous activity is kept. init overwrites mActivity with its own
     * argument in any case.
     */
    public void setActivity(Activity activity) {
        if (activity == null) {
            MLog.error("BDCSDK-setActivity",
                    "BDCSDK-setActivity\u63a5\u53e3\u8c03\u7528\u65f6\u4f20\u5165Activity\u4e0d\u5141\u8bb8\u4e3anull");
            return;
        }
        this.mActivity = activity;
    }

}
