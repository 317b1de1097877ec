/*
 * Holds an account name, a token, an extra string and two timestamps, persisted under keys "0" to
 * "4". isValid and needsRefresh derive the session's state from these fields.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import java.util.HashMap;

public class SessionInfo extends StorageModule {
    public String accountName;
    public String accountToken;
    public String accountExtra;
    public long validUntil;
    public long refreshAt;

    @Override
    void writeToMap(HashMap map) {
        putString(map, "0", accountName);
        putString(map, "1", accountToken);
        putString(map, "2", accountExtra);
        putLong(map, "3", validUntil);
        putLong(map, "4", refreshAt);
    }

    public boolean needsRefresh() {
        // When refreshAt is left at 0, any valid session needs a refresh, because the current time
        // is always at least 0.
        return !isValid() || System.currentTimeMillis() >= refreshAt;
    }

    public boolean isValid() {
        // validUntil is only checked to be positive; it is not compared with the current time.
        return !TextUtils.isEmpty(accountName) && validUntil > 0;
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        accountName = removeString(map, "0");
        accountToken = removeString(map, "1");
        accountExtra = removeString(map, "2");
        validUntil = getLongOr(map, "3", 0);
        refreshAt = getLongOr(map, "4", 0);
    }

}
