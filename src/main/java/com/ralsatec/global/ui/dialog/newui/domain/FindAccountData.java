/*
 * Holds one found account, with role, ids, nickname and last login time read from a JSON object.
 */
package com.ralsatec.global.ui.dialog.newui.domain;

import org.json.JSONObject;

public class FindAccountData {
    private String roleName;
    private String suid;
    private String nickName;
    private String lastLoginTime;
    private String deviceId;
    private int userType;

    public String getDeviceId() {
        return deviceId;
    }


    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getNickName() {
        return nickName;
    }
    
    public String getRoleName() {
        return roleName;
    }

    public String getSuid() {
        return suid;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Missing keys become empty strings and userType becomes 0. An exception thrown while reading
     * is printed and caught, which leaves the fields read before it set and the rest at their
     * earlier values.
     */
    public void parseJson(JSONObject jo) {
        try {

            userType = jo.optInt("userType", 0);

            roleName = jo.optString("roleName");
            suid = jo.optString("suid");
            nickName = jo.optString("nickName");
            lastLoginTime = jo.optString("lastLoginTime");
            deviceId = jo.optString("deviceId");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}
