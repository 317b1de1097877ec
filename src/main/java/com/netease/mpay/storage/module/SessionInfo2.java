package com.netease.mpay.storage.module;

/** The account session of a device profile (moved out of AccountInfo2 once). */
public class SessionInfo2 extends FieldModule {
    public String accountId;
    public String accountKey;
}
