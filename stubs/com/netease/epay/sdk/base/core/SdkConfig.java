package com.netease.epay.sdk.base.core;

import android.content.Context;

import com.netease.epay.sdk.base0.BuildConfig;

/**
 * Stand-in for the NetEase epay SDK (billing, not rebuilt): where the SDK's pages would be loaded from. The SDK's
 * own requests go to the same server: mergeUrl puts a relative API path under it (BuildConfig.urlPrefix until one
 * is set).
 */
public class SdkConfig {
    public static String epaySdkUrl;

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
