package com.pelnemex.sdk.contract;

import com.pelnemex.sdk.http.bean.ActivityUrl;

import java.util.List;

/**
 * Contract of the activity pages: the model and the callbacks it reports to.
 */
public interface ActivityContract {

    interface Model {
        /**
         * Loads the open activities; openActivity is 1 when the player opened them.
         */
        void getActivityUrl(int openActivity);

        /**
         * Loads the award notice.
         */
        void getNotification();

        interface CallBack {
            /**
             * The request failed.
             */
            void onRequestFailed();

            /**
             * The open activities, or null when there is none.
             */
            void onActivityUrls(List<ActivityUrl> activities);

            /**
             * The award notice text.
             */
            void onNotice(String notice);
        }
    }
}
