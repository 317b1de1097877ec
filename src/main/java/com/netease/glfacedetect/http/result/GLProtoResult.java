package com.netease.glfacedetect.http.result;

import org.json.JSONObject;

public final class GLProtoResult {
    public static final int CODE_NETWORK = 400;
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TIMEOUT = 444;
    public static final int CODE_UNKNOWN = -1;
    public static final GLProtoResult SUCCESS = new GLProtoResult(200, "");
    public static final GLProtoResult UNKNOWN = new GLProtoResult(-1, "");
    private final GLCommError commError;
    private final int code;
    private final String message;

    public GLProtoResult(int i, String str) {
        this.commError = null;
        this.code = i;
        this.message = str;
    }

    public GLProtoResult(GLCommError gLCommError) {
        this.commError = gLCommError;
        // Only timeout and network get their own codes (444, 400); http, json, url and unspecific
        // all give -1, so isSuccess() is false for every comm error.
        this.code = gLCommError.getReason() == GLCommError.Reason.timeout ? CODE_TIMEOUT : gLCommError.getReason() == GLCommError.Reason.network ? 400 : -1;
        this.message = "";
    }

    public GLProtoResult(JSONObject jSONObject) {
        if (jSONObject == null) {
            // A null body counts as an unspecific comm error with code -1.
            this.commError = new GLCommError();
            this.code = -1;
            this.message = "";
            return;
        }
        int i;
        String str;
        this.commError = null;
        int i2 = -1;
        if (jSONObject.has("code")) {
            try {
                i = jSONObject.getInt("code");
            } catch (Exception e) {
                e.printStackTrace();
                i = -1;
            }
            // A missing or non-integer "code" leaves -1, so success needs an explicit 200 in the
            // body.
            if (i != -1) {
                i2 = i;
            }
        }
        this.code = i2;
        str = "";
        // A missing, unreadable or null "errmsg" leaves the message as "", never null.
        if (jSONObject.has("errmsg")) {
            try {
                str = jSONObject.getString("errmsg");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (str == null) {
                str = "";
            }
        }
        this.message = str;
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
     * Only the network reason counts; a timeout error returns false here.
     */
    public boolean isNerWorkFail() {
        return getCommError() != null
                && getCommError().getReason() != null
                && getCommError().getReason() == GLCommError.Reason.network;
    }

    public final boolean isSuccess() {
        return this.code == 200;
    }

    /**
     * Comm errors print through the exception; otherwise e.g. "200/" or "500/bad token".
     */
    public String toString() {
        if (this.commError != null) {
            return this.commError.toString();
        }
        return this.code + "/" + this.message;
    }
}
