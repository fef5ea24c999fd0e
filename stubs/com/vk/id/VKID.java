// Stand-in for VK ID SDK (com.vk.id:vkid), which no registry here serves: authorize answers at once through
// VKIDAuthCallback.onAuth with an access token the stand-in makes (generated user id and token); a test can make the
// next authorize fail or cancel with failNextAuthorize. getInstance() before init throws, as upstream.
package com.vk.id;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.vk.id.auth.VKIDAuthCallback;
import com.vk.id.auth.VKIDAuthParams;

import java.security.SecureRandom;
import java.util.UUID;

public class VKID {
    public static final Companion Companion = new Companion();

    private static volatile VKID instance;
    private static VKIDAuthFail nextFail;
    /** One account per process, so repeated logins sign in the same user. */
    private static final long USER_ID = 100000000L + (long) (new SecureRandom().nextDouble() * 800000000L);

    private VKID() {
    }

    /** Makes the next authorize call onFail with this failure, e.g. new VKIDAuthFail.Canceled("cancelled"). */
    public static synchronized void failNextAuthorize(VKIDAuthFail fail) {
        nextFail = fail;
    }

    /**
     * The lifecycle owner and params are ignored here, unlike the SDK, which uses the params'
     * settings.
     */
    public void authorize(LifecycleOwner lifecycleOwner, VKIDAuthCallback callback, VKIDAuthParams params) {
        VKIDAuthFail fail;
        synchronized (VKID.class) {
            fail = nextFail;
            nextFail = null;
        }
        if (fail != null) {
            callback.onFail(fail);
            return;
        }
        String token = "vk1.a." + UUID.randomUUID().toString().replace("-", "");
        String idToken = UUID.randomUUID().toString().replace("-", "");
        callback.onAuth(new AccessToken(token, USER_ID, idToken, new VKIDUser("VK", "User" + USER_ID % 10000)));
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The context is ignored here; the SDK's init reads its app settings from it.
         */
        public void init(Context context) {
            if (instance == null) {
                synchronized (VKID.class) {
                    if (instance == null) instance = new VKID();
                }
            }
        }

        public VKID getInstance() {
            VKID vkid = instance;
            if (vkid == null) throw new IllegalStateException("VKID is not initialized, call VKID.init(context) first");
            return vkid;
        }
    }
}
