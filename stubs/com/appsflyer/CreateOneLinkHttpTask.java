// Stand-in for the AppsFlyer SDK's com.appsflyer.CreateOneLinkHttpTask (not served by any registry here);
// only its ResponseListener is used.
package com.appsflyer;

public class CreateOneLinkHttpTask {
    public interface ResponseListener {
        void onResponse(String oneLinkUrl);

        void onResponseError(String error);
    }
}
