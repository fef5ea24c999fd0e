// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog (not served by any registry here):
// shows nothing; show() keeps the content in ShareApi.SHARED and the instance form answers its callback with success.
// canShow answers canShowDialog (false by default, as without the Facebook app), which a test may change.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog {
    public static volatile boolean canShowDialog = false;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return canShowDialog;
    }

    public static void show(Activity activity, ShareContent content) {
        ShareApi.SHARED.add(content);
    }

    /**
     * callbackManager is ignored; show calls the callback itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        ShareApi.SHARED.add(content);
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        }
    }
}
