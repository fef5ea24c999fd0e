package com.pelnemex.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelnemex.sdk.data.SdkConfig;

/**
 * Picks which agreement text the login screen shows: the new one, which adds the privacy policy
 * and an extra agreement, is used when the game config gives an extra agreement URL.
 */
public class AgreementUtil {

    public static boolean isNewAgreement;

    public static void init(Context context) {
        isNewAgreement = !TextUtils.isEmpty(SdkConfig.getExtraAgreementUrl());
    }
}
