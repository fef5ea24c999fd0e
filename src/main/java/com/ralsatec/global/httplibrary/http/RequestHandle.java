package com.ralsatec.global.httplibrary.http;

/**
 * Handle of a request started by HttpUtils.doRequest. Requests run on the shared pool and report
 * through their handler, so HttpUtils returns no handle (null).
 */
public interface RequestHandle {
}
