/*
 * Picks the fastest reachable API host and hands it to URLConstants.setUrlServer.
 * setTheMostOptimalRouteAddress starts a background thread that probes a fixed set of hosts in
 * parallel through domainSort. Its callback then downloads an extra host list, probes those hosts
 * too and passes every latency collected to urlSortAndSetUrl. checkSpeed times one HTTPS GET per
 * host, and isSettingMostOptionalAddress keeps a second run from starting until urlSortAndSetUrl
 * or the business-environment check clears it.
 */
package com.ralsatec.global.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.business.BusinessUtils;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.httplibrary.DomainHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class NetSpeedUtil {
    private final List<String> serverList = new ArrayList<>();
    private boolean isSettingMostOptionalAddress = false;
    /**
     * Latency entries sorted fastest first by the last urlSortAndSetUrl call that had results;
     * null until then.
     */
    private List<Map.Entry<String, Long>> routeList;
    private static volatile NetSpeedUtil instance;
    /**
     * Sentinel latency meaning the probe failed; domainSort drops results equal to it.
     */
    private static final int NET_EXCEPTION = 999999;
    private static final String TAG = "hgsdk.nsu";

    public interface SpeedCallBack {
        void callback(Map<String, Long> result);
    }

    public List<Map.Entry<String, Long>> getRouteList() {
        return routeList;
    }

    /**
     * Copies the hosts gathered so far into a new array, so changing the array does not touch
     * serverList.
     */
    public String[] getUrlList() {
        String[] urlList = new String[serverList.size()];
        for (int i = 0; i < serverList.size(); i++) {
            urlList[i] = serverList.get(i);
        }
        return urlList;
    }

    public static NetSpeedUtil get() {
        if (instance == null) {
            synchronized (NetSpeedUtil.class) {
                if (instance == null) {
                    instance = new NetSpeedUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Probes each host on the pool and calls speedCallBack once. The call comes either from the
     * first probe that succeeds, with the live shared map, which may then hold only that one
     * entry, or, once every probe has ended, with null when none succeeded. The caller blocks on
     * the latch until all probes end; with results of 120 ms, NET_EXCEPTION and 80 ms, whichever
     * success lands first fires the callback.
     */
    private void domainSort(ArrayList<String> servers, SpeedCallBack speedCallBack) {
        try {
            CountDownLatch latch = new CountDownLatch(servers.size());
            // Both are filled from several pool threads; the list is only touched under its own
            // lock, and the map is a concurrent one.
            List<Long> timeResultList = new ArrayList<>();
            Map<String, Long> resultMap = new ConcurrentHashMap<>();
            for (String domain : servers) {
                Runnable runnable = () -> {
                    long result = 0;
                    boolean first = false;
                    try {
                        result = checkSpeed(domain);
                        // A zero timing is dropped along with a failure, so only strictly positive
                        // timings count.
                        if (result > 0 && result != NET_EXCEPTION) {
                            resultMap.put(domain, result);
                            synchronized (timeResultList) {
                                timeResultList.add(result);
                                // The size check happens under the same lock as the add, so
                                // exactly one thread sees a size of 1.
                                first = timeResultList.size() == 1;
                            }
                        }
                    } finally {
                        if (first) {
                            speedCallBack.callback(resultMap);
                        }
                        // Counting down in finally releases the waiting thread even when the
                        // callback throws.
                        latch.countDown();
                    }
                };
                NetSpeedTreadPoolUtil.getInstance().execute(runnable);
            }
            latch.await();
            if (resultMap.size() == 0) {
                speedCallBack.callback(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts ascending by latency and installs only the fastest host: for {a=120, b=80} the order
     * is b, a and the server becomes b alone. The busy flag is cleared even for an empty map, in
     * which case the server setting stays as it was.
     */
    private void urlSortAndSetUrl(Map<String, Long> resultMap) {
        if (resultMap.size() > 0) {
            routeList = new ArrayList<>(resultMap.entrySet());
            Collections.sort(routeList, (o1, o2) -> (o1.getValue()).compareTo(o2.getValue()));
            for (Map.Entry<String, Long> entry : routeList) {
                Logger.d(TAG, "urlSortAndSetUrl...key=>" + entry.getKey() + ", value=>" + entry.getValue());
            }
            String[] urls = {routeList.get(0).getKey()};
            URLConstants.setUrlServer(urls);
        }
        isSettingMostOptionalAddress = false;
    }

    /**
     * cdn取可用域名
     */
    private ArrayList<String> addServerListFromCDN(ArrayList<String> cdnServerList, String cdnUrl) {
        // Each response line is Base64 text that decodes to host URLs separated by newlines. Hosts
        // already in cdnServerList are skipped, but repeats within the download are kept. A
        // non-200 status or an exception returns whatever was collected so far, and an unknown
        // host is only logged.
        ArrayList<String> myServiceList = new ArrayList<>();
        try {
            URL url = new URL(cdnUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(12000);
            conn.setUseCaches(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Logger.d(TAG, "aslfc request success");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    String decodeStr = new String(Base64.decode(line, Base64.NO_WRAP));
                    //把域名按换行符做转换
                    String[] split = decodeStr.split("\n");
                    for (String str : split) {
                        boolean flag = false;
                        for (String server : cdnServerList) {
                            if (server.equals(str)) {
                                flag = true;
                            }
                        }
                        if (!flag) {
                            myServiceList.add(str);
                        }
                    }
                }
            }
            conn.disconnect();
        } catch (UnknownHostException e) {
            Logger.d(TAG, "aslfc...continue");
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return myServiceList;
    }

    /**
     * Returns milliseconds from just before the request is built until the HTTP 200 status
     * arrives, so SSL setup and connecting are included: a start at 1000 and a 200 at 1250 give
     * 250. Any other status or an exception gives NET_EXCEPTION, and each outcome is reported to
     * DataAnalyzeUtils, with -1 as the code on exception.
     */
    private long checkSpeed(String urlPath) {
        long executionTime = NET_EXCEPTION;

        String statistics = "";
        try {
            Logger.d(TAG, "checkSpeed domain: " + urlPath);
            long startTime = System.currentTimeMillis();
            // The slash is added before the URL is built, so this normalized form is what the
            // verifier compares against and what gets reported.
            if (!urlPath.endsWith("/")) {
                urlPath = urlPath + "/";
            }
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            // Null managers make the context use the platform's default key and trust managers.
            sslcontext.init(null, null, null);
            URL url = new URL(urlPath);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
            urlConnection.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            String finalUrlPath = urlPath;
            // This replaces the verifier set just above; a host is accepted only if it is the
            // probed URL's host and the default verifier also accepts it.
            urlConnection.setHostnameVerifier((hostname, session) -> {
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                if (hostname.equalsIgnoreCase(DomainHandle.getHostFromUrl(finalUrlPath))) {
                    // the certificate must still match the host
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                } else {
                    return false;
                }
            });

            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(12000);
            urlConnection.setUseCaches(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.addRequestProperty("Connection", "Keep-Alive");
            urlConnection.connect();

            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                long endTime = System.currentTimeMillis();
                executionTime = endTime - startTime;
                Logger.d(TAG, "checkSpeed success domain: " + urlPath + ", timeDelta: " + executionTime);
            } else {
                Logger.d(TAG, "checkSpeed fail, code:" + code);
            }
            urlConnection.disconnect();
            DataAnalyzeUtils.netDomainStatus(urlPath, executionTime, code, statistics);
        } catch (Exception e) {
            statistics = "exception:" + e.getMessage();
            executionTime = NET_EXCEPTION;
            ErrorUtils.printExceptionInfo(e);
            DataAnalyzeUtils.netDomainStatus(urlPath, executionTime, -1, statistics);
        }
        return executionTime;
    }

    /**
     * Returns at once while a run is in progress or in a business environment; the probing happens
     * on a new thread, so the caller does not wait for it.
     */
    public void setTheMostOptimalRouteAddress() {
        if (isSettingMostOptionalAddress) {
            return;
        }
        isSettingMostOptionalAddress = true;
        //设置业务线的地址，方便校验是否是业务环境
        BusinessUtils.getInstance().setUrlServer();
        if (BusinessUtils.getInstance().isBusiness()) {
            isSettingMostOptionalAddress = false;
            return;
        }

        new Thread(() -> {
            // The outer callback fills this map, then the inner callback adds to it while the
            // outer one waits inside the second domainSort, so the writes happen one after
            // another.
            Map<String, Long> resultMap = new HashMap<>();

            ArrayList<String> cdnServerList = new ArrayList<>();
            cdnServerList.add("https://cdn.sdk.example/srv/");
            cdnServerList.add("https://eu.sdk.example/srv/");
            cdnServerList.add("https://us.sdk.example/srv/");
            cdnServerList.add("https://asia.sdk.example/srv/");

            serverList.addAll(cdnServerList);
            //本地地址
            domainSort(cdnServerList, result -> {
                //已加载本地到的延时放到res
                if (result != null) {
                    resultMap.putAll(result);
                }

                // This runs on the pool thread whose probe succeeded first, so the download and
                // the second domainSort hold that thread until the extra hosts are probed.
                ArrayList<String> addServerList = addServerListFromCDN(cdnServerList, "https://config.sdk.example/s.txt");
                if (addServerList.size() > 0) {
                    //合并list
                    serverList.addAll(addServerList);
                    domainSort(addServerList, result2 -> {
                        if (result2 != null) {
                            resultMap.putAll(result2);
                        }
                        urlSortAndSetUrl(resultMap);
                    });
                } else {
                    urlSortAndSetUrl(resultMap);
                }
            });
        }).start();
    }
}
