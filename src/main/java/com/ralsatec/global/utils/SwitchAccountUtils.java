package com.ralsatec.global.utils;

import android.app.Activity;

import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.status.ActionName;
import com.ralsatec.global.status.ActionRecord;

/**
 * Switching to another account. The current login is dropped before the flow starts; its result
 * comes to the listener like a login result.
 * switchType 1: login page (deprecated switchAccount), 2: third-party login without UI on
 * loginType, 3: the list of the accounts used on this device.
 */
public class SwitchAccountUtils {
    private static final String TAG = "hgsdk." + SwitchAccountUtils.class.getSimpleName();

    public static final int SWITCH_LOGIN_PAGE = 1;
    public static final int SWITCH_NO_UI = 2;
    public static final int SWITCH_HISTORY = 3;

    public static void startSwitchAccount(Activity activity, int switchType, int loginType, OnResultListener listener) {
        Asserts.notNull(activity, "activity");
        // A switch inside the throttle window returns at once; the listener is not called.
        if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.Switch)) {
            Logger.d(TAG, "switch account too often");
            return;
        }
        Logger.d(TAG, "startSwitchAccount switchType=" + switchType + ", loginType=" + loginType);
        // The current login is dropped and the new listener taken before any screen starts.
        Global.getInstance().resetForStartLogin(activity, listener);
        ConstantUtils.sLoginContext = activity;
        // A switch is always started by the user, never an auto login.
        ConstantUtils.sIsAutoLogin = false;
        ActionRecord.getInstance().addAction(ActionName.START_LOGIN);
        switch (switchType) {
            case SWITCH_NO_UI:
                HgActivity.start(activity, HgActivity.V_TYPE_SWITCH_ACCOUNT, loginType);
                break;
            case SWITCH_HISTORY:
                HgActivity.start(activity, HgActivity.V_TYPE_LOGIN_HISTORY);
                break;
            case SWITCH_LOGIN_PAGE:
            // An unknown switchType opens the login page; loginType is used only for SWITCH_NO_UI.
            default:
                HgActivity.start(activity, HgActivity.V_TYPE_SWITCH_ACCOUNT_LOGIN);
                break;
        }
    }
}
