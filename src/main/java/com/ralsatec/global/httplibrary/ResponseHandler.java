package com.ralsatec.global.httplibrary;

import com.ralsatec.global.domain.Result;

/**
 * Callback of one request: supplies the object the response body is parsed into, then hears
 * onSuccess (server code 0) or onFailure (transport error or a non-zero server code).
 */
public abstract class ResponseHandler<T extends Result> {

    public abstract T getResponseResultObject();

    /**
     * fromCache is true when the result came from the local cache and not from the server.
     */
    public abstract void onSuccess(T result, boolean fromCache);

    public abstract void onFailure(int code, String msg);
}
