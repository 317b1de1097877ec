package com.netease.mobile.link.relatelogin;

/** The answer of a related-login handler's call. */
public interface RelatedLoginCallback {
    void onSuccess(Object result);

    void onFailure(int code, String message);
}
