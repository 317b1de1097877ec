package com.netease.mpay;

/** Result of a real-name page: 0 set, 1 not set, 999 the page could not open. */
public interface SetRealnameCallback {
    void onFinish(int resultCode);
}
