package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The accounts of a game, the latest used first, and which account each login key (a channel such
 * as "login") stands for.
 */
public class AccountList extends CloneableModule {
    public ArrayList<AccountRecord> accounts = new ArrayList<AccountRecord>();
    public HashMap keys = new HashMap();
    public String lastUserName;

    /** The user id of the latest account that is not a guest, or null. */
    public String getRegularUserId() {
        for (AccountRecord record : accounts) {
            if (!record.isGuestAccount()) {
                return record.userId;
            }
        }
        return null;
    }

    @Override
    void writeToMap(HashMap map) {
        putStringList(map, "0", accounts, Encoding.ENCODING_STRING);
        putJsonObject(map, "1", new org.json.JSONObject(keys));
        putString(map, "2", lastUserName);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        accounts = getModuleList(map, "0", Encoding.ENCODING_STRING, new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext context) {
                return new AccountRecord();
            }
        }, context);
        org.json.JSONObject json = getJsonObjectOr(map, "1", new org.json.JSONObject());
        keys = new HashMap();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            keys.put(key, json.optString(key));
        }
        lastUserName = removeString(map, "2");
    }

    @Override
    public CloneableModule copy() {
        AccountList list = (AccountList) cloneShallow();
        list.accounts = new ArrayList<AccountRecord>(accounts);
        list.keys = copyMap(keys);
        return list;
    }
}
