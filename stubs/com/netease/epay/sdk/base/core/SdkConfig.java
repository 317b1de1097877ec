package com.netease.epay.sdk.base.core;

import android.content.Context;

/**
 * Stand-in for the NetEase epay SDK (billing, not rebuilt): where the SDK's pages would be loaded from.
 */
public class SdkConfig {
    public static String epaySdkUrl;

    public static void setEpaySdkUrl(Context context, String url) {
        epaySdkUrl = url;
    }
}
