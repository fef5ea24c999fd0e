/*
 * Mutable result of ServerSelect.getReserveServerList. It carries the base URL and action split
 * from a request URL, the other servers to try, and the timeout and retry limit. The fields are
 * package-visible and are also set through the setters.
 */
package com.ralsatec.global.serverselect;

import java.util.Arrays;
import java.util.List;

public class ServerTrans {
    /**
     * http 请求的地址
     */
    String baseUrl;

    /**
     * 请求此地址
     */
    String action;

    /**
     * 剩余服务器列表
     */
    List<String> srvList;

    /**
     * Set to 29000 by getReserveServerList; no unit is fixed in this class.
     */
    long timeOut;

    /**
     * 重试最大次数
     */
    int retryMax;

    public String getAction() {
        return action;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getRetryMax() {
        return retryMax;
    }

    public List<String> getSrvList() {
        return srvList;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setRetryMax(int retryMax) {
        this.retryMax = retryMax;
    }

    public void setSrvList(List<String> srvList) {
        this.srvList = srvList;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public String toString() {
        return "ServerTrans{" +
                "baseUrl='" + baseUrl + '\'' +
                ", action='" + action + '\'' +
                ", timeOut=" + timeOut +
                ", retryMax=" + retryMax +
                ", srvList=" + Arrays.toString(srvList.toArray()) +
                '}';
    }
}
