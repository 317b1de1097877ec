package com.netease.mpay.storage.module;

/** A security message of the daily state; status 0 is not yet read. */
public class PayExtraData extends FieldModule {
    public String id;
    public int status;

    public boolean isValid() {
        return id != null;
    }
}
