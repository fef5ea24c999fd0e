package com.pelnemex.sdk.util.googleutil;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated {@link ResponseStatus} (an error).
 * To get the status that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    ResponseStatus result;

    /**
     * Creates an exception with no underlying cause.
     */
    public IabException(ResponseStatus r) {
        this(r, (Exception)null);
    }

    public IabException(int response, String message) {
        this(new ResponseStatus(response, message));
    }

    /**
     * The exception message is taken from the status's getResult(), and the status is kept for
     * callers to read.
     */
    public IabException(ResponseStatus r, Exception cause) {
        super(r.getResult(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new ResponseStatus(response, message), cause);
    }

    /** Returns the status associated with this exception */
    public ResponseStatus getResult() { return result; }
}
