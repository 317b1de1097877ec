package com.netease.mpay;

/** Result of a third-party token check. */
public interface CheckAuthValidCallback {
    void isAuthValid(int code, boolean valid);
}
