package com.netease.ntunisdk.base;

/** The game's login listener: told the result of a channel's login, code 0 is success. */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
