package com.netease.mpay.storage.module;

/** A message of the user's mailbox; readState 1 is read. */
public class MessageRecord extends FieldModule {
    public String messageId;
    public String title;
    public String summary;
    public String imageUrl;
    public long date;
    public int readState;
}
