/*
 * Supplies one shared Gson, built on first use, whose answers carry their app code and description
 * as their retcode and retdesc.
 */
package com.netease.epay.sdk.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * The SDK's Gson. An answer's app code and description are its retcode and retdesc.
 */
public class SdkGson {
    /**
     * The adapter parses with this plain Gson, since calling the shared one would call the adapter
     * again.
     */
    private static final Gson PLAIN = new Gson();
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(NewBaseResponse.class,
                    (JsonDeserializer<NewBaseResponse>) (json, type, context) -> {
                        NewBaseResponse response = PLAIN.fromJson(json, NewBaseResponse.class);
                        // appErrorCode and appErrorDesc are transient, so Gson leaves them null;
                        // the adapter fills them here. For example,
                        // {"retcode":"000000","retdesc":"ok"} gets appErrorCode "000000" and
                        // appErrorDesc "ok".
                        response.appErrorCode = response.retcode;
                        response.appErrorDesc = response.retdesc;
                        return response;
                    }).create();
        }
        return gson;
    }

    /** Null for an empty or malformed text. */
    public static <T> T toObject(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return getGson().fromJson(json, type);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0101");
            return null;
        }
    }
}
