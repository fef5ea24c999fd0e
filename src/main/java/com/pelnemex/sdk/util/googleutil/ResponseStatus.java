package com.pelnemex.sdk.util.googleutil;

/**
 * A billing response code with its message.
 */
public class ResponseStatus {
    private final int response;
    private final String message;

    public ResponseStatus(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * The message with the code, e.g. "Item unavailable (response: 4)".
     */
    public String getResult() {
        return message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
