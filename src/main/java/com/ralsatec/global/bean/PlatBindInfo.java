package com.ralsatec.global.bean;

import java.io.Serializable;

/**
 * Bind row of one platform in the account centre: platform id (ThirdChannel value), the bound
 * account's nickname, whether it is bound, and bindAction, set when the last bind attempt failed.
 */
public class PlatBindInfo implements Serializable {

    /**
     * Final, so a row always belongs to one platform. BindStatus.findPlatWithId looks rows up by
     * this id.
     */
    private final int platId;

    private String nickName;

    private boolean hasBind;

    /**
     * False on a new row; only setBindAction changes it.
     */
    private boolean bindAction;

    public PlatBindInfo(int platId, String nickName, boolean hasBind) {
        this.platId = platId;
        this.nickName = nickName;
        this.hasBind = hasBind;
    }

    public int getPlatId() {
        return platId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public boolean isBindAction() {
        return bindAction;
    }

    public void setBindAction(boolean bindAction) {
        this.bindAction = bindAction;
    }
}
