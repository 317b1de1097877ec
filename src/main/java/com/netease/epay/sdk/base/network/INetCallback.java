package com.netease.epay.sdk.base.network;

import okhttp3.Request;

/**
 * What HttpClient hands a request's outcome to, on the UI thread.
 */
public interface INetCallback<T> {
    void onSuccess(NewBaseResponse response);

    void onFailure(String code, String msg, NewBaseResponse response, Exception exception, Request request);

    /** A result parsed from the body by the callback itself, or null. */
    T onBodyJson(String body);

    /** The result's class, or null to take it from the callback's type argument. */
    Class<T> targetResponseClass();
}
