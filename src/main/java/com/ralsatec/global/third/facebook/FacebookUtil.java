/*
 * Static helpers that share links, photos, videos and text to Facebook and pass each outcome to a
 * listener as one boolean. The Facebook SDK is set up lazily: building a share callback runs
 * checkInit, which initializes the SDK once from the global third-party config and creates the
 * shared CallbackManager. Dialog and login results arrive through that CallbackManager, so the
 * host activity must forward onActivityResult. It must also forward onPause and onResume to the
 * shared ShareStatusBean, which each share callback consults before reporting. Text sharing takes
 * a separate route, through the system share sheet aimed at the Facebook app.
 */
package com.ralsatec.global.third.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.ralsatec.global.FBShareListener;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.bean.ShareStatusBean;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.SystemShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook工具类
 *
 */
@SuppressWarnings("unused")
public class FacebookUtil {

    static final boolean ENABLED = true;
    /**
     * Shared by every share call. Link and photo shares start it, and each SDK share callback asks
     * it whether to report before calling the listener.
     */
    public static ShareStatusBean fbShareStatusBean = new ShareStatusBean();

    /**
     * Builds the callback used by both the dialog path and the ShareApi path. Calling it also
     * initializes the SDK when needed, so each share method calls it before it touches
     * callbackManager. Each branch first asks fbShareStatusBean whether to intercept; if so it
     * returns without telling the listener. Otherwise it signals the bean and reports false for
     * cancel or error and true for success.
     */
    private static FacebookCallback<Sharer.Result> callback(final Context context, final FBShareListener listener) {
        checkInit(context);
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Logger.d("facebook linkShare cancel");
                if (fbShareStatusBean.interceptOriginCallback()) return;
                fbShareStatusBean.signalCallback();
                if (listener != null) {
                    listener.onShareCallBack(false);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                Logger.d("facebook linkShare error:" + exception.toString());
                if (fbShareStatusBean.interceptOriginCallback()) return;
                fbShareStatusBean.signalCallback();
                if (listener != null) {
                    listener.onShareCallBack(false);
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.d("facebook linkShare success:" + result.toString());
                if (fbShareStatusBean.interceptOriginCallback()) return;
                fbShareStatusBean.signalCallback();
                if (listener != null) {
                    listener.onShareCallBack(true);
                }

            }
        };
    }

    /**
     * Package-level access to the manager created in init; it stays null until init gets past its
     * config check.
     */
    static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private static CallbackManager callbackManager;

    /**
     * Set only after a successful SDK setup, so a missing app id or client token leaves it false
     * and the next checkInit tries again.
     */
    private static boolean isInit;

    /**
     * Both FB_APP_ID and FB_CLIENT_TOKEN must be present in the global third-party config; a
     * present but empty string still counts.
     */
    public static boolean isEnabled() {
        return Global.getInstance().getThirdConfig().get("FB_APP_ID") != null
                && Global.getInstance().getThirdConfig().get("FB_CLIENT_TOKEN") != null;
    }

    /**
     * A null or empty name returns false without asking the PackageManager. getPackageInfo throws
     * NameNotFoundException for a package that is not installed, which maps to false.
     */
    private static boolean checkAppInstalled(Context Context, String packagename) {
        if (TextUtils.isEmpty(packagename)) return false;
        PackageManager pm = Context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packagename, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Forwards activity results to the shared CallbackManager so that pending share and login
     * callbacks fire. If init never created the manager, the resulting exception is caught and
     * printed instead of reaching the caller.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Logger.d("FacebookUtil onActivityResult .");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity's pause and resume must reach fbShareStatusBean; this method and onResume
     * only log and forward.
     */
    public static void onPause() {
        Logger.d("FacebookUtil onPause ..");
        fbShareStatusBean.onPause();
    }

    public static void onResume() {
        Logger.d("FacebookUtil onResume ..");
        fbShareStatusBean.onResume();
    }

    private static void checkInit(Context context) {
        if (!isInit) {
            init(context, null);
        }
    }

    /**
     * Runs action directly when a current access token exists. When there is none, it first starts
     * a Facebook login that asks for publish permissions with an empty permission list. It runs
     * action only if that login succeeds, and reports false to the listener on cancel or error.
     */
    private static void checkShareNeedLogin(final Activity activity, final Runnable action, final FBShareListener listener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken == null;
        if (isLoggedIn) {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
                @Override
                public void onSuccess(com.facebook.login.LoginResult result) {
                    action.run();
                }

                @Override
                public void onCancel() {
                    fbShareStatusBean.signalCallback();
                    if (listener != null) {
                        listener.onShareCallBack(false);
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    fbShareStatusBean.signalCallback();
                    if (listener != null) {
                        listener.onShareCallBack(false);
                    }
                }
            });
            List<String> permissions = new ArrayList<>();
            loginManager.logInWithPublishPermissions(activity, permissions);
        } else {
            action.run();
        }
    }

    /**
     * Reads the app id and client token from the global config and returns early if either is
     * missing, logging the token only as *** or null. On success it sets both on FacebookSdk
     * before calling sdkInitialize with the application context. It then logs out so that no
     * earlier Facebook session carries over, and marks the class initialized. savedInstanceState
     * is not read.
     */
    private static void init(Context context, Bundle savedInstanceState) {
        if (!isInit) {
            String fb_appId = (String) Global.getInstance().getThirdConfig().get("FB_APP_ID");
            String fb_clientToken = (String) Global.getInstance().getThirdConfig().get("FB_CLIENT_TOKEN");
            if (!isEnabled() || fb_appId == null || fb_clientToken == null) {
                Logger.d("未配置[FB_APP_ID]或[FB_CLIENT_TOKEN]");
                Logger.d("Facebook fbAppId: " + fb_appId + ", fbClientToken: " + (fb_clientToken == null ? "null" : "***"));
                return;
            }
            FacebookSdk.setApplicationId(fb_appId);
            FacebookSdk.setClientToken(fb_clientToken);
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            Logger.d("appId :" + FacebookSdk.getApplicationId());
            LoginManager.getInstance().logOut();
            isInit = true;
        }
        // Reached only after a successful setup in this call or an earlier one; it creates the
        // manager once and keeps it for every later share.
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

    }

