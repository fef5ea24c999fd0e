package com.pelnemex.sdk.http.response;

import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;
import com.pelnemex.sdk.http.bean.ActivityUrl;

import java.util.List;

/**
 * Reply of the activity URL request: data is the list of open activities.
 */
public class ActivityUrlResponse extends TimeBasicResponse {
    /**
     * Null when the reply has no data, so check it before iterating.
     */
    private List<ActivityUrl> data;

    public List<ActivityUrl> getData() {
        return data;
    }
}
