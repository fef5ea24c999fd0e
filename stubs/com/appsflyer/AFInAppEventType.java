// Stand-in for the AppsFlyer SDK's com.appsflyer.AFInAppEventType (not served by any registry here).
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
