package com.netease.mobile.link.relatelogin;

/** Stand-in (mobile-link part; only what mpay calls): the answer to a related-login request. */
public interface RelatedLoginCallback {
    void onSuccess(Object result);

    void onFailure(int code, String message);
}
