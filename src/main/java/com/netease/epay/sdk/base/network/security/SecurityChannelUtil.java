package com.netease.epay.sdk.base.network.security;

import android.app.Application;

import okhttp3.Interceptor;

/**
 * The encrypted security channel of the epay app. Only the epay app itself opens it (its keys are the epay server's);
 * for any other host there is no interceptor.
 */
public class SecurityChannelUtil {
    public static Interceptor securityChannelInterceptor(Application application) {
        return null;
    }
}
