/*
 * Stores a group's key and account id as strings "0" and "1", and its items as a string list under
 * "2". Each item is packed as the user id and the name joined by a newline.
 */
package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

/** The game accounts that belong to one user's account group. */
public class LoginGroup extends CloneableModule {
    public String key;
    public String accountId;
    public ArrayList items = new ArrayList();

    public static class LoginGroupItem {
        /** The user id of the game account. */
        public String account;
        public String accountName;

        public LoginGroupItem(String account, String accountName) {
            this.account = account;
            this.accountName = accountName;
        }
    }

    @Override
    void writeToMap(HashMap map) {
        putString(map, "0", key);
        putString(map, "1", accountId);
        ArrayList names = new ArrayList();
        for (Object item : items) {
            names.add(((LoginGroupItem) item).account + "\n" + ((LoginGroupItem) item).accountName);
        }
        putStringList(map, "2", names, Encoding.ENCODING_STRING);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        key = removeString(map, "0");
        accountId = removeString(map, "1");
        items = new ArrayList();
        for (Object name : removeStringList(map, "2", Encoding.ENCODING_STRING)) {
            // The limit 2 splits at the first newline only, so a name containing newlines stays
            // whole; a line without one, e.g. "u1", gives an item whose name is "".
            String[] parts = ((String) name).split("\n", 2);
            items.add(new LoginGroupItem(parts[0], parts.length > 1 ? parts[1] : ""));
        }
    }

    @Override
    public CloneableModule copy() {
        LoginGroup group = (LoginGroup) cloneShallow();
        // The items list goes through copyList, while key and accountId, being strings, are shared
        // by the shallow clone.
        group.items = copyList(items);
        return group;
    }
}
