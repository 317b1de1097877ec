/*
 * A runtime exception for a failed call, carrying a code and an optional ApiError.
 */
package com.netease.ntunisdk.core.model;

/** A call that got no usable answer. */
public class ApiCallException extends RuntimeException {
    public final int errorCode;
    private final ApiError error;

    public ApiCallException() {
        this(0, null);
    }

    public ApiCallException(int errorCode, ApiError error) {
        // The message is the error's reason, or "no answer" when there is no error.
        super(error == null ? "no answer" : error.getReason());
        this.errorCode = errorCode;
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
