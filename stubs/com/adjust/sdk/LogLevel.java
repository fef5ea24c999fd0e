// Stand-in for the Adjust Android SDK's com.adjust.sdk.LogLevel (not served by any registry here).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
