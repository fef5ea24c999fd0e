// Stand-in for VK ID SDK's com.vk.id.auth.AuthCodeData (not served by any registry here).
package com.vk.id.auth;

public class AuthCodeData {
    private final String code;
    private final String deviceId;

    public AuthCodeData(String code, String deviceId) {
        this.code = code;
        this.deviceId = deviceId;
    }

    public String getCode() {
        return code;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
