/*
 * Carries the game's user agreement, privacy policy and extra agreement page URLs; the fields have
 * no setters and are only read through the getters.
 */
package com.pelnemex.sdk.http.bean;

/**
 * Agreement page URLs of the game.
 */
public class ContractUrl {
    private String userAgreementUrl;
    private String privacyPolicyUrl;
    private String extraAgreementUrl;

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getExtraAgreementUrl() {
        return extraAgreementUrl;
    }
}
