/*
 * Turns a server answer that lists the account's login devices into LoginDeviceItem rows.
 * parseJson first lets Result read the answer head. It then takes the array under "list", or under
 * "data" when "list" is absent, and builds one item per object element through
 * LoginDeviceItem.parse. PlatType.of maps the numeric platform code onto a label.
 */
package com.ralsatec.global.bean;

import com.ralsatec.global.domain.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Devices the account has logged in on (the device manager list of the account centre).
 */
public class AccountCenterLoginDevices extends Result {

    public List<LoginDeviceItem> dataList = new ArrayList<>();

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // The list is replaced rather than cleared, so a reparse drops earlier rows and an answer
        // without an array leaves it empty, not null.
        dataList = new ArrayList<>();
        JSONArray array = json.optJSONArray("list");
        if (array == null) {
            array = json.optJSONArray("data");
        }
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects, such as numbers, strings or null, give null here and
            // are skipped, so dataList can be shorter than the array.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                dataList.add(LoginDeviceItem.parse(obj));
            }
        }
    }

    @Override
    public String toString() {
        // Only the row count is printed, so device ids and IPs stay out of this text.
        return "AccountCenterLoginDevices{code=" + getCode() + ", devices=" + dataList.size() + '}';
    }

    /**
     * One device: its record id, device id, model, OS, last IP and region, and last login time in
     * ms. checked and isCurLoginDevice are UI state.
     */
    public static class LoginDeviceItem implements Serializable {

        public String id;

        public String deviceId;

        public String model;

        public PlatType platType = PlatType.UNKNOWN;

        public String ip;

        public String regionCode;

        public long timestamp;

        public boolean checked;

        public boolean isCurLoginDevice;

        static LoginDeviceItem parse(JSONObject obj) {
            LoginDeviceItem item = new LoginDeviceItem();
            // Each missing string field becomes "" rather than null, and a missing timestamp below
            // becomes 0.
            item.id = obj.optString("id", "");
            item.deviceId = obj.optString("deviceId", "");
            item.model = obj.optString("model", "");
            // A missing platType reads as 0 and an unknown one, for example 7, finds no match in
            // of; both end as UNKNOWN.
            item.platType = PlatType.of(obj.optInt("platType", 0));
            item.ip = obj.optString("ip", "");
            item.regionCode = obj.optString("regionCode", "");
            item.timestamp = obj.optLong("timestamp", 0);
            return item;
        }

        public enum PlatType {
            UNKNOWN(0, ""),
            ANDROID(1, "Android"),
            IOS(2, "iOS"),
            PC(3, "PC");

            private final int value;

            private final String plat;

            PlatType(int value, String plat) {
                this.value = value;
                this.plat = plat;
            }

            public String getPlat() {
                return plat;
            }

            /**
             * Linear search over the four constants; any value without a match, negative ones
             * included, gives UNKNOWN, whose label is the empty string.
             */
            static PlatType of(int value) {
                for (PlatType type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }
    }
}
