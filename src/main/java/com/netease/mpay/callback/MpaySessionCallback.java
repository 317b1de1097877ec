/*
 * Callback that reports a session operation's outcome as a success flag, one of these codes and a
 * message.
 */
package com.netease.mpay.callback;

public interface MpaySessionCallback {
    int CODE_SUCCESS = 0;
    int CODE_PATH_EMPTY = -1;
    int CODE_CONTENT_EMPTY = -2;
    int CODE_CONTENT_INVALID = -3;
    int CODE_UNKNOWN_ERROR = -6;

    void onFinish(boolean success, int code, String msg);
}
