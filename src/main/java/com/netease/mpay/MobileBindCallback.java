package com.netease.mpay;

/** Result of the mobile bind page: the account after it closes. */
public interface MobileBindCallback {
    void onFinish(User user);
}
