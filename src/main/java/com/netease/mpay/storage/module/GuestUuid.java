package com.netease.mpay.storage.module;

/** The uuid that identifies the guest of this device. */
public class GuestUuid extends FieldModule {
    public String uuid;
}
