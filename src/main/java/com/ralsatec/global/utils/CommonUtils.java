package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.Config;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.manager.LoginNoUIManager;
import com.ralsatec.global.reflect.MtsUtil;
import com.ralsatec.global.reflect.OneStoreUtil;
import com.ralsatec.global.reflect.RuStoreUtil;
import com.ralsatec.global.reflect.SamsungUtil;
import com.ralsatec.global.reflect.TapTapUtil;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.CustomToastDialog;
import com.ralsatec.global.ui.dialog.EmailBindDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.newui.LoginHistoryNewDialog;
import com.ralsatec.global.ui.dialog.newui.LoginModelOneDialog;
import com.ralsatec.global.ui.dialog.newui.LoginModelTwoDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Shared helpers of the main SDK: main-thread posting, toasts, login/bind page entry points, the
 * login history list and small device checks.
 */
public class CommonUtils {

    private static final String TAG = "hgsdk";
    /** Preference flag (int 1) written once tourist login must no longer be offered. */
    public static final String KEY_HIDE_TOURIST = "hgHideTourist";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String sLogoName;

    public static void runOnMainThread(Context context, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void showToast(final Context context, final CharSequence msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used so a pending toast holds no reference to an activity.
        runOnMainThread(context, () -> Toast.makeText(context.getApplicationContext(), msg, duration).show());
    }

    /**
     * A short toast drawn with the SDK toast layout.
     */
    @SuppressWarnings("deprecation")
    public static void showCustomToast(final Context context, final CharSequence msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMainThread(context, () -> {
            Toast toast = new Toast(context.getApplicationContext());
            try {
                // The layout is inflated with the caller's context; any failure while building the
                // custom view falls back to a plain short toast.
                View view = LayoutInflater.from(context).inflate(ResUtils.id(context, R.layout.hg_sdk_custorm_toast_layout), null);
                TextView text = view.findViewById(ResUtils.id(context, R.id.diary_toast_tv));
                text.setVisibility(View.VISIBLE);
                text.setText(msg);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
            } catch (Exception e) {
                toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            }
            toast.show();
        });
    }

    /**
     * The toast-like dialog that closes itself after 1.5 s.
     */
    public static void showCustomDialogToast(Context context, CharSequence msg) {
        showCustomDialogToast(context, msg, null);
    }

    /**
     * As above; the listener is called (with null) when the dialog closes.
     */
    public static void showCustomDialogToast(final Context context, final CharSequence msg, final OnResultListener listener) {
        if (context == null) {
            return;
        }
        runOnMainThread(context, () -> {
            // Checked inside the posted block, because the activity may finish between posting and
            // running, and a dialog cannot be shown on a finishing or destroyed activity.
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return;
            }
            if (listener == null) {
                CustomToastDialog.showToast(context, msg);
            } else {
                CustomToastDialog.showToast(context, msg, listener);
            }
        });
    }

    /**
     * Enabled/disabled look of the classic (main visual colour) buttons.
     */
    public static void setFancyButtonEnable(Context context, FancyButton button, boolean enable) {
        if (context == null || button == null) {
            return;
        }
        button.setEnabled(enable);
        int bg = enable ? R.color.hg_sdk_main_visual_color_normal : R.color.hg_sdk_disable_visual_color;
        int text = enable ? R.color.hg_sdk_main_visual_color_text : R.color.hg_sdk_disable_visual_text_color;
        button.setBackgroundColor(context.getResources().getColor(ResUtils.id(context, bg)));
        button.setTextColor(context.getResources().getColor(ResUtils.id(context, text)));
    }

    /**
     * Enabled/disabled look of the v2 (login page model two) buttons.
     */
    public static void setFancyButtonModelTwoEnable(Context context, FancyButton button, boolean enable) {
        if (context == null || button == null) {
            return;
        }
        button.setEnabled(enable);
        int bg = enable ? R.color.hg_sdk_dialog_button_normal_color_v2 : R.color.hg_sdk_dialog_login_button_unclick_color_v2;
        int text = enable ? R.color.hg_sdk_dialog_button_txt_color_v2 : R.color.hg_sdk_login_txt__dis_color_v2;
        button.setBackgroundColor(context.getResources().getColor(ResUtils.id(context, bg)));
        button.setTextColor(context.getResources().getColor(ResUtils.id(context, text)));
    }

