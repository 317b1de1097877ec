/*
 * A failure code with its reason text.
 */
package com.netease.ntunisdk.core.model;

/** Why a call failed. */
public class ApiError {
    private final int code;
    private final String reason;

    /**
     * The default is code 0 with an empty reason.
     */
    public ApiError() {
        this(0, "");
    }

    public ApiError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
