/*
 * Immutable outcome of one protocol call, holding a numeric code, a message and, for transport
 * failures, the GLCommError that caused it. Results are built either from a parsed response body,
 * reading its "code" and "errmsg" fields, or from a GLCommError; isSuccess then tests for code
 * 200.
 */
package com.netease.glfacedetect.http.result;

import org.json.JSONObject;

public final class GLProtoResult {
    public static final int CODE_NETWORK = 400;
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TIMEOUT = 444;
    public static final int CODE_UNKNOWN = -1;
    public static final GLProtoResult SUCCESS = new GLProtoResult(CODE_SUCCESS, "");
    public static final GLProtoResult UNKNOWN = new GLProtoResult(CODE_UNKNOWN, "");
    private final GLCommError commError;
    private final int code;
    private final String message;

    public GLProtoResult(int code, String message) {
        this.commError = null;
        this.code = code;
        this.message = message;
    }

    public GLProtoResult(GLCommError commError) {
        this.commError = commError;
        // Example: a timeout error gives 444, a network error 400, and an http, json or url error
        // -1.
        this.code = commError.getReason() == GLCommError.Reason.timeout ? CODE_TIMEOUT : commError.getReason() == GLCommError.Reason.network ? CODE_NETWORK : CODE_UNKNOWN;
        this.message = "";
    }

    public GLProtoResult(JSONObject json) {
        // A missing body counts as an unspecific failure, so getCommError is non-null here.
        if (json == null) {
            this.commError = new GLCommError();
            this.code = CODE_UNKNOWN;
            this.message = "";
            return;
        }
        int bodyCode;
        String msg;
        this.commError = null;
        int resultCode = CODE_UNKNOWN;
        if (json.has("code")) {
            try {
                bodyCode = json.getInt("code");
            } catch (Exception e) {
                e.printStackTrace();
                // A non-integer code becomes -1, the same value as CODE_UNKNOWN, so the result
                // code stays unknown.
                bodyCode = -1;
            }
            if (bodyCode != -1) {
                resultCode = bodyCode;
            }
        }
        this.code = resultCode;
        msg = "";
        if (json.has("errmsg")) {
            try {
                msg = json.getString("errmsg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the message non-null; an errmsg that fails to read leaves the empty string.
            if (msg == null) {
                msg = "";
            }
        }
        this.message = msg;
    }

    public final int getCode() {
        return this.code;
    }

    public final GLCommError getCommError() {
        return this.commError;
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Only a network-reason error counts; a timeout is not a network failure here.
     */
    public boolean isNetworkFail() {
        return getCommError() != null
                && getCommError().getReason() != null
                && getCommError().getReason() == GLCommError.Reason.network;
    }

    public final boolean isSuccess() {
        return this.code == CODE_SUCCESS;
    }

    /**
     * Error results print the error; others print code and message, e.g. "200/".
     */
    public String toString() {
        if (this.commError != null) {
            return this.commError.toString();
        }
        return this.code + "/" + this.message;
    }
}
