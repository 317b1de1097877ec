package com.netease.mpay.storage.module;

/** The state of the game's current login session: when it began and which prompts it has shown. */
public class SessionState extends FieldModule {
    public long loginTime;
    public long timestamp;
    public boolean active;
    public boolean shown;
    public boolean recorded;
    public boolean firstPayDone;
    public boolean pictureGuideShown;
    public boolean mediaSaved;
}
