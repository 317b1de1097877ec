package com.netease.ngdetect.jni.listener;

/** Gets the diagnosis library's log lines. */
public interface SetLogHookCallback {
    void send(String msg);
}
