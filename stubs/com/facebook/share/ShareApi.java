// Stand-in for the Facebook Android SDK's com.facebook.share.ShareApi (removed upstream in SDK 7, not served by
// any registry here): posts nothing; keeps each shared content in SHARED and answers onSuccess with a made-up post id.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShareApi {
    /** Everything shared through ShareApi or ShareDialog, oldest first. */
    public static final List<ShareContent> SHARED = new CopyOnWriteArrayList<>();

    private ShareApi() {
    }

    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        SHARED.add(content);
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        }
    }
}
