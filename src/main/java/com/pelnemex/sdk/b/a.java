package com.pelnemex.sdk.b;

import com.pelnemex.sdk.http.bean.ActivityUrl;

import java.util.List;

/**
 * Contract of the activity pages: the model (a_2) and the callbacks it reports to (a_3).
 */
public interface a {

    interface a_2 {
        /**
         * Loads the open activities; openActivity is 1 when the player opened them.
         */
        void getActivityUrl(int openActivity);

        /**
         * Loads the award notice.
         */
        void getNotification();

        interface a_3 {
            /**
             * The request failed.
             */
            void a();

            /**
             * The open activities, or null when there is none.
             */
            void a(List<ActivityUrl> activities);

            /**
             * The award notice text.
             */
            void b(String notice);
        }
    }
}
