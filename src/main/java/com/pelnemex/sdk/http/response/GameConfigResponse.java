/*
 * Maps the game config reply onto SdkConfig: SDKTool calls apply only when the reply succeeded and
 * carries data.
 */
package com.pelnemex.sdk.http.response;

import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;
import com.pelnemex.sdk.data.SdkConfig;

/**
 * Reply of the game config request: the login switches, feature switches and page URLs.
 */
public class GameConfigResponse extends TimeBasicResponse {
    private GameConfig data;

    public GameConfig getData() {
        return data;
    }

    public static class GameConfig {
        private SdkConfig.LoginSwitches gameLogin;
        private int loginUp;
        private String helpCenterUrl;
        private String userAgreementUrl;
        private String privacyPolicyUrl;
        private String extraAgreementUrl;
        private String activityUrl;
        private String activityId;

        /**
         * Puts the config into SdkConfig.
         */
        public void apply(SdkConfig config) {
            config.setGameLogin(gameLogin);
            // Only loginUp 1 turns LOGIN_UP on; 0, any other value or a missing field turns it
            // off.
            config.setEnabled(com.pelnemex.sdk.data.Consts.LOGIN_UP, loginUp == 1);
            // The URLs go to SdkConfig's static setters, not the passed instance, and are passed
            // as they came, null included.
            SdkConfig.setHelpCenterUrl(helpCenterUrl);
            SdkConfig.setUserAgreementUrl(userAgreementUrl);
            SdkConfig.setPrivacyPolicyUrl(privacyPolicyUrl);
            SdkConfig.setExtraAgreementUrl(extraAgreementUrl);
            SdkConfig.setActivity(activityUrl, activityId);
        }
    }
}
