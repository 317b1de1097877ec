package com.netease.mpay.storage.module;

/** How long the game may keep its login settings: refetched after the deadline, retried until retryUntil. */
public class LoginPolicy extends FieldModule {
    public long deadline;
    public boolean debug;
    public long retryUntil;
}
