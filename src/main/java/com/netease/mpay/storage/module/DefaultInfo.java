package com.netease.mpay.storage.module;

/** Whether the user centre has default entries waiting to be shown. */
public class DefaultInfo extends FieldModule {
    public boolean pending;
}
