package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * Gives a request's parameters when it is sent (each attempt asks again).
 */
public interface IParamsCallback {
    JSONObject getParams();
}
