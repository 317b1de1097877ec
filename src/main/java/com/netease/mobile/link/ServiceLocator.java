package com.netease.mobile.link;

import android.text.TextUtils;

/** Where the bind-mobile server is: the environment's host (https) or URL, a placeholder host by default. */
public final class ServiceLocator {
    public final boolean debug;
    public final String environment;

    public ServiceLocator(boolean debug, String environment) {
        this.debug = debug;
        this.environment = environment;
    }

    public String getApiUrl(String path) {
        String host = TextUtils.isEmpty(environment) ? "bind-mobile.example" : environment;
        return (host.contains("://") ? host : "https://" + host) + path;
    }
}
