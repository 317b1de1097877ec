package com.netease.epay.sdk.base.core;

import android.content.Context;

import com.netease.epay.sdk.base0.BuildConfig;

/**
 * The epay server that the host sets (SdkConfig.setEpaySdkUrl): mergeUrl puts the SDK's API paths under it
 * (BuildConfig.urlPrefix until one is set).
 */
public class SdkConfig {
    private static String epaySdkUrl;

    public static void setEpaySdkUrl(Context context, String url) {
        epaySdkUrl = url;
    }

    public static String mergeUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return (epaySdkUrl == null ? BuildConfig.urlPrefix : epaySdkUrl) + url;
    }
}
