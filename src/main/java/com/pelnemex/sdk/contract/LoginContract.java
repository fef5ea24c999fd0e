package com.pelnemex.sdk.contract;

/**
 * Login screen contract.
 */
public interface LoginContract {

    interface LoginView {
        /**
         * Null on success, else the message to show.
         */
        void onLoginResult(String msg);

        void onAccountSuspended(String msg);
    }

    interface Presenter {
        /**
         * @param loginType  1 Facebook, 2 Google, 3 guest, 8 Twitter, 10 Line, 11 account
         * @param thirdToken the platform's user id or token
         * @param accessTokenSecret the platform's second token (Twitter, Line)
         * @param timeId     account id (type 11)
         * @param password   account password (type 11)
         */
        void login(int loginType, String thirdToken, String accessTokenSecret, String timeId, String password);
    }
}
