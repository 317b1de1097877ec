package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * One SDK request: relative url, method and parameters (given, or asked from the callback at each attempt). It
 * travels as the OkHttp request's tag and counts its retries.
 */
public class EpayNetRequest {
    private static final int RETRY_MAX = 1;

    public final String url;
    public final boolean isPost;
    public JSONObject reqParams;
    final IParamsCallback paramsCallback;
    public long sentRequestAtMillis;
    private int retries;

    public EpayNetRequest(String url, boolean isPost, JSONObject reqData, IParamsCallback paramsCallback) {
        this.url = url;
        this.isPost = isPost;
        this.reqParams = reqData;
        this.paramsCallback = paramsCallback;
    }

    public boolean canRetry() {
        return retries < RETRY_MAX;
    }

    public void recordRetry() {
        retries++;
    }

    /** The parameters of this attempt. */
    JSONObject params() {
        if (paramsCallback != null) {
            reqParams = paramsCallback.getParams();
        }
        return reqParams == null ? new JSONObject() : reqParams;
    }
}
