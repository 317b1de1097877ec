package com.netease.mpay;

/** Result of a login that shows no screen. */
public interface BackgroundAuthenticationCallback {
    void onLoginSuccess(User user);

    void onLoginFail(String message);
}
