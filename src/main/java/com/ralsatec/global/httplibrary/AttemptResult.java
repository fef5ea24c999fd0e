/*
 * Pairs an HTTP response with the numeric id of the attempt that produced it.
 */
package com.ralsatec.global.httplibrary;

public class AttemptResult {
    final int attemptId;
    final HttpResponse response;

    AttemptResult(int attemptId, HttpResponse response) {
        super();
        this.attemptId = attemptId;
        this.response = response;
    }
}
