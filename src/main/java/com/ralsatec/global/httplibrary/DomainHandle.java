/*
 * Builds and walks an ordered list of server addresses for HTTP requests. ensureInitV2 fills the
 * list once, under a lock. It picks the primary URL from business mode or the configured url
 * server. Outside business mode it then fetches a CDN file, hands the text after its first '&' to
 * EncryptUtils.decryptBase64, parses the result as JSON and appends the listed servers through
 * addBackupUrls. loopServerListV2 calls ensureInitV2, then tries each server through a caller
 * callback, starting at the one that last answered, and remembers the winner. The list is
 * copy-on-write, so iterating it while entries are added does not throw.
 */
package com.ralsatec.global.httplibrary;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ralsatec.global.business.BusinessUtils;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.serverselect.ServerAddr;
import com.ralsatec.global.utils.EncryptUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: DomainHandle
 * Description: 域名处理
 */
public class DomainHandle {
    /**
     * Primary URL first, then CDN backups; once any entry is present, ensureInitV2 returns early,
     * so a failed CDN fetch is not retried on later calls.
     */
    private final List<ServerInfo> mHuServerUrlListV2 = new CopyOnWriteArrayList<>();
    private final Lock mLock = new ReentrantLock();
    /**
     * Index of the server that last returned a response; loopServerListV2 starts its rotation
     * here.
     */
    private int mLastAvailableIndex = 0;

    /**
     * One request attempt against one server; a null HttpResponse means that server failed and the
     * next one is tried.
     */
    interface IDomainCallbackV2 {
        HttpResponse request(ServerInfo paramServerInfo);
    }

    private void addDomainUrlV2(ServerInfo urlInfo) {
        mHuServerUrlListV2.add(urlInfo);
    }

