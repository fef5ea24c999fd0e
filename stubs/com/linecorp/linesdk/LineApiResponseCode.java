// Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiResponseCode (not served by any registry here): how a
// LINE login ended.
package com.linecorp.linesdk;

/**
 * Only three codes; the LINE SDK's enum also has SERVER_ERROR, NETWORK_ERROR and
 * AUTHENTICATION_AGENT_ERROR.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