    /**
     * The accounts logged in on this device (CacheUtils key "loginSwitchAccount"), or null when
     * none were saved.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<SdkUser> getHistoryUserList(Context context) {
        if (context == null) {
            return null;
        }
        Object value = CacheUtils.get(context).getAsObject(ConstantUtils.LOGIN_SWITCH_KEY);
        // A missing file gives null and another stored type is refused; the element type is not
        // checked.
        if (value instanceof ArrayList) {
            return (ArrayList<SdkUser>) value;
        }
        return null;
    }

    /**
     * The icon of the login channel of loginType; unknown types leave the image as it is.
     */
    public static void setUserTypeDrawable(ImageView imageView, int loginType) {
        if (imageView == null) {
            return;
        }
        ThirdChannel channel = ThirdChannel.create(loginType);
        if (channel == null || channel.getDrawableIdName() == null) {
            return;
        }
        int id = ResUtil.getDrawableId(imageView.getContext(), channel.getDrawableIdName());
        // 0 is never a valid resource id, so a drawable name that is not found leaves the current
        // image.
        if (id != 0) {
            imageView.setImageResource(id);
        }
    }

    /**
     * The name shown for a saved account: "Guest" for tourists, otherwise the login name, falling
     * back to the channel name.
     */
    public static void setUserTypeName(Context context, TextView textView, SdkUser sdkUser) {
        if (textView == null || sdkUser == null) {
            return;
        }
        textView.setText(userName(context, sdkUser.loginType, sdkUser.loginName));
    }

    /**
     * The name shown for the current login: nickname, else user name (tourists: "Guest").
     */
    public static void setUserTypeName(Context context, TextView textView, LoginResult loginResult) {
        if (textView == null || loginResult == null) {
            return;
        }
        String name = TextUtils.isEmpty(loginResult.getNickName()) ? loginResult.getUsername() : loginResult.getNickName();
        textView.setText(userName(context, loginResult.getLoginType(), name));
    }