    /**
     * 根据请求URL获取域名
     */
    public static String getHostFromUrl(String url) {
        // Null, empty or unparseable URLs give an empty string, so callers can compare hosts
        // directly.
        if (url != null && !url.isEmpty()) try {
            return new URL(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    private static HttpsURLConnection getHttpsURLConnection(URL url) throws IOException {
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        // 使用默认的SSLSocketFactory
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        httpsURLConnection.setSSLSocketFactory(factory);
        // 使用默认的主机名校验
        httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        // Connect timeout 30 s and read timeout 12 s; the connection is set up for a GET of the
        // CDN file.
        httpsURLConnection.setConnectTimeout(30 * 1000);
        httpsURLConnection.setReadTimeout(12 * 1000);
        httpsURLConnection.setUseCaches(true);
        httpsURLConnection.setRequestMethod("GET");
        return httpsURLConnection;
    }

    /**
     * 从URL中获取协议
     */
    public static String getProtocolFromUrl(String url) {
        if (url != null && !url.isEmpty()) try {
            return new URL(url).getProtocol();
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * When the JSON has a non-empty otherlist holding a key equal to the configured game id, only
     * that entry's list is used and the top-level list is ignored; if that entry is empty or has
     * no list, the result is empty. Otherwise the top-level list is read. Each item must have a
     * url, while timeout defaults to 0 and header to an empty object. On a JSON error, the servers
     * parsed so far are returned.
     */
    private static List<ServerInfo> parseServerJsonString(String cdnFileContent) {
        List<ServerInfo> cdnServerList = new ArrayList();
        if (TextUtils.isEmpty(cdnFileContent)) return cdnServerList;
        try {
            Log.d("hgsdk", "cdn文件解密:" + cdnFileContent);
            JSONObject cdnJSON = new JSONObject(cdnFileContent);
            String projectId = "";
            if (cdnJSON.has("otherlist")) {
                JSONObject otherlist = cdnJSON.optJSONObject("otherlist");
                if (otherlist.length() != 0) {
                    projectId = Global.getInstance().getConfig().getGameId();
                    Log.d("hgsdk", "当前包体的gameId-->" + projectId);
                    if (otherlist.has(projectId)) {
                        Log.d("hgsdk", "找到projectId的域名配置");
                        JSONObject configJSON = otherlist.optJSONObject(projectId);
                        if (configJSON.length() != 0 && configJSON.has("list")) {
                            JSONArray list = configJSON.optJSONArray("list");
                            if (list.length() == 0) return cdnServerList;
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = list.getJSONObject(i);
                                String item = jsonObject.getString("url");
                                int timeout = 0;
                                JSONObject customHeader = new JSONObject();
                                if (jsonObject.has("timeout")) timeout = jsonObject.getInt("timeout");
                                if (jsonObject.has("header")) customHeader = jsonObject.optJSONObject("header");
                                cdnServerList.add(new ServerInfo(item, customHeader, timeout));
                            }
                            return cdnServerList;
                        }
                        return cdnServerList;
                    }
                }
            }
            if (cdnJSON.has("list")) {
                JSONArray list = cdnJSON.optJSONArray("list");
                if (list.length() == 0) return cdnServerList;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonObject = list.getJSONObject(i);
                    String item = jsonObject.getString("url");
                    int timeout = 0;
                    JSONObject customHeader = new JSONObject();
                    if (jsonObject.has("timeout")) timeout = jsonObject.getInt("timeout");
                    if (jsonObject.has("header")) customHeader = jsonObject.optJSONObject("header");
                    cdnServerList.add(new ServerInfo(item, customHeader, timeout));
                }
            }
            return cdnServerList;
        } catch (JSONException jSONException) {
            Log.d("frameLib", "解析cdn域名异常，文件内容不是json");
            return cdnServerList;
        }
    }

    /**
     * Returns the body only for HTTP 200; any other status or exception gives null, and
     * ensureInitV2 then moves on to the next CDN URL.
     */
    private String reqCdnStringWithHttpGet(String strUrl) {
        Log.d("hgsdk", "request cdn content url:" + strUrl);
        try {
            URL url = new URL(strUrl);
            HttpsURLConnection httpsURLConnection = getHttpsURLConnection(url);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.addRequestProperty("Connection", "Keep-Alive");
            httpsURLConnection.connect();
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == 200) {
                String strCdn = InputStreamUtils.InputStreamToString(httpsURLConnection.getInputStream());
                Log.d("hgsdk", "cdn content:" + strCdn);
                return strCdn;
            }
        } catch (Exception e) {
            Log.d("hgsdk", "请求cdn失败:" + e);
        }
        return null;
    }

    /**
     * 存放降级备用域名
     */
    public void addBackupUrls(List<ServerInfo> backupUrls) {
        // Keeps the entry whose host matches URLConstants.STR_URL at the head of the list. Backups
        // on that host are dropped, the others are appended in order, and an existing entry with
        // that host is moved to index 0. For example, a list holding host A with STR_URL on A,
        // plus backups on hosts B, A and C, ends as A, B, C.
        ServerInfo suggestedHead = null;
        // 检查 mHuServerUrlListV2 中是否包含与 URLConstants.STR_URL 相同域名的项
        if (!mHuServerUrlListV2.isEmpty()) {
            for (ServerInfo info : mHuServerUrlListV2) {
                if (TextUtils.equals(DomainHandle.getHostFromUrl(info.getUrlString()),
                        DomainHandle.getHostFromUrl(URLConstants.STR_URL))) {
                    suggestedHead = info;
                    break;
                }
            }
        }
        if (backupUrls != null && !backupUrls.isEmpty()) {
            for (ServerInfo info : backupUrls) {
                if (TextUtils.equals(DomainHandle.getHostFromUrl(info.getUrlString()),
                        DomainHandle.getHostFromUrl(URLConstants.STR_URL))) {
                    continue;
                }
                mHuServerUrlListV2.add(info);
            }
        }
        // 如果找到了与 URLConstants.STR_URL 相同域名的项，则将其移动到列表的头部
        if (suggestedHead != null) {
            // Removing and then reinserting keeps a single copy of the head entry.
            mHuServerUrlListV2.remove(suggestedHead);
            mHuServerUrlListV2.add(0, suggestedHead);
        }
        Log.d("hgsdk", "all server info:" + Arrays.toString(mHuServerUrlListV2.toArray()));
    }

    public void ensureInitV2() {
        try {
            // Setup runs under mLock, so concurrent first callers do not each add a primary entry;
            // the non-empty check turns every later call into a no-op.
            mLock.lock();
            if (!mHuServerUrlListV2.isEmpty()) {
                return;
            }
            if (BusinessUtils.getInstance().isBusiness()) {
                URLConstants.STR_URL = URLConstants.ULTRA_STR_URL;
            } else {
                URLConstants.STR_URL = URLConstants.HERO_STR_URL;
            }
            String configUrl = "";
            String[] url_server = Global.getInstance().getConfig().getUrlServer();
            if (url_server != null && url_server.length != 0) {
                configUrl = url_server[0];
            }
            // A configured url server overrides the default URL; when its host differs from the
            // default's host, IP direct connection is turned off.
            if (!TextUtils.isEmpty(configUrl)) {
                if (!TextUtils.equals(DomainHandle.getHostFromUrl(URLConstants.STR_URL),
                        DomainHandle.getHostFromUrl(configUrl))) {
                    URLConstants.isIpConnectEnable = false;
                }
                URLConstants.STR_URL = configUrl;
            }
            // The primary is added before any network work, so once this line runs the list is
            // non-empty even if the CDN fetch fails.
            ServerInfo primaryServerInfo = new ServerInfo(URLConstants.STR_URL);
            addDomainUrlV2(primaryServerInfo);
            URLConstants.setUrlServer(Global.getInstance().getConfig());
            String strCdn = "";
            String cdnMsg;
            if (BusinessUtils.getInstance().isBusiness()) {
                Log.d("hgsdk", "ultra do not use cdn address and ip direct");
            } else {
                if (URLConstants.isIpConnectEnable) {
                    List<ServerAddr> serverAddrList = URLConstants.getDirectAddress();
                    // If no direct address is known, one pairing STR_URL with HERO_IP_DIRECT is
                    // added to the returned list.
                    if (serverAddrList.isEmpty()) {
                        serverAddrList.add(ServerAddr.Of(URLConstants.STR_URL, URLConstants.HERO_IP_DIRECT));
                    }
                }
                String cdns = Global.getInstance().getConfig().getCdnAddress();
                // Comma-separated CDN addresses from config replace whatever mOriginCdnUrls held;
                // e.g. "u1,u2" gives two entries, tried in that order.
                if (!TextUtils.isEmpty(cdns)) {
                    URLConstants.mOriginCdnUrls.clear();
                    String[] array = cdns.split(",");
                    for (int i = 0; i < array.length; i++) {
                        URLConstants.mOriginCdnUrls.add(array[i]);
                    }
                }
                if (URLConstants.mOriginCdnUrls.isEmpty()) {
                    return;
                }
                // CDN URLs are tried in order, and the first non-empty body is used.
                for (String cdnUrl : URLConstants.mOriginCdnUrls) {
                    strCdn = reqCdnStringWithHttpGet(cdnUrl);
                    if (!TextUtils.isEmpty(strCdn)) break;
                }
                if (TextUtils.isEmpty(strCdn)) return;
                // Only the text after the first '&' is decoded; with no '&', indexOf gives -1 and
                // substring(0) keeps the whole string.
                int pos = strCdn.indexOf("&");
                strCdn = strCdn.substring(pos + 1);
                cdnMsg = EncryptUtils.decryptBase64(strCdn.trim());
                List<ServerInfo> serverList = parseServerJsonString(cdnMsg);
                if (!serverList.isEmpty()) {
                    addBackupUrls(serverList);
                }
            }
        } catch (Exception e) {
            Log.d("hgsdk", "ensure init v2:" + e);
        } finally {
            mLock.unlock();
        }
    }

    public List<ServerInfo> getHuServerListV2() {
        return mHuServerUrlListV2;
    }

    /**
     * Tries servers in rotation from the last working index: with three servers and
     * mLastAvailableIndex 2, the order is 2, 0, 1. Returns the winning URL with its response, or
     * null when every server fails or the list is empty.
     */
    public Pair<String, HttpResponse> loopServerListV2(IDomainCallbackV2 requestCallback) {
        ensureInitV2();
        // The size is read once, so entries added during the loop are not tried in this pass.
        int serverCount = mHuServerUrlListV2.size();
        // 循环请求所有服务器，判断成功与失败也可以自己定义规则
        for (int i = 0; i < serverCount; i++) {
            // 从上次可调用的服务器下标索引开始请求
            int serverIndex = (mLastAvailableIndex + i) % serverCount;
            ServerInfo serverInfo = mHuServerUrlListV2.get(serverIndex);
            HttpResponse response = requestCallback.request(serverInfo);
            if (response != null) {
                // 记录可用服务器的下标
                mLastAvailableIndex = serverIndex;
                return new Pair<>(serverInfo.getUrlString(), response);
            }
        }
        return null;
    }
}
