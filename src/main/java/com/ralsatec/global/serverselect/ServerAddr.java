/*
 * Holds a server URL and an optional IP, built through the Of factories. It is Serializable, and
 * its equality treats null and empty strings as the same value.
 */
package com.ralsatec.global.serverselect;

import java.io.Serializable;

public class ServerAddr implements Serializable {

    String ip;

    String url;

    public static ServerAddr Of(String url) {
        return Of(url, null);
    }

    public static ServerAddr Of(String url, String ip) {
        ServerAddr srvAddr = new ServerAddr();
        srvAddr.setUrl(url);
        srvAddr.setIp(ip);
        return srvAddr;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ServerAddr) {
            ServerAddr addr = (ServerAddr) obj;
            boolean urlAuth, ipAuth;

            if (addr.ip == null || addr.ip.isEmpty()) {
                ipAuth = this.ip == null || this.ip.isEmpty();
            } else {
                ipAuth = addr.ip.equals(this.ip);
            }

            if (addr.url == null || addr.url.isEmpty()) {
                urlAuth = this.url == null || this.url.isEmpty();
            } else {
                urlAuth = addr.url.equals(this.url);
            }
            return ipAuth && urlAuth;
        }
        // Objects that are not a ServerAddr fall through to Object's identity comparison, which is
        // false here.
        return super.equals(obj);
    }

    public String getIp() {
        return ip;
    }

    public String getUrl() {
        return url;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
