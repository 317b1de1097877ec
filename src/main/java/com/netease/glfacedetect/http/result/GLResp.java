package com.netease.glfacedetect.http.result;

/**
 * The outcome of one request: the body of an HTTP 200 answer, or the error that kept it from coming.
 */
public class GLResp {
    private final String proto;
    private final GLCommError commError;

    public GLResp(String proto) {
        this.proto = proto;
        this.commError = null;
    }

    public GLResp(GLCommError commError) {
        this.proto = null;
        this.commError = commError;
    }

    public String getProto() {
        return proto;
    }

    public GLCommError getCommError() {
        return commError;
    }
}
