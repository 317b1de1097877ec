package com.netease.mpay.server;

/** What a task's error code says about where the error came from. */
public abstract class ServerResponseCode {
    /** The client itself refused the call before asking the server (ServerRejectException). */
    public static boolean isRejected(int code) {
        return 1306 == code;
    }
}
