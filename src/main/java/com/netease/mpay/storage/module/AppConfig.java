package com.netease.mpay.storage.module;

/** A game's entry in the guest file shared by the apps of a device: its name and guest uuid. */
public class AppConfig extends FieldModule {
    public String uuid;
    public String name;
}
