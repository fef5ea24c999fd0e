/*
 * Lazily created singleton that holds the known API servers and a score table. Its constructor
 * fills the static MAIN_SRV, LIST_SRV and SUB_SRV from URLConstants, or from a built-in list when
 * none are configured, so these statics are set only after get() has run. updateScore writes into
 * a URL-keyed TreeMap guarded by LOCK, and getApiServer reads that map's first entry.
 * getReserveServerList splits a request URL into base and action and lists the other configured
 * servers to retry against.
 */
package com.ralsatec.global.serverselect;

import com.ralsatec.global.constants.URLConstants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ServerSelect {

    private static volatile ServerSelect instance;
    private static final Object LOCK = new Object();

    /**
     * 主服务器地址
     */
    static String MAIN_SRV;
    /**
     * 服务器地址列表
     */
    static String[] LIST_SRV;
    /**
     * 子服务器地址
     */
    static String SUB_SRV;
    /**
     * Holds every URLConstants.URL value; getReserveServerList uses it to find which action a
     * request URL ends with.
     */
    static final URLConstants.URL[] WATCH_URL;
    /**
     * 默认分数
     */
    static final int SCREE_NOT_TEST = 10000;
    /**
     * Starting score in getApiServer; it is above SCREE_NOT_TEST, so an empty table falls back to
     * MAIN_SRV.
     */
    static final int SCREE_INVALID = 10001;

    static {
        // 初始化要监测的链接
        WATCH_URL = URLConstants.URL.values();
    }

    /**
     * 服务器评分
     */
    private final TreeMap<String, ServerNode> route;

    /**
     * The first configured server becomes MAIN_SRV. Each construction overwrites the shared
     * statics.
     */
    private ServerSelect() {
        route = new TreeMap<>();
        if (URLConstants.getUrlServer() != null
                && URLConstants.getUrlServer().length > 0) {
            MAIN_SRV = URLConstants.getUrlServer()[0];
            LIST_SRV = URLConstants.getUrlServer();
            SUB_SRV = URLConstants.getCdnAddress();
        } else {
            MAIN_SRV = "https://cdn.sdk-host.example/hgsrv/";
            LIST_SRV = new String[]{"https://cdn.sdk-host.example/hgsrv/",
                    "https://us.sdk-host.example/hgsrv/",
                    "https://asia.sdk-host.example/hgsrv/",
                    "https://eu.sdk-host.example/hgsrv/"};
            SUB_SRV = "https://ak.sdk-host.example/s.txt";
        }
    }

    /**
     * Double-checked locking on the volatile field; it locks ServerSelect.class, not LOCK.
     */
    public static ServerSelect get() {
        if (instance == null) {
            synchronized (ServerSelect.class) { // 前面抢不到锁的，包括在后也会判断一次
                if (instance == null) {
                    instance = new ServerSelect();
                }
            }
        }
        return instance;
    }

    /**
     * LIST_SRV is only set once get() has run; calling this earlier iterates a null array.
     * Matching compares the host of each server string with the given host, ignoring case.
     */
    public static boolean verifyHostnameVerifier(String host) {
        boolean ret = false;
        for (String server : LIST_SRV) {
            if (matchesHost(server, host)) {
                return true;
            }
        }
        // This second source is read live from URLConstants, so it matters when it differs from
        // LIST_SRV, for example when LIST_SRV holds the built-in list.
        String[] serverArray = URLConstants.getUrlServer();
        if (serverArray != null) {
            for (String server : serverArray) {
                if (matchesHost(server, host)) {
                    return true;
                }
            }
        }
        List<ServerAddr> iDirectAddress = URLConstants.getDirectAddress();
        if (iDirectAddress != null ) {
            for (ServerAddr srvAddr : iDirectAddress) {
                // Both the URL and the IP of each direct address are tried, so a bare-IP host can
                // match.
                if (matchesHost(srvAddr.getUrl(), host)) {
                    return true;
                }
                if (matchesHost(srvAddr.getIp(), host)) {
                    return true;
                }
            }
        }
        return ret;
    }

    private static boolean matchesHost(String server, String host) {
        if (server == null || host == null) {
            return false;
        }
        server = server.trim();
        String h;
        try {
            // Strings without a scheme get "//" prepended, so URI parses them as an authority. For
            // example, "api.example:8080" becomes "//api.example:8080" with host "api.example".
            h = new URI(server.contains("://") ? server : "//" + server).getHost();
        } catch (URISyntaxException e) {
            h = null;
        }
        // When parsing fails or yields no host, the trimmed string itself is compared.
        return host.equalsIgnoreCase(h != null ? h : server);
    }

    public List<String> getAllServerList() {
       // Copies the array into a new list, so changes to the result do not write through to
       // LIST_SRV.
       return new ArrayList<>(Arrays.asList(LIST_SRV));
    }

    public void refresh() {

    }

    /**
     * 返回主选访问服务器，防止分析失败或未检测完成
     */
    public String getApiServer() {
        String key = null;
        int score = SCREE_INVALID;
        synchronized (LOCK) {
            if (!route.isEmpty()) {
                Map.Entry<String, ServerNode> entry = route.firstEntry();
                if (entry != null) {
                    key = entry.getKey();
                    score = entry.getValue().getScore();
                }
            }
        }
        return key == null || score >= SCREE_NOT_TEST ? MAIN_SRV : key;
    }

    public ServerTrans getReserveServerList(String urlStr) {

        int argCut = urlStr.indexOf('?');
        // A '?' at index 0 is not cut, because argCut must be positive.
        if (argCut > 0) {
            urlStr = urlStr.substring(0, argCut);
        }

        ServerTrans srvTrans = new ServerTrans();
        // The first watched URL whose non-empty action is a suffix wins. If an action were "pay",
        // then ".../hgsrv/pay?x=1" gives action "pay" and base ".../hgsrv/".
        for (URLConstants.URL url : WATCH_URL) {
            String action = url.getAction();
            if (action != null && action.length() != 0
                    && urlStr.endsWith(action)) {
                srvTrans.setAction(action);
                srvTrans.setBaseUrl(urlStr.substring(0,
                        urlStr.length() - action.length()));
                break;
            }
        }
        if (srvTrans.getBaseUrl() != null) {
            String baseUrl = srvTrans.getBaseUrl();
            String[] serverArray = URLConstants.getUrlServer();
            if (serverArray != null && serverArray.length > 0) {
                List<String> srvList = new ArrayList<>(serverArray.length);
                for (String aServerArray : serverArray) {
                    // Exact string comparison: a base differing only by a trailing slash is not
                    // excluded. srvList stays null when no action matched or no servers are
                    // configured.
                    if (!baseUrl.equals(aServerArray)) {
                        srvList.add(aServerArray);
                    }
                }
                srvTrans.setSrvList(srvList);
            }
        }
        // These values are set whether or not an action matched.
        srvTrans.setTimeOut(29000);
        srvTrans.setRetryMax(3);
        return srvTrans;
    }

    public void updateScore(String url, int score) {
        synchronized (LOCK) {
            ServerNode node = route.get(url);
            if (node == null) {
                node = new ServerNode(url);
                route.put(url, node);
            }
            // The latest score replaces the old one; nothing is averaged.
            node.avgScore = score;
        }
    }
}
