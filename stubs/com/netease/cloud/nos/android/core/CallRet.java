/*
 * Stand-in for the NOS upload SDK's (com.netease.cloud.nos.android) upload outcome.
 */
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final Object fileParam;
    private final int httpCode;
    private final String response;

    CallRet(Object fileParam, int httpCode, String response) {
        this.fileParam = fileParam;
        this.httpCode = httpCode;
        this.response = response;
    }

    public Object getFileParam() {
        return fileParam;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }
}
