/*
 * Collects device identifiers and SDK metadata into one shared object that is rendered as a
 * JSON-style report. The constructor copies the SDK version from RecordAction and picks the client
 * OS label from ConfigSDK's debug mode, so both are fixed when the object is built. Most setters
 * store their value as given. setDeviceId instead compares the new id with the stored one and,
 * when RecordSDK has a listener, reloads ids from ConfigSDK and RecordAction and notifies that
 * listener.
 */
package com.zenlemex.bean;

import com.zenlemex.action.RecordAction;
import com.zenlemex.common.ConfigSDK;
import com.zenlemex.recordsdk.RecordSDK;

public class ServerBean {

    private String imei;
    private String gaid;
    private String oaid;
    private String deviceId; //bdc设备id
    private String oldDeviceId; //旧的bdc设备id
    private String deviceKey;
    private String deviceModel;
    private String androidId; //android设备id
    private String deviceIdType;// 为0表示使用的是IMEI；为1表示 使用的是 OAID。
    private String bdcsdkVersion, bdcClientOs;
    private static volatile ServerBean mInstance;

    /**
     * The constructor is public, so an object made with new is separate from the one returned
     * here.
     */
    public static synchronized ServerBean getInstance() {
        if (mInstance == null) {
            synchronized (ServerBean.class) {
                if (mInstance == null) {
                    mInstance = new ServerBean();
                }
            }
        }
        return mInstance;
    }

    /**
     * This reads the RecordAction and ConfigSDK singletons at build time; debug-mode changes made
     * afterwards do not change bdcClientOs.
     */
    public ServerBean() {
        this.bdcsdkVersion = RecordAction.getInstance().sdk_version;
        this.bdcClientOs = ConfigSDK.instance().getDebugMode() ? "ANDROID_TEST" : "ANDROID";
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceId(String deviceId) {
        // The change path runs only when an id is already stored, the new one differs from it and
        // a listener exists. The first assignment (deviceId still null) and a repeated equal value
        // both go to the else branch and fire no listener.
        if (this.deviceId != null && !this.deviceId.equals(deviceId) && RecordSDK.getInstance().onServerBeanListener != null) {
            this.deviceId = deviceId;
            // The OAID check runs first and may rewrite deviceIdType, so the IMEI check below sees
            // the updated type. For example, type "1" reloaded as "0", with an id unequal to imei,
            // runs both blocks.
            if(deviceIdType.equals("1") && !this.deviceId.equals(oaid)){ //为1表示 使用的是 OAID
                this.deviceId = ConfigSDK.instance().getDeviceId();
                oaid = RecordAction.getInstance().OAID;
                deviceIdType = ConfigSDK.instance().DEVICEID_TYPE;
            }
            if(deviceIdType.equals("0") && !this.deviceId.equals(imei)){ //为0表示使用的是IMEI
                this.deviceId = ConfigSDK.instance().getDeviceId(); //更新该值
                imei = ConfigSDK.instance().getImei();
                deviceIdType = ConfigSDK.instance().DEVICEID_TYPE;
            }
            // The listener sees the reloaded values, and they are kept after the listener runs.
            RecordSDK.getInstance().onServerBeanListener.onChange(getInstance());
        } else {
            // Otherwise the caller's value is stored as given.
            this.deviceId = deviceId;
        }
    }

    public void setDeviceIdType(String deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOldDeviceId(String oldDeviceId) {
        this.oldDeviceId = oldDeviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // Values are joined without escaping, and unset fields appear as the text null inside
        // quotes; idfa and idfv are always the literal 0.
        return "{" +
                "\"bdc_device_id\":\"" + deviceId + '\"' +
                ",\"deviceid_type\":\"" + deviceIdType + '\"' +
                ",\"device_key\":\"" + deviceKey + '\"' +
                ",\"device_model\":\"" + deviceModel + '\"' +
                ",\"ime\":\"" + imei + '\"' +
                ",\"gaid\":\"" + gaid + '\"' +
                ",\"idfa\":\"0\"" +
                ",\"idfv\":\"0\"" +
                ",\"android_id\":\"" + androidId + '\"' +
                ",\"oaid\":\"" + oaid + '\"' +
                ",\"sdk_version\":\"" + bdcsdkVersion + '\"' +
                ",\"bdc_client_os\":\"" + bdcClientOs + '\"' +
                ",\"old_device_id\":\"" + oldDeviceId + '\"' +
                '}';
    }
}