    private static String userName(Context context, int loginType, String name) {
        ThirdChannel channel = ThirdChannel.create(loginType);
        // Tourists always show "Guest", even when they have a name.
        if (channel == ThirdChannel.TOURIST) {
            return ResUtil.getString(context, "hg_str_tourist");
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (channel == null) {
            return "";
        }
        // Fallback order: the given name, then the channel's login-name string, then the channel
        // tag.
        String label = channel.getLoginName() == null ? "" : ResUtil.getString(context, channel.getLoginName());
        return TextUtils.isEmpty(label) ? channel.getTag() : label;
    }

    /**
     * Tourist login is no longer offered: switched off for this session and remembered in the
     * preferences (KEY_HIDE_TOURIST = 1).
     */
    public static void setHideTourist() {
        Global global = Global.getInstance();
        // The session flag is switched off even when there is no application context to store the
        // preference.
        global.setShowQk(false);
        Context context = global.getApplicationContext();
        if (context != null) {
            ConfigUtil.writeConfig2SharedPreferences(context, KEY_HIDE_TOURIST, 1);
        }
    }

    /**
     * After a tourist account was bound, its tourist entries (same suid) leave the history list and
     * the stored tourist suid is cleared, so the old tourist identity is not logged in again.
     */
    public static void removeTouristCacheAfterBind(Context context, String suid) {
        if (context == null || TextUtils.isEmpty(suid)) {
            return;
        }
        ArrayList<SdkUser> users = getHistoryUserList(context);
        if (users != null) {
            boolean changed = false;
            Iterator<SdkUser> it = users.iterator();
            while (it.hasNext()) {
                SdkUser user = it.next();
                // Only tourist entries with this suid are removed; other entries with the same
                // suid stay. Removing through the iterator keeps the loop valid.
                if (user.loginType == ThirdChannel.TOURIST.getValueInt() && suid.equals(user.sdkUserId)) {
                    it.remove();
                    changed = true;
                }
            }
            // The list is written back only when an entry was removed.
            if (changed) {
                CacheUtils.get(context).put(ConstantUtils.LOGIN_SWITCH_KEY, users);
            }
        }
        String gameId = Global.getInstance().getGameId();
        // The stored tourist suid is cleared only when it is the bound one.
        if (suid.equals(ConfigUtil.getSuid(context, gameId))) {
            ConfigUtil.saveTouristSuid(context, gameId, "");
        }
    }

    /**
     * Opens the login page: the channel grid (model one) or the email-first page (model two).
     */
    public static void startLoginPage(Activity activity, boolean showBack, boolean showClose) {
        if (activity == null) {
            return;
        }
        DialogStack.startDialog(activity, loginPageModelOne() ? LoginModelOneDialog.class : LoginModelTwoDialog.class,
                DialogStack.createParams().putNew("key_overlay", true)
                        .putNew("key_show_back", showBack)
                        .putNew("key_show_close", showClose));
    }

    /**
     * Opens the saved-accounts page; with no saved account the login page opens instead.
     *
     * @param isSwitchDialog the "switch account" form, with the current account on top
     * @param doNotCallBack  passed on as "key_do_not_callback"
     */
    public static void startHistoryLoginPage(Activity activity, boolean showBack, boolean isSwitchDialog, boolean doNotCallBack) {
        if (activity == null) {
            return;
        }
        ArrayList<SdkUser> users = getHistoryUserList(activity);
        if (users == null || users.isEmpty()) {
            // As the first page of the activity it gets a close button, otherwise a back button.
            boolean first = DialogStack.getDialogStackSize(activity) == 0;
            startLoginPage(activity, !first, first);
            return;
        }
        DialogStack.startDialog(activity, LoginHistoryNewDialog.class,
                DialogStack.createParams().putNew("key_overlay", true)
                        .putNew("key_show_back", showBack)
                        .putNew("key_show_close", false)
                        .putNew("key_switch_dialog", isSwitchDialog)
                        .putNew("key_do_not_callback", doNotCallBack));
    }

    /**
     * Email binds: when the bind result is an email account, it takes the bound email and password
     * as its user name and password, so the saved history entry can log in with them again.
     */
    public static void emailSpecial(Context context, ThirdChannel channel, LoginResult result,
                                    com.ralsatec.global.third.domain.LoginResult thirdLoginResult) {
        if (channel != ThirdChannel.EMAIL_LOGIN || result == null || thirdLoginResult == null) {
            return;
        }
        Object emailExtra = thirdLoginResult.getExtra("email");
        // The "email" and "password" extras take precedence over the plain fields.
        String email = emailExtra != null ? emailExtra.toString() : thirdLoginResult.getEmail();
        Object pwdExtra = thirdLoginResult.getExtra("password");
        String password = pwdExtra != null ? pwdExtra.toString() : thirdLoginResult.getPassword();
        // Changed only when the result itself is an email login; results of other types keep their
        // name and password.
        if (result.getLoginType() == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            if (!TextUtils.isEmpty(email)) {
                result.setUsername(email);
            }
            if (!TextUtils.isEmpty(password)) {
                result.setPassWord(password);
            }
        }
    }

    /**
     * Config.isEnableLoginModelOneUi (true when no Config is set yet).
     */
    public static boolean loginPageModelOne() {
        Config config = Global.getInstance().getConfig();
        // Without a Config, model one is used.
        return config == null || config.isEnableLoginModelOneUi();
    }

    /**
     * A rounded rectangle with a 1dp border; colours as "#RRGGBB"/"#AARRGGBB", radius in dp.
     */
    public static Drawable createRoundDrawable(Context context, String fillColor, String strokeColor, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp(context, radiusDp));
        // parseColor throws IllegalArgumentException for a string that is not a valid colour.
        drawable.setColor(Color.parseColor(fillColor));
        // The border is never thinner than 1 px; for example, 1dp at density 3.0 gives 3 px.
        drawable.setStroke(Math.max(1, Math.round(dp(context, 1))), Color.parseColor(strokeColor));
        return drawable;
    }

