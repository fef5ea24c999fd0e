/*
 * Runs the startup handshake without a layout of its own: init hashes the app's first signing
 * certificate with MD5, posts the hash to the INIT endpoint behind a loading indicator, and on
 * success starts device registration, stores the init flags and opens the login dialog as an
 * overlay. On failure it shows the server message and dismisses dialogs through DialogManager.
 * Device registration is gated by a stored register flag, so the request goes out on each init
 * until one registration succeeds.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.misaza.global.callback.RequestCallback;
import com.misaza.global.config.api.ApiAction;
import com.misaza.global.domain.DeviceRegisterResult;
import com.misaza.global.domain.InitResult;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.utils.CommonUtils;
import com.misaza.global.utils.ConfigUtil;
import com.misaza.global.utils.HttpUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class IndexDialog extends BaseDialog {
    public IndexDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because the dialog shows no views; all its work starts from init.
        return 0;
    }

    @Override
    protected void initViews() {

    }
    /**
     * 获取签名MD5
     */
    public String getSignatureMd5() {
        try {
            // Only the first signature in the array is hashed. If the package name is not found
            // the method returns an empty string, which init sends to the server unchanged.
            Signature[] sig = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            String result = md5Hex(sig[0].toByteArray());
            Log.d("HgSDK:", "getSignMd5Str: " + result);
            return result;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return "";
    }
    public static String md5Hex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bytes);
            byte[] btInput = md.digest();
            for (int i = 0; i < btInput.length; i++) {
                // Each digest byte is masked to 0..255 and written in lowercase hex padded to two
                // digits, e.g. 0x0A gives a and is written 0a, 0xF3 gives f3, so a 16-byte MD5
                // digest yields 32 characters. If MD5 is unavailable the buffer stays empty and an
                // empty string is returned.
                if (Integer.toHexString(0xFF & btInput[i]).length() == 1)
                    buffer.append("0").append(Integer.toHexString(0xFF & btInput[i]));
                else
                    buffer.append(Integer.toHexString(0xFF & btInput[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    /**
     * 初始化
     */
    private void requestInit(String smd5) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("smd5", smd5);
        HttpUtils.post(activity, ApiAction.INIT.getPath(), params, new RequestCallback<InitResult>() {
            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                showToast((CharSequence) msg);
                DialogManager.dismiss(activity);
            }

            @Override
            public void onSuccess(InitResult result, boolean b) {
                // A null result returns straight away, before any of the steps below.
                if (result == null) {
                    return;
                }
                // Registration is fired without waiting for it; its outcome does not affect the
                // flags or the login dialog shown below.
                registerDevice();
                dismissLoading();
                CommonUtils.setInitFlags(result);
                DialogManager.show(activity, LoginDialog.class, DialogManager.createParams().put("key_overlay", true), true);
            }

            @Override
            public InitResult createResult() {
                return new InitResult();
            }
        });
    }
    /**
     * 设备注册
     */
    private void registerDevice() {
        try{
            // Status 1 is written only by a successful registration below; the default 0 or any
            // other value lets the request go out, so a failed attempt is retried on the next
            // init.
            int registerStatus = ConfigUtil.readConfigFromSharedPreferences(activity, "register", 0);
            if(registerStatus == 1){
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            HttpUtils.post(activity, ApiAction.DEVICE_REGISTER.getPath(), params, new RequestCallback<DeviceRegisterResult>() {
                @Override
                public DeviceRegisterResult createResult() {
                    return new DeviceRegisterResult();
                }

                @Override
                public void onFailure(int code, String msg) {
                }

                @Override
                public void onSuccess(DeviceRegisterResult result, boolean fromCache) {
                    ConfigUtil.writeConfig2SharedPreferences(activity,"register",1);
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    @Override
    public void init(Map<String, Object> params) {
        super.init(params);
        // The signature hash is computed synchronously, before the network request starts.
        String signMd5Str = getSignatureMd5();
        requestInit(signMd5Str);
    }



}
