package com.netease.mpay.storage.module;

/** When the account's extra data was last synchronised. */
public class AccountExtra extends FieldModule {
    public long time;

    public void setTime(long time) {
        this.time = time;
    }
}
