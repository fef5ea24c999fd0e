// Stand-in for Google's User Messaging Platform (UMP, com.google.android.ump), which no registry here
// serves. The stand-in never reports one; it exists for the callers' listener signatures.
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
