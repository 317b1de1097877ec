package com.netease.mpay.storage.module;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * The device's profile with the game's server: the device id and keys the server gave it, the user
 * last logged in on it, and the ids the restore and realname calls send.
 */
public class AccountInfo2 extends FieldModule {
    public String deviceId;
    /** The key of the login calls' encrypted parameters. */
    public byte[] clientId;
    /** The key of the device's signed and encrypted calls (ticket, restore). */
    public byte[] secretKey;
    public String uid;
    public String uniqueId;
    public String accountId;
    public String accountKey;
    public boolean migrated;
    public String extCi;
    public String ciCode;
    public String passwordLevel;
    public long profileVersion;
    public String openRecord;
    /** The store the profile was loaded from; not stored. */
    public transient String storeName;

    public AccountInfo2(Context context, String storeName) {
        this.storeName = storeName;
    }

    /** A profile that the server has not been told about yet. */
    public boolean needsRefresh(Activity activity) {
        return !TextUtils.isEmpty(deviceId) && 0 == profileVersion;
    }
}
