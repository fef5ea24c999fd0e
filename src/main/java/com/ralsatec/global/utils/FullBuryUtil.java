/*
 * Builds analytics events and uploads them encrypted. buryPoints stamps the event with the time,
 * and if BusinessUtils allows uploads, realtimeParams merges user, role and device fields into it
 * and encrypts the JSON with AES-GCM. doUpload then gzips the resulting Base64 text and POSTs it
 * on a FullBuryThread worker. Each step swallows its own errors: a failure yields an empty string
 * or null, and an empty payload is not sent.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralsatec.global.business.BusinessUtils;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FullBuryUtil {
    private static final int TAG_LENGTH_BIT = 128; // must be one of {128, 120, 112, 104, 96}
    private static final int IV_LENGTH_BYTE = 12;
    private static final String ALGORITHM = "AES/GCM/NoPadding";

    // 数据分析上报
    public static final String BURY_POINT_AES_KEY = "PLACEHOLDER_KEY_";   //汇总后的加密key
    public static final String STR_FULL_BURY_URL = "track/android/data"; // 汇总版加密数据上报路径 (on the SDK's server, URLConstants)

    private static String TAG = "hgsdk.fbu";

    /**
     * These are the JSON key names for the event time stamp and the user and role fields.
     */
    public static String sTime = "time";   //时间戳
    public static String sUserId = "userId";
    public static String sLoginName = "loginName";
    public static String sRoleId = "roleId";
    public static String sRoleName = "roleName";
    public static String sRoleLevel = "roleLevel";
    public static String sServerId = "serverId";
    public static String sServerName = "serverName";

    /**
     * Per-thread cache, so each thread reuses its own Cipher; getCipher fills it on first use.
     */
    private static ThreadLocal<Cipher> cipherWrapper = new ThreadLocal<>();


    /**
     * Parses params and adds or overwrites user, role, device, app and SDK fields on it. When no
     * login or role result is held, those keys get empty strings, so the key set stays the same.
     * Any exception, including invalid JSON in params, returns null.
     */
    private static JSONObject addBuryCommonParams(Context context, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            //1 用户ID
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                jsonObject.put(sUserId, loginResult.getSuid());
                jsonObject.put(sLoginName, loginResult.getUsername());
            } else {
                jsonObject.put(sUserId, "");
                jsonObject.put(sLoginName, "");
            }
            RoleInfo roleInfoResult = Global.getInstance().getRoleInfoResult();
            if (roleInfoResult != null) {
                jsonObject.put(sRoleId, roleInfoResult.getRoleId());
                jsonObject.put(sRoleName, roleInfoResult.getRoleName());
                jsonObject.put(sRoleLevel, roleInfoResult.getRoleLevel());
                jsonObject.put(sServerId, roleInfoResult.getServerId());
                jsonObject.put(sServerName, roleInfoResult.getServerName());
            } else {
                jsonObject.put(sRoleId, "");
                jsonObject.put(sRoleName, "");
                jsonObject.put(sRoleLevel, "");
                jsonObject.put(sServerId, "");
                jsonObject.put(sServerName, "");
            }
            jsonObject.put("appkey", "hgsdk");
            //2 设备ID
            jsonObject.put("deviceId", Utils.getDeviceID(context));
            //3 游戏包名
            jsonObject.put("pkgName", Utils.getPackageName(context));
            //4 sdk版本
                            jsonObject.put("hgsdkVersionCode", 50028);
                            jsonObject.put("hgsdkVersionName", "5.0.0.28");
            //5 操作系统
            jsonObject.put("system", "Android");
            //6 设备imei
            jsonObject.put("imei", Utils.getIMEI(context));
            //7 设备ANDROIDID
            jsonObject.put("androidId", Utils.getAndroidId(context));
            //8 设备SIM卡号
            jsonObject.put("imsi", Utils.getIMSI(context));
            //9 当前系统语言
            jsonObject.put("lang", Utils.getLanguage(context));
            //10 系统版本
            jsonObject.put("osVersionCode", String.valueOf(Build.VERSION.SDK_INT));//系统版本号
            jsonObject.put("osVersionName", String.valueOf(Build.VERSION.RELEASE));//系统版本号
            jsonObject.put("deviceName", Build.MODEL);//设备类型+名称
            //11 设备屏幕高/宽度
            jsonObject.put("screenHeight", Utils.getHeight(context));
            jsonObject.put("screenWidth", Utils.getWidth(context));
            //12 网络类型
            jsonObject.put("netType", String.valueOf(NetworkUtils.getNetworkType(context)));
            jsonObject.put("isEmulator",Utils.isEmulator());
            jsonObject.put("productCode",Global.getInstance().getProductCode());
            jsonObject.put("projectId",Global.getInstance().getProjectId());
            jsonObject.put("gameId",Global.getInstance().getGameId());

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 汇总打点并上传服务器
     *
     * @param context 上下文环境
     * @param params  打点的参数
     */
    public static void buryPoints(Context context, JSONObject params) {

        // A null event is ignored before anything else runs.
        if (params == null) {
            return;
        }
        // The time stamp is written into the caller's object even when uploads are off, because
        // the upload check comes after it.
        try{
            //时间毫秒
            params.put(sTime,System.currentTimeMillis());
        }catch (JSONException jsonException){
        }

        // When BusinessUtils reports false, the event is dropped after being stamped.
        if (!BusinessUtils.getInstance().isNeedUploadIssues()) {
            return;
        }
        doUpload(realtimeParams(context, params.toString()));
    }

    //压缩 在上传前压缩。
    public static byte[] compressForGzip(String unGzipStr){
        // Empty input returns null, which doUpload treats as nothing to send.
        if(TextUtils.isEmpty(unGzipStr)){
            return null;
        }
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(unGzipStr.getBytes("UTF-8"));
            // Closing the gzip stream writes the final block and trailer; without it, toByteArray
            // would return an incomplete stream.
            gzip.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传打点到汇总服务器
     */
    public static void doUpload(String content) {
        // Runs the network work on a FullBuryThread worker so the caller does not block. The
        // content is the encrypted Base64 string from realtimeParams, sent gzip-compressed.
        try {
            Logger.d(TAG,"du");
            if (TextUtils.isEmpty(content)) {
                return;
            }
            String postParams = content;//加密参数
            FullBuryThread.getInstance().execute(( ) -> {
                try {
                    // The endpoint is the current base URL from URLConstants with
                    // STR_FULL_BURY_URL joined by plain string concatenation.
                    URL postUrl = new URL(URLConstants.getCurrentRequestUrl() + STR_FULL_BURY_URL);
                    HttpURLConnection conn;
                    conn = (HttpURLConnection) postUrl.openConnection();
                    conn.setRequestProperty("Content-Encoding", "gzip");// 发送的数据经过 gzip 压缩
                    conn.setReadTimeout(20000);
                    conn.setConnectTimeout(20000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    byte[] bytes = compressForGzip(postParams);
                    // A failed compression ends the task before any bytes are written.
                    if(bytes == null){
                        //压缩取消上传
                        return;
                    }
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(bytes);
                    outputStream.flush();
                    outputStream.close();
                    // Reading the response code completes the request. The body is read and logged
                    // only for HTTP 200; other codes are only logged.
                    int rsp = conn.getResponseCode();
                    Log.d(TAG,"du rsp:"+rsp);
                    if (rsp == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                conn.getInputStream()));
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            Logger.d(TAG, "du...return msg: " + line);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG,"du IOException");
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e(TAG,"du Exception");
            e.printStackTrace();
        }
    }

    /**
     * Encrypts with AES-GCM and a fresh 12-byte IV, and returns NO_WRAP Base64 of one length byte,
     * the IV, then the ciphertext with its 16-byte tag. For example, a 100-byte plaintext gives 1
     * + 12 + 116 = 129 bytes, or 172 Base64 characters. A key shorter than 16 bytes, or a key
     * length AES rejects, yields an empty string.
     */
    private static String encrypt(byte[] strToEncrypt, byte[] key) {  //base64 编码后 的String
        if (key.length < 16) {
            Logger.e(TAG, "du...key length must be longer than 16 bytes");
            return "";
        }
        try {

            // A new random IV is drawn on each call, since GCM must not reuse an IV under the same
            // key.
            byte[] iv = new byte[IV_LENGTH_BYTE];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);
            // Cipher is not thread safe
            Cipher c = getCipher();

            SecretKey skey = new SecretKeySpec(key, "AES");//Generate the secret key specs.

            GCMParameterSpec parameterSpec = new GCMParameterSpec(TAG_LENGTH_BIT, iv);
            // Calling init on each use replaces any earlier IV state held by this thread's cached
            // Cipher.
            c.init(Cipher.ENCRYPT_MODE, skey, parameterSpec);

            byte[] cipherText = c.doFinal(strToEncrypt);
            ByteBuffer byteBuffer = ByteBuffer.allocate(1 + iv.length + cipherText.length);
            // The IV length goes first so a reader can split the IV from the ciphertext without
            // assuming its size.
            byteBuffer.put((byte) iv.length);
            byteBuffer.put(iv);
            byteBuffer.put(cipherText);
            return Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Returns this thread's Cipher and creates it on first use. Failure to obtain
     * AES/GCM/NoPadding is rethrown as IllegalStateException, which encrypt's catch turns into an
     * empty string.
     */
    private static Cipher getCipher() {
        Cipher cipher = cipherWrapper.get();
        if (cipher == null) {
            try {
                cipher = Cipher.getInstance(ALGORITHM);
            } catch (Exception e) {
                throw new IllegalStateException("could not get cipher instance", e);
            }
            cipherWrapper.set(cipher);
            cipher = cipherWrapper.get();
        }
        return cipher;
    }


    /**
     * A null from addBuryCommonParams makes toString throw. That error, like any other here,
     * returns an empty string, which doUpload skips.
     */
    private static String realtimeParams(Context context, String jsonParams) {
        try {// 默认加密
            JSONObject params = addBuryCommonParams(context, jsonParams);
            byte[] targetBytes = params.toString().getBytes();     // string转byte
            byte[] key = BURY_POINT_AES_KEY.getBytes();   //注意 key的定义
            return FullBuryUtil.encrypt(targetBytes, key);
        } catch (Exception e) {
            return "";
        }
    }
}
