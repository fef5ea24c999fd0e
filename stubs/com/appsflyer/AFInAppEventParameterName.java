// Stand-in for the AppsFlyer SDK's com.appsflyer.AFInAppEventParameterName (not served by any registry here).
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CONTENT_ID = "af_content_id";
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
