// Stand-in for the LINE SDK's login (com.linecorp.linesdk.auth.LineLoginApi), which no registry here serves. The
// login Intent is inert (no activity answers it) and carries the channel id; the result read from it signs in an
// account the stand-in makes (one user id per process, a new access token each time), or ends in INTERNAL_ERROR
// when the Intent holds no channel id. A test's call makes the next login cancel or fail.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.UUID;

public final class LineLoginApi {
    private static final String EXTRA_CHANNEL_ID = "standin.channelId";
    /** One account per process, so repeated logins sign in the same user. */
    private static final String USER_ID = "U" + UUID.randomUUID().toString().replace("-", "");

    private static LineApiResponseCode endNext;

    private LineLoginApi() {
    }

    /** Makes the next login end cancelled. */
    public static synchronized void cancelNextLogin() {
        endNext = LineApiResponseCode.CANCEL;
    }

    /** Makes the next login fail. */
    public static synchronized void failNextLogin() {
        endNext = LineApiResponseCode.INTERNAL_ERROR;
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN").putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        LineApiResponseCode end;
        synchronized (LineLoginApi.class) {
            // Unlike the LINE SDK, a forced ending is taken and cleared first, so it beats even a
            // null Intent and lasts one result.
            end = endNext;
            endNext = null;
        }
        if (end == null && (intent == null || TextUtils.isEmpty(intent.getStringExtra(EXTRA_CHANNEL_ID)))) {
            end = LineApiResponseCode.INTERNAL_ERROR;
        }
        if (end != null) {
            return new LineLoginResult(end, null, null);
        }
        LineAccessToken token = new LineAccessToken(UUID.randomUUID().toString().replace("-", ""));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(USER_ID), new LineCredential(token));
    }
}
