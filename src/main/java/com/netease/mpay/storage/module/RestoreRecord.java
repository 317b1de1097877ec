/*
 * Stores the guest account as string "0" and each account as the text of its JSON under "1". On
 * reading, each entry is parsed back through ExLoginInfo.fromJson.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.login.restore.ExLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The login data last uploaded for a guest data backup: the guest account and the accounts. */
public class RestoreRecord extends CloneableModule {
    public String guestAccount;
    public List<ExLoginInfo> accountList = new ArrayList<ExLoginInfo>();

    @Override
    void writeToMap(HashMap map) {
        putString(map, "0", guestAccount);
        ArrayList accounts = new ArrayList();
        for (ExLoginInfo info : accountList) {
            accounts.add(info.toJson().toString());
        }
        putStringList(map, "1", accounts, Encoding.ENCODING_STRING);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        guestAccount = removeString(map, "0");
        accountList = new ArrayList<ExLoginInfo>();
        for (Object json : removeStringList(map, "1", Encoding.ENCODING_STRING)) {
            try {
                // The catch sits inside the loop, so a bad entry loses only itself and the entries
                // after it are still read, in their stored order.
                accountList.add(ExLoginInfo.fromJson(new JSONObject((String) json)));
            } catch (JSONException e) {
                // an unreadable entry is left out
            }
        }
    }

    @Override
    public CloneableModule copy() {
        RestoreRecord record = (RestoreRecord) cloneShallow();
        // The clone gets its own list; the ExLoginInfo objects in it are shared with the original.
        record.accountList = new ArrayList<ExLoginInfo>(accountList);
        return record;
    }
}