    /**
     * Only contentUrl goes into the shared content; the title, image url and description appear
     * only in the log line.
     */
    public static void openFBShareLink(Activity activity, String contentUrl, String contentTitle, String imageUrl, String contentDescription, final FBShareListener listener) {
        Logger.d("openFBShareLink " + "contentUrl:" + contentUrl + " contentTitle:" + contentTitle + " imageUrl:" + imageUrl + " contentDescription:" + contentDescription);
        // Starts tracking this share. The notifier given here reports success to the listener, and
        // its log text labels that path as the timeout case.
        fbShareStatusBean.start(new ShareStatusBean.INotify() {
            @Override
            public void send() {
                if (listener != null) {
                    Logger.d("超时 直接回调成功!");
                    listener.onShareCallBack(true);
                }
            }
        });
        FacebookCallback<Sharer.Result> facebookCallback = callback(activity, listener);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .build();
        // Prefers the share dialog, which returns its result through callbackManager and
        // onActivityResult. When the dialog cannot show link content, ShareApi posts it directly
        // with the same callback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, facebookCallback);
            shareDialog.show(content);
        } else {
            ShareApi.share(content, facebookCallback);
        }
        // Set after the share has been dispatched, whichever path was taken.
        fbShareStatusBean.callShareMethod = true;
    }

    public static void openFBSharePhoto(final Activity activity, final Bitmap image, final FBShareListener listener) {
        Logger.d("openFBSharePhoto");
        fbShareStatusBean.start(new ShareStatusBean.INotify() {
            @Override
            public void send() {
                if (listener != null) {
                    Logger.d("超时 回调成功!");
                    listener.onShareCallBack(true);
                }
            }
        });
        final FacebookCallback<Sharer.Result> facebookCallback = callback(activity, listener);
        // Deferred so that it can run either right away or after a login. It checks canShow again
        // when it runs and falls back to ShareApi if the dialog still cannot show photo content.
        Runnable shareRun = new Runnable() {
            @Override
            public void run() {
                SharePhoto sharePhoto = new SharePhoto.Builder()
                        .setBitmap(image)
                        .build();
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.registerCallback(callbackManager, facebookCallback);
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(sharePhoto)
                        .build();
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    ShareDialog.show(activity, content);
                } else {
                    ShareApi.share(content, facebookCallback);
                }

            }
        };
        // If the dialog can show photo content, no login is attempted here; otherwise the share
        // waits on checkShareNeedLogin.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            Logger.d("openFBSharePhoto...canShow SharePhotoContent");
            shareRun.run();
        } else {
            Logger.d("openFBSharePhoto...can'tShow SharePhotoContent..checkShareNeedLogin");
            checkShareNeedLogin(activity, shareRun, listener);
        }
        fbShareStatusBean.callShareMethod = true;
    }

    /**
     * Follows the photo pattern: it runs the share now if the dialog can show video content, and
     * otherwise goes through checkShareNeedLogin. It does not call fbShareStatusBean.start or set
     * callShareMethod, yet its callback still consults the bean.
     */
    public static void openFBShareVideo(final Activity activity, final Uri videoFileUri, final FBShareListener listener) {
        final FacebookCallback<Sharer.Result> facebookCallback = callback(activity, listener);
        Runnable shareRun = new Runnable() {
            @Override
            public void run() {
                ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoFileUri)
                        .build();
                ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();
                if (ShareDialog.canShow(ShareVideoContent.class)) {
                    ShareDialog shareDialog = new ShareDialog(activity);
                    shareDialog.registerCallback(callbackManager, facebookCallback);
                    shareDialog.show(content);
                } else {
                    ShareApi.share(content, facebookCallback);
                }
            }
        };
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            shareRun.run();
        } else {
            checkShareNeedLogin(activity, shareRun, listener);
        }

    }

    /**
     * Shares through the system share sheet aimed at the Facebook app rather than through the SDK.
     * It returns code -2 when the app is missing or when title, text and url are all empty, and
     * calls the listener on those paths without a null check. Only one field is sent, chosen in
     * the order url, then text, then title: with url empty and text "hi", "hi" is sent. Otherwise
     * the listener is stored on Global, and nothing is reported from here.
     */
    public static void shareText(Activity activity, ShareInfo info, OnResultListener listener) {

        if (!checkAppInstalled(activity, FACEBOOK_PACKAGE)) {
            Logger.d("FacebookUtil facebook app not install");
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "facebook app not installed"));
            return;
        }
        if (TextUtils.isEmpty(info.getTitle()) && TextUtils.isEmpty(info.getText()) && TextUtils.isEmpty(info.getUrl())) {
            Logger.d("share content :title text  url all empty");
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "share content is empty"));
            return;
        }
        Logger.d("start facebook share ...");
        if (!TextUtils.isEmpty(info.getUrl())) {
            SystemShareManager.textPlainShare(activity, info.getUrl(), FACEBOOK_PACKAGE);
        } else if (!TextUtils.isEmpty(info.getText())) {
            SystemShareManager.textPlainShare(activity, info.getText(), FACEBOOK_PACKAGE);
        } else {
            SystemShareManager.textPlainShare(activity, info.getTitle(), FACEBOOK_PACKAGE);
        }
        Global.getInstance().setShareCallback(listener);
    }
}
