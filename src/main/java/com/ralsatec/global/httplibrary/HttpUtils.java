/*
 * Runs API calls for the SDK. doRequest moves the work onto a thread pool and builds a signed POST
 * URL for each candidate server that DomainHandle supplies. If no server answers, it tries the
 * first direct-IP address, sending the original host name as the Host header. The response is
 * parsed into the caller's JSON model by handleHttpRespData and stored in a _RespNotify, which is
 * then posted to the main thread to invoke the IResponseHandler. init must run before doHttpGet
 * because it creates the shared static handler; doRequest builds a fresh handler per attempt
 * through getHttpHandlerV2.
 */
package com.ralsatec.global.httplibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.httplibrary.http.RequestHandle;
import com.ralsatec.global.serverselect.ServerAddr;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.SdkThreadPools;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.utils.SystemUtils;
import com.ralsatec.global.utils.ThreadPoolUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class HttpUtils {
    /**
     * Connect timeout in milliseconds (8 s). It is also the floor that getHttpHandlerV2 applies,
     * and, divided by 1000, the timeout in seconds for the direct-IP attempt.
     */
    public static final int CONNECT_TIMEOUT = 8 * 1000;
    /**
     * Read timeout in milliseconds, used by every handler this class builds.
     */
    public static final int READ_TIMEOUT = 12 * 1000;
    private static final String TAG = "hgsdk.HttpUtils";
    /**
     * Source of the request ids that tie together the tracking events and the notifier of one
     * doRequest call.
     */
    static final Random RND = new Random();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile HttpUtils instance;
    /**
     * Static handler created by init and used by doHttpGet; it stays null until init runs.
     */
    protected static HttpHandler mHttpHandler;
    private final DomainHandle mDomainHandle = new DomainHandle();
    private Context applicationContext;
    private HttpConfiguration configuration;

    private HttpUtils() {

    }

    static List<ServerAddr> convertDirectServer(List<ServerAddr> directAddress, String url) {
        if (directAddress == null) {
            return null;
        }
        try {
            if (!StringUtils.isEmpty(url)) {
                new URL(url);
            }
        } catch (MalformedURLException ignore) {
        }
        //解析
        List<ServerAddr> mList = new ArrayList<>(directAddress.size());
        for (ServerAddr serverAddr : directAddress) {
            String u = serverAddr.getUrl();
            String ip = serverAddr.getIp();
            // Entries missing either the url or the ip are dropped rather than failing the whole
            // list.
            if (StringUtils.isEmpty(u) || StringUtils.isEmpty(ip)) {
                continue;
            }
            try {
                URL u1 = new URL(u);
                ServerAddr share = new ServerAddr();
                // The host name is stored in the ip field; doRequest later sends it as the Host
                // header.
                share.setIp(u1.getHost());
                // Keeps the port and the path plus query of the original URL but forces http. A
                // port of -1, meaning none was given, writes no port.
                URL u2 = new URL("http", ip, u1.getPort(), u1.getFile());
                share.setUrl(u2.toString());
                mList.add(share);
            } catch (MalformedURLException ignore) {
            }
        }
        return mList;
    }

    /**
     * Sends a GET with an empty parameter set through the static handler. Any exception, including
     * the null handler seen before init, is printed and turns into a null return.
     */
    public static HttpResponse doHttpGet(String url) {

        try {
            Logger.d("doHttpGet");
            Request.Builder requestBuilder = new Request.Builder().get();
            HttpParam httpParam = new HttpParam.Builder().build();

            requestBuilder.parameter(httpParam);
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            HttpResponse httpResponse = mHttpHandler.newCall(request).request();
            Logger.d("doHttpGet response");
            return httpResponse;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Strips any query part, then returns the first non-empty action from URLConstants.URL that
     * the path ends with, or null if none matches. A '?' at index 0 is not stripped.
     */
    private String getAction(String url) {
        int index = url.indexOf('?');
        if (index > 0) {
            url = url.substring(0, index);
        }

        for (URLConstants.URL mURL : URLConstants.URL.values()) {
            String action = mURL.getAction();
            if (action == null || action.isEmpty()) {
                continue;
            }
            if (url.endsWith(action)) {
                return action;
            }
        }
        return null;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static HttpUtils getInstance() {

        if (instance != null) {
            return instance;
        }
        synchronized (HttpUtils.class) {
            if (instance == null) {
                instance = new HttpUtils();
            }
        }
        return instance;
    }

    /**
     * Turns a raw response into notifier state without calling the handler itself.
     */
    private <T extends JSON> void handleHttpRespData(final Context context, long reqId, String url, _RespNotify<T> responseHandleTask, HttpResponse response, IResponseHandler<T> responseHandler) {
        T resp_result = null;
        boolean resp_success = response.isSuccess();
        int resp_code = response.getResponseCode();
        String resp_body = response.asString();
        if (resp_success && resp_body != null) {
            try {
                // The handler supplies a new result object for each response. A parse failure is
                // tracked and leaves the result null, which _RespNotify later reports as -1003
                // "Invalid".
                resp_result = responseHandler.getResponseResultObject();
                resp_result.parseJson(resp_body);
            } catch (Exception e) {
                Logger.e(TAG, "doRequest parse failed. " + e);
                TrackEvent.TSe(context, "g_api_end", "parseJson", e, "api_reqId", reqId, "api_url", url, "api_resp_code", resp_code, "api_resp_body", resp_body);
                resp_result = null;
            }
        }
        // has_resp is always true here, even for non-200 codes, so _RespNotify takes its response
        // branch instead of the plain failure path.
        responseHandleTask.resp(true, resp_code, resp_success, resp_body, resp_result);
    }

    /**
     * Returns null at once; the outcome arrives later on the main thread as exactly one onSuccess
     * or onFailure call. The caller's params map is modified: redirectUriDo is put into it before
     * each signing.
     */
    public <T extends JSON> RequestHandle doRequest(final Context context, final String url, final HashMap<String, Object> params, final IResponseHandler<T> responseHandler) {
        Logger.d("doRequest basic url:" + url);
        ThreadPoolUtils.getInstance().execute(() -> {

            // A one-element array lets the anonymous callback record an exception for use after
            // the server loop. Each failed attempt overwrites the previous one.
            final Exception[] httpNetErrors = new Exception[1];//网络进行过程中产生的异常

            // The callback is invoked per candidate server. A null pair is treated here as no
            // server having produced a response.
            Pair<String, HttpResponse> requestResp = mDomainHandle.loopServerListV2(new DomainHandle.IDomainCallbackV2() {
                @Override
                public HttpResponse request(ServerInfo serverInfo) {
                    String urlString = serverInfo.getUrlString();
                    if (!urlString.endsWith("/")) {
                        urlString += "/";
                    }
                    urlString += getAction(url);

                    //domain
                    String domain = DomainHandle.getProtocolFromUrl(urlString) + "://" + DomainHandle.getHostFromUrl(urlString);

                    Logger.d("ddlogin domain param:" + domain);
                    // Added before signing so it is part of the input to signParams.
                    params.put("redirectUriDo", domain);
                    String paramString = "";
                    // If signing throws, paramString stays empty and the URL ends with a bare '?'.
                    try {
                        paramString = ConnectionUtils.signParams(context, params);
                    } catch (Throwable throwable) {
                        Logger.d("sign string catch:" + throwable);
                    }

                    // The request parameters travel only in the query string; the POST parameter
                    // set below is empty.
                    String requestUrl = urlString + "?" + paramString;
                    Logger.d("request url:" + requestUrl);

                    Request.Builder mBuilder = new Request.Builder().post();
                    HttpParam httpParam = new HttpParam.Builder().build();

                    mBuilder.parameter(httpParam);
                    JSONObject headerObj = serverInfo.getHeaderObj();
                    // Extra per-server headers from the server info are copied onto the request.
                    if (headerObj != null && headerObj.length() != 0) {
                        Iterator<String> it = headerObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = headerObj.optString(key);
                            mBuilder.header.addHeader(key, value);
                        }
                    }

                    HttpResponse httpResponse = null;
                    // The millisecond timestamp links the start, end and error tracking events of
                    // this attempt.
                    String sId = String.valueOf(System.currentTimeMillis());
                    try {
                        Request request = mBuilder.url(requestUrl).build();
                        TrackEvent.T(context, "g_api_start", "s_id", sId, "api_url", urlString, "api_sign", paramString, "api_params", (request.getParameter() != null ? request.getParameter().toString() : null));
                        // serverInfo's timeout is in seconds and is raised to at least 8 s by
                        // getHttpHandlerV2.
                        httpResponse = getHttpHandlerV2(serverInfo.getTimeout()).newCall(request).request();
                        String httpResponseDes = httpResponse != null ? httpResponse.asString() : null;
                        int responseCode = httpResponse != null ? httpResponse.getResponseCode() : -1;
                        Logger.d(TAG, "doRequest response url:" + urlString + ",content:" + httpResponseDes);
                        TrackEvent.T(context, "g_api_end", "s_id", sId, "api_url", urlString, "api_resp_code", responseCode, "api_resp_body", httpResponseDes);
                    } catch (Exception e) {
                        TrackEvent.Te(context, "g_api_error", e, "s_id", sId, "api_url", urlString);
                        Logger.e(TAG, "doRequest execute Exception:" + e);
                        // On an exception the method returns null, and that null is what the
                        // server loop receives for this attempt.
                        httpNetErrors[0] = e;
                    }
                    return httpResponse;
                }
            });

            long reqId = RND.nextLong();
            _RespNotify<T> responseHandleTask = new _RespNotify<>(context, url, reqId, responseHandler);
            // The pair's first element is the URL of the server that answered; it is reported and
            // stored as the current request URL.
            if (requestResp != null) {//网络请求成功
                String successfulServerUrl = requestResp.first;
                HttpResponse response = requestResp.second;

                handleHttpRespData(context, reqId, successfulServerUrl, responseHandleTask, response, responseHandler);
                URLConstants.setCurrentRequestUrl(successfulServerUrl);

            } else {
                //直连IP尝试

                String urlString = null;

                String sId = String.valueOf(System.currentTimeMillis());
                // Runs only after every domain attempt has failed.
                List<ServerAddr> directAddress = convertDirectServer(URLConstants.getDirectAddress(), url);

                // With IP connection disabled or no usable address, the call fails with -1006 and
                // the last recorded exception's message, or "network error!" if none was recorded.
                if (!URLConstants.isIpConnectEnable || directAddress == null || directAddress.isEmpty()) {//无可直接连接的地址
                    Throwable throwable = httpNetErrors[0];
                    responseHandleTask.fail(-1006, (throwable == null ? "network error!" : throwable.getMessage()));
                } else {
                    // Only the first direct address is tried.
                    ServerAddr serverAddr = directAddress.get(0);

                    urlString = serverAddr.getUrl();
                    if (!urlString.endsWith("/")) {
                        urlString += "/";
                    }
                    // The base URL, taken before the action is appended, is what gets stored as
                    // the current request URL on success.
                    String baseUrl = urlString;
                    Logger.d("ip a url:" + urlString + "; ip:" + serverAddr.getIp());

                    urlString += getAction(url);

                    //domain
                    String domain = "http://" + DomainHandle.getHostFromUrl(urlString);

                    Logger.d("ddlogin domain param:" + domain);
                    params.put("redirectUriDo", domain);

                    String paramString = "";
                    try {
                        paramString = ConnectionUtils.signParams(context, params);
                    } catch (Throwable throwable) {
                        Logger.d("sign string catch:" + throwable);
                    }

                    String requestUrl = urlString + "?" + paramString;
                    Logger.d("request url:" + requestUrl);

                    TrackEvent.TS(context, "g_api_error", "retry2", "s_id", sId, "api_host", serverAddr.getIp(), "api_url", serverAddr.getUrl());
                    Request.Builder mBuilder = new Request.Builder().post();
                    HttpParam httpParam = new HttpParam.Builder().build();
                    mBuilder.parameter(httpParam);
                    // Carries the original host name that convertDirectServer saved, while the
                    // connection itself goes to the IP.
                    mBuilder.header.setHeader("Host", serverAddr.getIp());

                    try {
                        Request request = mBuilder.url(requestUrl).build();
                        TrackEvent.T(context, "g_api_start", "s_id", sId, "api_url", serverAddr.getUrl(), "api_sign", paramString, "api_params", (request.getParameter() != null ? request.getParameter().toString() : null));
                        // 8000 / 1000 = 8 seconds, which getHttpHandlerV2 turns back into 8000 ms.
                        HttpResponse httpResponse = getHttpHandlerV2(CONNECT_TIMEOUT / 1000).newCall(request).request();
                        String httpResponseDes = httpResponse != null ? httpResponse.asString() : null;
                        int responseCode = httpResponse != null ? httpResponse.getResponseCode() : -1;
                        Logger.d(TAG, "doRequest response url:" + urlString + ",content:" + httpResponseDes);
                        TrackEvent.T(context, "g_api_end", "s_id", sId, "api_url", urlString, "api_resp_code", responseCode, "api_resp_body", httpResponseDes);
                        // For an empty body, neither resp nor fail is called, so the handler
                        // receives the notifier defaults: code -1003 with a null message.
                        if (!TextUtils.isEmpty(httpResponseDes)) {
                            handleHttpRespData(context, reqId, serverAddr.getUrl(), responseHandleTask, httpResponse, responseHandler);
                            URLConstants.setCurrentRequestUrl(baseUrl);
                        }
                    } catch (Exception e) {
                        TrackEvent.Te(context, "g_api_error", e, "s_id", sId, "api_url", urlString);
                        Logger.e(TAG, "doRequest execute Exception:" + e);
                        // A thrown exception is reported as -1006 with the exception's message.
                        responseHandleTask.fail(-1006, e.getMessage());
                    }

                }
            }

            // Posted in every path, so the handler is always called exactly once from the main
            // thread.
            CommonUtils.runOnMainThread(context, responseHandleTask);
        });
        return null;
    }

    /**
     * Runs one request on the SDK pool and waits up to 8 seconds. On timeout it cancels with
     * interrupt and rethrows TimeoutException. Other failures, such as the ExecutionException
     * wrapping an error from the call, are rethrown. A null future gives a null result.
     */
    private AttemptResult startCallableTask(final HttpHandler httpHandler, final Request request, final int currentAttemptId) throws Throwable {
        final Callable<AttemptResult> callable = new Callable<AttemptResult>() {
            @Override
            public AttemptResult call() throws Exception {
                Logger.d(TAG, "task..Callable...start");
                HttpResponse httpResponse = httpHandler.newCall(request).request();
                return new AttemptResult(currentAttemptId, httpResponse);
            }
        };

        Future<AttemptResult> f = SdkThreadPools.getInstance().submit(callable);

        AttemptResult attemptResult = null;
        if (f == null) {
            Logger.d(TAG, "task..Callable...future is null");
        } else {
            try {
                attemptResult = f.get(8, TimeUnit.SECONDS);
                Logger.d(TAG, "task..Callable...ended success");
            } catch (TimeoutException te) {
                f.cancel(true);
                Logger.d(TAG, "task..Callable...ended TimeoutException");
                throw te;
            } catch (Throwable e) {
                Logger.d(TAG, "task..Callable...ended Throwable.e=" + e);
                throw e;
            }
        }
        return attemptResult;
    }

    /**
     * Converts seconds to milliseconds with a floor of CONNECT_TIMEOUT: 5 gives 8000 ms, 15 gives
     * 15000 ms. A new handler is built on every call.
     */
    public HttpHandler getHttpHandlerV2(int timeout) {
        int t = timeout * 1000;
        t = Math.max(t, CONNECT_TIMEOUT);
        return new HttpHandler.Builder().connectTimeout(t).readTimeout(READ_TIMEOUT).build();
    }

    public List<ServerInfo> getHuServerListV2() {
        return mDomainHandle.getHuServerListV2();
    }

    /**
     * Stores the application context rather than the passed one, and creates the static handler
     * used by doHttpGet.
     */
    public synchronized void init(HttpConfiguration config) {
        this.applicationContext = config.mContext.getApplicationContext();

        this.configuration = config;

        mHttpHandler = new HttpHandler.Builder().connectTimeout(CONNECT_TIMEOUT).readTimeout(READ_TIMEOUT).build();

    }

    public boolean isInit() {
        // True once init has stored a configuration.
        return this.configuration != null;
    }

    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {

    }

    /**
     * Result holder, filled on the worker thread and then run on the main thread to pick and
     * invoke exactly one handler callback. Until resp or fail is called it reports failure code
     * -1003 with a null message.
     */
    public static class _RespNotify<T extends JSON> implements Runnable {

        Context context;
        String url;
        long randId;
        boolean has_resp;
        int resp_code;
        boolean resp_success;
        String resp_body;
        T resp_result;
        IResponseHandler<T> responseHandler;
        int fail_code;
        String fail_msg;

        public _RespNotify(Context context, String url, long randId, IResponseHandler<T> responseHandler) {
            this.context = context;
            this.url = url;
            this.randId = randId;
            this.responseHandler = responseHandler;
            this.has_resp = false;
            this.fail_code = -1003;
        }

        public _RespNotify fail(int code, String err) {
            this.fail_code = code;
            this.fail_msg = err;
            return this;
        }

        /**
         * Records the response; run reads these fields to decide between success and which failure
         * code to report.
         */
        public _RespNotify resp(boolean has_resp, int resp_code, boolean resp_success, String resp_body, T resp_result) {
            this.has_resp = has_resp;
            this.resp_code = resp_code;
            this.resp_success = resp_success;
            this.resp_body = resp_body;
            this.resp_result = resp_result;
            return this;
        }

        @Override
        public void run() {

            if (this.has_resp) {
                if (this.resp_success) {
                    if (this.resp_result != null) {
                        Logger.d(TAG, "doRequest success");
                        responseHandler.onSuccess(this.resp_result, false);
                        return;
                    }
                    // Falls through to onFailure below rather than returning.
                    this.fail(-1003, "Invalid");
                } else {
                    Logger.d(TAG, "doRequest failed");
                    if (this.context != null) {
                        boolean isNetworkConnected = SystemUtils.isNetworkConnected(this.context);
                        String message = null;
                        try {
                            // A lookup that throws or returns null falls back to "connection
                            // error!".
                            message = ErrorCode.NETWORK_ERROR.getCodeAndMessage(this.context);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        if (message == null) {
                            message = "connection error!";
                        }
                        if (!isNetworkConnected) {
                            Logger.d(TAG, "doRequest failed...network not connected");
                            this.fail(-1002, message);
                        } else {
                            Logger.d(TAG, "doRequest failed code:" + this.resp_code);
                            // The HTTP status itself becomes the failure code, e.g. 500 is
                            // reported as 500.
                            this.fail(this.resp_code, message);
                        }
                    } else {
                        Logger.e(TAG, "doRequest failed...context is null error");
                        // Without a context the network state cannot be checked, so a fixed -1003
                        // "Miss" is reported.
                        this.fail(-1003, "Miss");
                    }
                }
            }

            responseHandler.onFailure(this.fail_code, this.fail_msg);

        }

    }


}
