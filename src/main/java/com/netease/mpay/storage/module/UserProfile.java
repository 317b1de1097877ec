package com.netease.mpay.storage.module;

/** The user's profile of the game: its id and account id. */
public class UserProfile extends FieldModule {
    public String id;
    public String accountId;
}
