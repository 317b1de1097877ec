package com.netease.mpay.storage.module;

/** Whether the user centre's channel entries of an account changed since it last showed them. */
public class ChannelState extends FieldModule {
    public boolean dirty;

    public boolean isDirty() {
        return dirty;
    }
}
