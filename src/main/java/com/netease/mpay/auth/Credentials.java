package com.netease.mpay.auth;

/** A third-party channel's app credentials, set by the game. */
public interface Credentials {
    boolean isValid();
}
