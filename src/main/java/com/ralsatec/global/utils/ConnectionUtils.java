/*
 * Sends SDK HTTP requests through the HttpUtils singleton and builds the signed parameter string
 * used for server calls. Each public doAsyncPostRequest overload ends in doRequest. doRequest
 * initialises HttpUtils on first use and adapts the caller's handler: a response code of 0 reaches
 * the caller's onSuccess, while any other code, or an exception thrown there, is first reported to
 * DataAnalyzeUtils and then passed to the caller's onFailure. signParams merges caller parameters
 * with game, project and device fields, encodes them with DataUtils.markDataFlag, and signs pcode,
 * data and timestamp with the product key. doGetRequest and doGetStrRequest are blocking GETs that
 * retry with a fixed delay.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.HgSDKConfig;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.DataSpUtils;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.CacheConfig;
import com.ralsatec.global.httplibrary.HttpConfiguration;
import com.ralsatec.global.httplibrary.HttpResponse;
import com.ralsatec.global.httplibrary.HttpUtils;
import com.ralsatec.global.httplibrary.IResponseHandler;
import com.ralsatec.global.httplibrary.RequestConfig;
import com.ralsatec.global.httplibrary.RespWrapper;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.httplibrary.http.RequestHandle;
import com.ralsatec.global.reflect.AppsflyerUtil;
import com.ralsatec.global.utils.cache.GoogleIDUtils;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConnectionUtils {

    // ################公共请求参数key###############
    private static final String K_PCODE = "pcode";
    private static final String K_PACKAGE = "pk";
    private static final String K_GAMEVERSION = "vc";

    private static final String K_GAME_ID = "gid";
    private static final String K_PROJECT_ID = "projectId";

    private static final String K_GAMEVERSION_NAME = "vn";
    private static final String K_SDKVERSION = "svc";
    private static final String K_SDKVERSION_NAME = "svn";
    private static final String K_DEVICE_NUM = "dn";
    private static final String K_PURE_USDK_VERSION = "upv";

    /**
     * Sent as "plat" on every signed request.
     */
    private static final String DEF_PLATFORM = "0";

    /**
     * These three, plus pcode, are the only top-level fields in the string signParams returns; all
     * other parameters travel inside the encoded data field.
     */
    private static final String K_SIGN = "sign";
    private static final String K_DATA = "data";
    private static final String K_TIMESTAMP = "timestamp";

    private static final String K_PLATFORM = "plat";

    private static final String K_SYSTEMVERSION = "ov";
    private static final String K_SYSTEM_WIDTH = "osw";
    private static final String K_SYSTEM_HEIGHT = "osh";

    private static final String K_NETTYPE = "nt";
    private static final String K_ADPARAM = "oriDev";

    private static final String K_LANGUAGE = "lang";
    private static final String K_CHANNEL_ID = "cid";
    private static final String K_CHANNEL_IMAGE_ID = " imgId";

    private static final String K_IMEI = "imei";
    private static final String K_IMSI = "imsi";

    /**
     * Status code passed to onFailure when the caller's onSuccess throws.
     */
    public static final int ERR_CODE = -1000;

    /**
     * Once true, checkIsInit stops asking HttpUtils whether it is initialised.
     */
    private static boolean isInitConfig;

    /**
     * Shorter overloads default to null params, handler and cache, and to isSingleTask false.
     */
    public static void doAsyncPostRequest(Context context, String url) {
        doAsyncPostRequest(context, url, null, null, null, false);
    }

    public static void doAsyncPostRequest(Context context, String url,
                                          Map<String, ?> pamas) {
        doAsyncPostRequest(context, url, pamas, null, null, false);
    }

    public static void doAsyncPostRequest(Context context, String url,
                                          ResponseHandler<? extends Result> responseHandler) {
        doAsyncPostRequest(context, url, responseHandler, null);
    }

    public static void doAsyncPostRequest(Context context, String url,
                                          Map<String, ?> params,
                                          ResponseHandler<? extends Result> responseHandler) {
        doAsyncPostRequest(context, url, params, responseHandler, null);
    }

    public static void doAsyncPostRequest(Context context, String url,
                                          ResponseHandler<? extends Result> responseHandler,
                                          CacheConfig cacheConfig) {
        doAsyncPostRequest(context, url, null, responseHandler, cacheConfig);
    }

    public static void doAsyncPostRequest(Context context, String url,
                                          Map<String, ?> params,
                                          ResponseHandler<? extends Result> responseHandler,
                                          CacheConfig cacheConfig) {
        doAsyncPostRequest(context, url, params, responseHandler, cacheConfig, false);
    }

    public static void doAsyncPostRequest(Context context, String url,
                                          Map<String, ?> pamas,
                                          ResponseHandler<? extends Result> responseHandler,
                                          CacheConfig cacheConfig, boolean isSingleTask) {
        // Every overload ends here as an asynchronous POST; the synchronous path is reachable only
        // internally. The params are copied (null as empty), since the request adds its own keys.
        HashMap<String, Object> params = pamas == null ? new HashMap<String, Object>() : new HashMap<String, Object>(pamas);
        doPostRequest(context, url, params, responseHandler, cacheConfig, true, isSingleTask);
    }

    private static <T extends Result> RequestHandle doPostRequest(final Context context, String url,
                                                                  HashMap<String, Object> pamas,
                                                                  final ResponseHandler<T> responseHandler,
                                                                  CacheConfig cacheConfig, boolean isAsync,
                                                                  boolean isSingleRequest) {
        // 1: POST 请求
        return doRequest(1, context, url, pamas, responseHandler,
                cacheConfig, isAsync, isSingleRequest);
    }

    private static <T extends Result> RequestHandle doRequest(int requestType, final Context context,
                                                              String url, HashMap<String, Object> pamas,
                                                              final ResponseHandler<T> responseHandler,
                                                              CacheConfig cacheConfig, boolean isAsync,
                                                              boolean isSingleRequest) {
        checkIsInit(context);

        RequestConfig rc = new RequestConfig();
        rc.isAsync = isAsync;
        rc.requestType = requestType;
        rc.isSingleRequest = isSingleRequest;

        // A non-null CacheConfig turns caching on and copies its three settings; null turns
        // caching off.
        if (cacheConfig != null) {
            rc.setUseCache(true);
            rc.setRequestBeforeUseCache(cacheConfig.isRequestBeforeUseCache());
            rc.setUseCacheEncrypt(cacheConfig.isUseCacheEncrypt());
            rc.setCacheRootPath(cacheConfig.getCacheRootPath());
        } else {
            rc.setUseCache(false);
        }

        // The caller's handler is wrapped by RespWrapper before being adapted;
        // createResponseHandler passes a null handler through as null.
        ResponseHandler<T> respHandler = RespWrapper.createRespHandler(responseHandler);

        return HttpUtils.getInstance().doRequest(context, url, pamas, createResponseHandler(context, respHandler, url));
    }

    /**
     * Initialises only when this class has not already done so, HttpUtils reports itself
     * uninitialised, and a Context is available. With a null Context the request goes ahead
     * without initialisation.
     */
    private static void checkIsInit(Context context) {
        if (!isInitConfig && context != null && !HttpUtils.getInstance().isInit()) {
            initHttpConfig(context);
        }
    }

    /**
     * Public so callers can initialise up front with the default HttpConfiguration; calling it
     * again runs HttpUtils.init again.
     */
    public static void initHttpConfig(Context context) {
        HttpConfiguration.Builder builder = new HttpConfiguration.Builder(context);
        HttpUtils.getInstance().init(builder.build());//初始化
        isInitConfig = true;
    }

    private static <T extends Result> IResponseHandler<Result> createResponseHandler(
            final Context mContext, final ResponseHandler<T> responseHandler, final String url) {

        if (responseHandler == null) {
            return null;
        }

        // The result object is taken from the caller's handler once per request and must be
        // non-null. The caller's onSuccess receives this same object t, not the result argument,
        // so whatever fills the response has to fill t.
        final T t = responseHandler.getResponseResultObject();
        Asserts.notNull(t, "ResponseResultObject");

        return new IResponseHandler<Result>() {

            @Override
            public final Result getResponseResultObject() {
                return t;
            }

            @Override
            public void onSuccess(Result result, boolean isCacheResult) {
                final int respCode = result.getCode();
                try {
                    // The business code is checked only when the response code is non-zero. For
                    // example, code 5 with bizCode -101 fails with -101, while code 5 with any
                    // other bizCode fails with 5.
                    if (respCode == 0) {
                        responseHandler.onSuccess(t, isCacheResult);

                    } else if (result.getBizCode() == -101) {  // -101服务端返回业务编码（重新登录）
                        onFailure(-101, result.getMsg());
                    } else {
                        onFailure(respCode, result.getMsg());
                    }
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                    onFailure(ERR_CODE, result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // 统计请求失败数据
                DataAnalyzeUtils.netError(mContext, url, statusCode, content);

                responseHandler.onFailure(statusCode, content);
            }

            @Override
            public void onProgress(long total, long current) {

            }
        };
    }

    public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        HttpUtils.getInstance().cancelRequests(context, mayInterruptIfRunning);
    }

    public static String getTimestamp() {
        // Unix time in whole seconds, e.g. 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Blocks the calling thread. It tries up to maxRetryTimes times, stopping at the first
     * successful response, and sleeps 2 seconds after each failed or throwing attempt. It returns
     * null when no attempt succeeds or maxRetryTimes is 0 or less; three failures take about 6
     * seconds plus the request time.
     */
    public static HttpResponse doGetRequest(String url, int maxRetryTimes) {
        Logger.d("doGetRequest");

        HttpResponse result = null;
        int length = maxRetryTimes;
        boolean isSuccess = false;
        for (int i = 0; i < length; i++) {
            try {
                result = HttpUtils.doHttpGet(url);
                if (result.isSuccess()) {
                    Logger.d("doGetRequest success...return");
                    isSuccess = true;
                    break;
                }
            } catch (Exception e) {
                Logger.d(e.toString());
            }
            SystemClock.sleep(2000);
        }
        if (!isSuccess) {
            result = null;
        }
        return result;
    }

    /**
     * Returns the response body as text, or null when every attempt failed or reading the body
     * threw.
     */
    public static String doGetStrRequest(String url, int maxRetryTimes) {
        try {
            Logger.d("doGetStrRequest:" + url);
            HttpResponse httpReponse = doGetRequest(url, maxRetryTimes);
            if (httpReponse != null) {
                Logger.d("doGetStrRequest:" + httpReponse.asString());
                return httpReponse.asString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Trace: caller params {a=1} become vals holding a, gid, projectId and the base fields, which
     * are encoded into data. tmp is then refilled with only pcode, data, timestamp and sign. Its
     * keys are sorted alphabetically, giving "data=…&pcode=…&sign=…&timestamp=…". Values are not
     * URL-encoded; data is URL-safe Base64.
     */
    public static String signParams(Context context,
                                    HashMap<String, Object> params) {
        // Works on a copy so the caller's map is not changed.
        HashMap<String, Object> tmp = new HashMap(params);

        Map<String, Object> vals = new HashMap<String, Object>();
        Set<Map.Entry<String, Object>> set = tmp.entrySet();
        for (Map.Entry<String, Object> m : set) {
            String key = m.getKey();
            // HashMap permits a null key, but this format does not, so one is rejected here.
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            vals.put(key, m.getValue());
        }

        Global instance = Global.getInstance();

        String gameId = instance.getGameId();
        // gid and projectId, and then the base params, overwrite any caller entries with the same
        // keys.
        vals.put(K_GAME_ID, gameId);

        // 增加projectId
        String projectId = instance.getProjectId();
        vals.put(K_PROJECT_ID, projectId);

        addBaseParams(context, vals);
        // tmp is cleared and reused to hold only the outer fields.
        tmp.clear();

        String data = "";

        try {
            data = DataUtils.markDataFlag(vals);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String timestamp = getTimestamp();
        String pcode = instance.getProductCode();
        String productKey = instance.getProductKey();
        tmp.put(K_PCODE, pcode);
        tmp.put(K_DATA, data);
        tmp.put(K_TIMESTAMP, timestamp);

        String sign = SignUtils
                .markSign(productKey, K_PCODE, pcode, K_DATA, data, K_TIMESTAMP, timestamp);
        tmp.put(K_SIGN, sign);

        ArrayList<String> sortKey = new ArrayList<String>(tmp.keySet());
        Collections.sort(sortKey);
        StringBuilder sb = new StringBuilder();
        String key;
        String val;
        for (int i = 0, size = sortKey.size(); i < size; i++) {
            key = sortKey.get(i);
            // Each outer value must be non-null; a null product code or signature throws
            // NullPointerException here.
            val = tmp.get(key).toString();
            if (null != key && key.length() > 0) {
                sb.append(key).append("=").append(val).append('&');
            }
        }
        String finalP = sb.toString();
        // Drops the trailing '&'. tmp always has four entries at this point, so the string is
        // never empty.
        return finalP.substring(0, finalP.length() - 1);
    }

    private static void addBaseParams(Context context,
                                      Map<String, Object> params) {
        params.put(K_PACKAGE, Utils.getPackageName(context));
        params.put(K_GAMEVERSION, String.valueOf(Utils.getVersionCode(context)));
        params.put(K_GAMEVERSION_NAME, Utils.getVersionName(context));
        params.put(K_SDKVERSION, String.valueOf(HgSDKConfig.VERSION_CODE));
        params.put(K_SDKVERSION_NAME, HgSDKConfig.VERSION_NAME);
        params.put(K_PLATFORM, DEF_PLATFORM);
        params.put(K_DEVICE_NUM, Utils.getDeviceID(context));
        params.put(K_IMEI, Utils.getIMEI(context));
        params.put(K_IMSI, Utils.getIMSI(context));
        params.put(K_LANGUAGE, Utils.getLanguage(context));
        String versionRelease = Build.VERSION.RELEASE;
        // The OS release is sent twice, as "ov" and as "osVersion".
        params.put(K_SYSTEMVERSION, versionRelease);

        params.put(K_SYSTEM_HEIGHT, String.valueOf(Utils.getHeight(context)));
        params.put(K_SYSTEM_WIDTH, String.valueOf(Utils.getWidth(context)));

        params.put(K_NETTYPE, String.valueOf(NetworkUtils.getNetworkType(context)));

        String adParam = "0";
        params.put(K_ADPARAM, adParam);

        params.put("tdn", DataSpUtils.getDataDeviceId(context));
        params.put("tsid", DataSpUtils.getTSessionId(context));
        params.put("tusid", DataSpUtils.getTUSessionId(context));
        params.put("tcsid", DataSpUtils.getTCSessionId(context));
        // 设备型号
        params.put("deviceMode", android.os.Build.MODEL);
        // 系统版本
        params.put("osVersion", versionRelease);

        Log.d("trackData", "hgsssdk...tdn:" + params.get("tdn")
                + ", tsid:" + params.get("tsid")
                + ", tusid:" + params.get("tusid")
                + ", tcsid:" + params.get("tcsid"));

        // With upv "1", the channel id is added when non-empty and the channel image id when it is
        // non-empty and not "0". With upv "0", neither is sent.
        if (Global.getInstance().isPureUSDKVersion()) {
            params.put(K_PURE_USDK_VERSION, "1");//upv=1
            // 增加渠道参数
            String channelId = Global.getInstance().getChannelId();
            if (!TextUtils.isEmpty(channelId)) {
                params.put(K_CHANNEL_ID, channelId);
            }
            // 增加渠道图形的id
            String channelImageId = Global.getInstance().getChannelImageId();
            if (!TextUtils.isEmpty(channelImageId) && !"0".equals(channelImageId)) {
                params.put(K_CHANNEL_IMAGE_ID, channelImageId);
            }
        } else {
            params.put(K_PURE_USDK_VERSION, "0");//upv=0
        }

        String appId = AppsflyerUtil.getAppsFlyerUID(context);
        String afVersion = AppsflyerUtil.getVersion();              //  添加访问参数gaid
        String gaid = GoogleIDUtils.getCacheGAID();
        // A null gaid is put as is; org.json's JSONObject.put removes a key for a null value, so
        // it is left out of data, while afid and af_version fall back to "".
        params.put("gaid", gaid);
        params.put("afid", appId == null ? "" : appId);
        params.put("af_version", afVersion == null ? "" : afVersion);

        params.put("gfsid",GoogleIDUtils.getGfsID(context));
    }
}