    private static float dp(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Asks the server (PAY_MORE_ORDER) whether an order paid outside the app is complete; code 0
     * means paid.
     */
    public static void checkOrderStatus(Context context, OrderResult orderResult, final IStatusListener listener) {
        LoginResult loginResult = Global.getInstance().getLoginResult();
        if (orderResult == null || loginResult == null) {
            if (listener != null) {
                // A missing order is reported the same way as a missing login, as PAY_NEED_LOGIN.
                listener.onFailed(ErrorCode.PAY_NEED_LOGIN.getCodeAndMessage());
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", loginResult.getAccessToken());
        params.put("hgOrderNum", orderResult.getHgOrderNum());
        ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.PAY_MORE_ORDER.url(), params,
                new ResponseHandlerAdapter<Result>(Result.class) {
                    @Override
                    public void onSuccess(Result result, boolean fromCache) {
                        if (listener == null) {
                            return;
                        }
                        // Only code 0 counts as paid; a null result fails with an empty message.
                        if (result != null && result.getCode() == 0) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(result == null ? "" : result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (listener != null) {
                            listener.onFailed(msg);
                        }
                    }
                });
    }

    /**
     * The email bind page (HgActivity V_TYPE_EMAIL_BIND); needs a login.
     */
    public static void bindEmail(Activity activity, OnResultListener listener) {
        if (activity == null) {
            return;
        }
        Global global = Global.getInstance();
        // A null listener keeps the one that was set before.
        if (listener != null) {
            global.setOnBindEmailListener(listener);
        }
        if (global.getLoginResult() == null) {
            // Without a login, -2 is reported and the host activity closes, because there is
            // nothing to show.
            global.noticeBindEmailResult(-2, ErrorCode.PAY_NEED_LOGIN.getCodeAndMessage());
            activity.finish();
            return;
        }
        DialogStack.startDialog(activity, EmailBindDialog.class, DialogStack.createParams()
                .putNew("key_overlay", true)
                .putNew(Constants.FORCE_BIND, false)
                .putNew(Constants.DIALOG_PARAM_NEXT_DIALOG, Constants.DIALOG_NAME_BIND_EMAIL_INTERFACE));
    }

    /**
     * Binds the logged-in account to a third-party channel without UI (HgActivity
     * V_TYPE_BIND_NOUI); the host activity closes once the game's bind listener has the result.
     */
    public static void loginBind(final Activity activity, final int type) {
        if (activity == null) {
            return;
        }
        if (Global.getInstance().getLoginResult() == null) {
            Global.getInstance().noticeBindResult(-2, ErrorCode.PAY_NEED_LOGIN.getCodeAndMessage(), type);
            activity.finish();
            return;
        }
        // The game listener is read once, before binding starts; that listener gets the result.
        final OnResultListener gameListener = Global.getInstance().getOnBindListener();
        LoginNoUIManager.bindAccountWithThird(activity, type, data -> {
            try {
                if (gameListener != null) {
                    gameListener.onResult(data);
                }
            } finally {
                // In finally, so the dialogs close even if the game listener throws; posted
                // because the callback may arrive off the main thread.
                runOnMainThread(activity, () -> DialogStack.exitAllDialog(activity));
            }
        });
    }

    public static String getMetaData(Context context, String key) {
        return ConfigUtil.get_metaData(context, key);
    }

    /**
     * Lower-case hex MD5 of the app's first signing certificate; "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSignMd5Str(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                // From Android P the signing-info API is used; signingInfo can be null, which
                // leads to "".
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signer is used, so a multi-signer app hashes just that certificate.
            String md5 = MD5Utils.hexdigest(signatures[0].toByteArray());
            return md5 == null ? "" : md5;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether an app is installed (needs a matching &lt;queries&gt; entry on Android 11+).
     */
    public static boolean isContainPkgName(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Makes the next login show the login page instead of logging the last account in
     * automatically. Returns true when that was not already the case.
     */
    public static boolean isRunLoginReset() {
        // Returns true only on the first call; once the flag is set, later calls return false.
        boolean changed = !ConstantUtils.hasInvokeSdkLogout;
        ConstantUtils.hasInvokeSdkLogout = true;
        return changed;
    }

    public static boolean isSupportLoginType(Context context, int loginType) {
        ThirdChannel channel = ThirdChannel.findLoginPlat(context, loginType);
        return channel != null && channel.isSupport();
    }

    /**
     * Picks up unfinished purchases of the store plug-ins (each one does nothing when absent).
     */
    public static void queryPurchasesAsync(Activity activity) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        // Each store plug-in is queried in turn with the application context.
        OneStoreUtil.queryPurchasesAsync(context);
        MtsUtil.queryPurchasesAsync(context);
        RuStoreUtil.queryPurchasesAsync(context);
        TapTapUtil.queryPurchasesAsync(context);
        SamsungUtil.queryPurchasesAsync(context);
    }

    /**
     * After the server dropped the guest accounts: the saved accounts, the stored suids and the
     * current login are cleared.
     */
    public static void removeAllCacheAfterReset(Activity activity) {
        if (activity == null) {
            return;
        }
        String gameId = Global.getInstance().getGameId();
        // Putting null deletes the saved accounts file.
        CacheUtils.get(activity).put(ConstantUtils.LOGIN_SWITCH_KEY, null);
        ConfigUtil.clear(activity, gameId);
        ConfigUtil.clearLoginSuid(activity, gameId);
        Global.getInstance().logout(activity);
    }

    /**
     * Shows the game's logo set by setLogoWithName (a drawable name); without one the layout's
     * image stays.
     */
    public static void setImageLogo(Context context, ImageView imageView) {
        if (context == null || imageView == null || TextUtils.isEmpty(sLogoName)) {
            return;
        }
        int id = ResUtil.getDrawableId(context, sLogoName);
        if (id != 0) {
            imageView.setImageResource(id);
        }
    }

    public static void setLogoWithName(String name) {
        // Process-wide; null or empty keeps the layout's own image.
        sLogoName = name;
    }
}
