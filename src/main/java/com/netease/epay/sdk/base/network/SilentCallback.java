package com.netease.epay.sdk.base.network;

/**
 * The callback of HttpClient.sendSilentRequest: the body goes through its convertor.
 */
public interface SilentCallback<T> {
    interface Convertor<T> {
        T convert(String body) throws Exception;
    }

    Convertor<T> responseConvertor();

    void onSuccess(T result);

    void onFailure(String code, String msg);
}
