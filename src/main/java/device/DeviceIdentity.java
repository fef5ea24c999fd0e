package device;

import android.text.TextUtils;

import com.mirevia.data.util.AllowLog;

import event.debug.SdkEnvironment;

/**
 * Picks the id the BDC ads SDK reports as bdc_device_id. deviceIdType "1" means the id is the
 * OAID, "0" that it is the IMEI.
 */
public class DeviceIdentity {
    private static volatile DeviceIdentity instance;

    /**
     * Set by getDeviceId to the kind of id it returned.
     */
    public String deviceIdType = "0";

    public static synchronized DeviceIdentity getInstance() {
        if (instance == null) {
            instance = new DeviceIdentity();
        }
        return instance;
    }

    /**
     * Test mode is the BDC debug switch (HeroBDC.setDebug).
     */
    public boolean isTestMode() {
        return AllowLog.isAllowLog();
    }

    public String getDeviceId() {
        String oaid = SdkEnvironment.getInstance().oaid;
        // Null and "" both count as no OAID. The IMEI then used is always "" here, so the result
        // is "" with type "0".
        if (!TextUtils.isEmpty(oaid)) {
            deviceIdType = "1";
            return oaid;
        }
        deviceIdType = "0";
        return getImei();
    }

    /**
     * Since Android 10 no ordinary app may read the IMEI, so there is none to give.
     */
    public String getImei() {
        return "";
    }
}
