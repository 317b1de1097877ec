package com.netease.mobile.link;

/**
 * Stand-in (mobile-link part, not written yet; only what mpay calls): the end of a mobile-link
 * page. resultCode 0 and 1 are a normal close, 2 an expired session; loginType is the login type
 * the page ended with (0 when none).
 */
public interface Callback {
    void onFinish(int resultCode, int loginType);
}
