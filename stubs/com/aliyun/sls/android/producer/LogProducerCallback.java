// Stand-in for the Aliyun SLS log producer's LogProducerCallback (not served by any registry here).
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
