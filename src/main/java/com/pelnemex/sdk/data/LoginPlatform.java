package com.pelnemex.sdk.data;

/**
 * One entry of the login screen's platform list: label, icon and the id passed back on click.
 */
public class LoginPlatform {
    private String name;
    private int iconRes;
    private String platformId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }
}
