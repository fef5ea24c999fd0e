package core;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mirevia.data.HeroBDC;
import com.mirevia.data.callback.InitCallBack;
import com.mirevia.data.config.BDCConfig;
import com.mirevia.data.util.AllowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.config.DeviceInfo;
import device.DeviceIdentity;
import event.debug.DebugEventDetector;
import event.debug.SdkEnvironment;
import model.EventData;
import util.Logger;

/**
 * Core of the BDC ads SDK behind AdSdkManager. It reports through the BDC data SDK (HeroBDC),
 * which sends the logs to the Aliyun log producer; the producer's endpoint and keys are HeroBDC's
 * manifest settings (bdc_*).
 */
public class SdkCore {
    /**
     * The same rule HeroBDC applies to event names.
     */
    private static final Pattern EVENT_NAME_PATTERN = Pattern.compile("^[a-z][a-z0-9_]{1,49}$");

    /**
     * Created on first use; getInstance is synchronized, so concurrent first calls still share one
     * instance.
     */
    private static volatile SdkCore instance;
    /**
     * Read when HeroBDC answers, not when init is called, so a listener set after init but before
     * the answer still hears it.
     */
    private InitListener initListener;

    public interface InitListener {
        void onSuccess();

        void onFailure(String error);
    }

    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    /**
     * Starts HeroBDC with the activity. The channel id is reported as HeroBDC's channel_id; the
     * app key and secret are not used, HeroBDC takes its keys from the manifest.
     */
    public void init(Activity activity, String channelId, String appKey, String appSecret) {
        // An empty or null channel id leaves HeroBDC's channel info untouched. The other two
        // channel fields always go as "".
        if (!TextUtils.isEmpty(channelId)) {
            HeroBDC.getInstance().setChannelInfo(channelId, "", "");
        }
        // On success DeviceInfo is filled before the listener hears of it, so a listener already
        // sees the ids. A failure leaves DeviceInfo as it was.
        HeroBDC.getInstance().init(activity, new InitCallBack() {
            @Override
            public void bdcSuccess() {
                fillDeviceInfo();
                if (initListener != null) {
                    initListener.onSuccess();
                }
            }

            @Override
            public void bdcFail(String msg) {
                if (initListener != null) {
                    initListener.onFailure(msg);
                }
            }
        });
    }

    /**
     * The user id is the account id of a HeroBDC login.
     */
    public void setUserId(String userId) {
        // No role key goes with this login.
        HeroBDC.getInstance().onLogin(userId, null);
    }

    /**
     * AdSdkManager gives the GAID from a worker thread; HeroBDC takes it on the main thread.
     */
    public void updateGaid(final String gaid) {
        // Posted to the main looper, so the GAID lands after this returns. A read made right after
        // the call may still see the previous value.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HeroBDC.getInstance().setGaid(gaid);
                DeviceInfo.getInstance().setGaid(gaid);
            }
        });
    }

    public void updateOaid(String oaid) {
        // Stored before updateDeviceId, which reads it. A non-empty OAID becomes the device id
        // with type "1".
        SdkEnvironment.getInstance().oaid = oaid;
        HeroBDC.getInstance().setOaid(oaid);
        updateDeviceId();
    }

    public void updateAdsJson(String adsJson) {
        HeroBDC.getInstance().setAdsJson(adsJson);
    }

    /**
     * Sends the action as a HeroBDC track event named by its "event_name", or "event_" + its
     * "event_id" when the name is not a valid event name; every entry goes along as a property.
     * In debug mode the debug tool checks the action first.
     */
    public void recordAction(Map eventProperties) {
        if (eventProperties == null) {
            Logger.error("recordAction接口调用失败", "上报数据不允许为null");
            return;
        }
        // Keys become text through String.valueOf, so a null key becomes "null". Keys 1 and "1"
        // collapse into one entry, and iteration order decides which value stays.
        Map<String, Object> properties = new HashMap<>();
        for (Object key : eventProperties.keySet()) {
            properties.put(String.valueOf(key), eventProperties.get(key));
        }
        // A missing or null entry gives "". Any other value gives its toString, so 20003 becomes
        // "20003".
        String eventId = properties.get("event_id") == null ? "" : properties.get("event_id").toString();
        String eventName = properties.get("event_name") == null ? "" : properties.get("event_name").toString();
        // The debug check sees the name as given, before any replacement below. An exception from
        // it never stops the upload.
        if (AllowLog.isAllowLog()) {
            try {
                DebugEventDetector.getInstance().handleEvent(new EventData(eventId, eventName, JSON.toJSONString(properties)));
            } catch (Exception e) {
                Logger.error("BDC Debug事件检测异常", String.valueOf(e.getMessage()));
            }
        }
        // The rule needs a lowercase first letter and 2 to 50 characters. "Level-Up" with event_id
        // 20003 goes out as "event_20003"; "sdk_login" goes out unchanged.
        if (!EVENT_NAME_PATTERN.matcher(eventName).matches()) {
            if (TextUtils.isEmpty(eventId)) {
                Logger.error("recordAction接口调用失败", "event_name不合法且缺少event_id：" + eventName);
                return;
            }
            eventName = "event_" + eventId;
        }
        // The event_id and event_name entries stay among the sent properties.
        HeroBDC.getInstance().uploadTrackLog(eventName, properties);
    }

    /**
     * Same as recordAction for an action given as one JSON object.
     */
    public void recordActionByJson(String properties) {
        Map<String, Object> map;
        try {
            // Text that is not a JSON object fails here and is logged. A parse that yields null is
            // dropped by recordAction.
            map = JSON.parseObject(properties);
        } catch (Exception e) {
            Logger.error("recordActionByJson接口调用失败", "JSON格式错误：" + properties);
            return;
        }
        recordAction(map);
    }

    /**
     * Runs only after HeroBDC init succeeds.
     */
    private void fillDeviceInfo() {
        DeviceInfo info = DeviceInfo.getInstance();
        info.setAndroidId(BDCConfig.getInstance().getAndroidId());
        info.setDeviceKey(BDCConfig.getInstance().getDeviceKey());
        info.setDeviceModel(Build.MODEL);
        info.setGaid(BDCConfig.getInstance().getGAID());
        // Last, so the device id is picked with the OAID already set.
        updateDeviceId();
    }

    /**
     * The id, its kind and the OAID are set together, as DeviceInfo.setDeviceId expects.
     */
    private void updateDeviceId() {
        DeviceIdentity identity = DeviceIdentity.getInstance();
        // Called before deviceIdType is read, because this call is what sets it.
        String deviceId = identity.getDeviceId();
        DeviceInfo info = DeviceInfo.getInstance();
        info.setOaid(SdkEnvironment.getInstance().oaid);
        info.setImei(identity.getImei());
        info.setDeviceIdType(identity.deviceIdType);
        // The id is set last, after its kind and the OAID.
        info.setDeviceId(deviceId);
    }
}
