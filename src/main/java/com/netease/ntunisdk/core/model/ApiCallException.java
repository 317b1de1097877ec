package com.netease.ntunisdk.core.model;

/**
 * A call that got no answer (errorCode -1, with the cause's message as its error), or whose answer could not be
 * used.
 */
public class ApiCallException extends RuntimeException {
    public final int errorCode;
    private final ApiError error;

    public ApiCallException(Throwable cause) {
        super(cause);
        errorCode = -1;
        error = new ApiError(-1, String.valueOf(cause.getMessage()));
    }

    public ApiCallException(int errorCode, ApiError error) {
        super(error.getReason());
        this.errorCode = errorCode;
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
