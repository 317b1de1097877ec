package com.netease.mobile.link;

/**
 * The end of a phone-binding flow: code 0 done, 1 left unfinished, 2 the login is no longer valid, 102 a request
 * failed, 103 the server refused the login; bindStatus the server's link status (0 none, 1 linked, 7 linked with
 * silent login).
 */
public interface Callback {
    void onFinish(int code, int bindStatus);
}
