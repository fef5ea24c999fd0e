/*
 * Keeps one process-wide record of device identifiers and renders it as a JSON object string.
 * Identifiers are pushed in through setters. setDeviceId is the only setter with logic: when the
 * id changes while an AdSdkManager callback is registered, it may reload values from
 * DeviceIdentity and SdkEnvironment, then passes toString() to that callback. sdkVersion and
 * clientOs are captured once, when the singleton is built.
 */
package app.config;

import ads.sdk.AdSdkManager;

import device.DeviceIdentity;

import event.debug.SdkEnvironment;

import model.ResultData;

public class DeviceInfo {
    private static volatile DeviceInfo instance;

    private String deviceId;
    private String oaid;
    private String gaid;
    private String androidId;
    private String imei;
    private String deviceKey;
    private String oldDeviceId;
    private String deviceModel;
    private String deviceIdType;

    /**
     * Read when the instance is constructed, so later changes in SdkEnvironment are not picked up.
     */
    private String sdkVersion = SdkEnvironment.getInstance().sdkVersion;
    /**
     * Chosen once at construction: "ANDROID_TEST" if DeviceIdentity reports test mode, otherwise
     * "ANDROID".
     */
    private String clientOs = DeviceIdentity.getInstance().isTestMode() ? "ANDROID_TEST" : "ANDROID";

    /**
     * Lazily creates the single instance under a lock on DeviceInfo.class, so concurrent first
     * calls still build one object.
     */
    public synchronized static DeviceInfo getInstance(){
        synchronized (DeviceInfo.class) {
            if (DeviceInfo.instance == null) {
                DeviceInfo.instance = new DeviceInfo();
            }
            return DeviceInfo.instance;
        }
    }

    public String getDeviceId(){
        return this.deviceId;
    }

    public void setAndroidId(String value) {
        this.androidId = value;
    }

    /**
     * The special path needs an id already stored, a different new value and a registered
     * callback, and it requires deviceIdType to be set. The new value is stored first. Type "1"
     * with a value other than the stored oaid reloads the id, oaid and type; type "0" with a value
     * other than the stored imei reloads the id, imei and type. Example: stored "a", type "1",
     * oaid "x", call with "b": since "b" differs from "x", the id becomes DeviceIdentity's id.
     */
    public void setDeviceId(String value) {
        if(this.deviceId != null && !this.deviceId.equals(value)){
            if(AdSdkManager.getInstance().callback != null){
                this.deviceId = value;
                if(this.deviceIdType.equals("1") && !this.deviceId.equals(this.oaid)){
                    this.deviceId = DeviceIdentity.getInstance().getDeviceId();
                    this.oaid = SdkEnvironment.getInstance().oaid;
                    this.deviceIdType = DeviceIdentity.getInstance().deviceIdType;
                }
                if (this.deviceIdType.equals("0") && !this.deviceId.equals(this.imei)) {
                    this.deviceId = DeviceIdentity.getInstance().getDeviceId();
                    this.imei = DeviceIdentity.getInstance().getImei();
                    this.deviceIdType = DeviceIdentity.getInstance().deviceIdType;
                }
                AdSdkManager.getInstance().callback.onResult(new ResultData(DeviceInfo.getInstance().toString()));
                // Returning skips the plain assignment below, which handles the other cases: no id
                // stored yet, the same value passed again, or no callback.
                return;
            }
        }
        // Runs when no callback was notified, so the stored id ends up as the passed value.
        this.deviceId = value;
    }

    public void setDeviceIdType(String value) {
        this.deviceIdType = value;
    }


    public void setDeviceKey(String value) {
        this.deviceKey = value;
    }

    public void setDeviceModel(String value) {
        this.deviceModel = value;
    }

    public void setImei(String value) {
        this.imei = value;
    }

    public void setGaid(String value) {
        this.gaid = value;
    }

    public void setOaid(String value) {
        this.oaid = value;
    }

    public void setOldDeviceId(String value) {
        this.oldDeviceId = value;
    }

    @Override
    public String toString(){
        // Values are concatenated without escaping, so an unset field appears as the text null
        // inside quotes. For example, a null deviceId gives "bdc_device_id":"null". idfa and idfv
        // are always the character 0.
        return "{\"bdc_device_id\":\"" + this.deviceId +
                "\",\"deviceid_type\":\"" + this.deviceIdType +
                "\",\"device_key\":\"" + this.deviceKey +
                "\",\"device_model\":\"" + this.deviceModel +
                "\",\"ime\":\"" + this.imei +
                "\",\"gaid\":\"" + this.gaid +
                "\",\"idfa\":\"" + '0' +
                "\",\"idfv\":\"" + '0' +
                "\",\"android_id\":\"" + this.androidId +
                "\",\"oaid\":\"" + this.oaid +
                "\",\"sdk_version\":\"" + this.sdkVersion +
                "\",\"bdc_client_os\":\"" + this.clientOs +
                "\",\"old_device_id\":\"" + this.oldDeviceId + "\"}";
    }
}
