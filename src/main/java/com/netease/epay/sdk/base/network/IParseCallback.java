package com.netease.epay.sdk.base.network;

/**
 * A host's parser of answers, set once through HttpClient.setParseCallback.
 */
public interface IParseCallback {
}
