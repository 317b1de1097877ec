package com.netease.epay.sdk.base.network;

/**
 * Base of the SDK's callbacks: HttpClient leaves the id of the request that answered in clientRequestId.
 */
public abstract class AbsNetCallback<T> implements INetCallback<T> {
    public String clientRequestId;

    @Override
    public T onBodyJson(String body) {
        return null;
    }

    @Override
    public Class<T> targetResponseClass() {
        return null;
    }
}
