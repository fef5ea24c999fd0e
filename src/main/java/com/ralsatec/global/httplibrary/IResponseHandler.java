/*
 * Callback contract for doRequest: supplies a blank result object, then receives either success or
 * failure.
 */
package com.ralsatec.global.httplibrary;

public interface IResponseHandler<T extends JSON> {
    void onSuccess(T d, boolean cache);

    T getResponseResultObject();

    void onProgress(long total, long progress);

    void onFailure(int msg, String errMsg);
}
