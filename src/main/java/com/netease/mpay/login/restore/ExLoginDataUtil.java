/*
 * Converts login entries between storage records, JSON and ExLoginInfo lists, and prunes them.
 * fromJson reads the "guest_account" and "account_list" keys that ExLoginData.toJson writes.
 */
package com.netease.mpay.login.restore;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.AccountRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ExLoginDataUtil {

    public static ExLoginData fromJson(JSONObject json) {
        Logger2.d("ExLoginDataUtil: json2ExLoginData:" + json.toString());
        ExLoginData data = new ExLoginData();
        // optString gives an empty string rather than null for a missing key, and parseAccounts
        // treats a missing array as empty.
        data.guestAccount = json.optString("guest_account");
        JSONArray accountsJson = json.optJSONArray("account_list");
        // Adds to the list that the new instance already owns.
        data.accountList.addAll(parseAccounts(accountsJson));
        return data;
    }


    /**
     * Uses the iterator's remove so entries can be dropped during the loop. Nulls met before the
     * first type-2 entry are removed, that entry is removed too, and the loop stops there.
     * Example: [null, A(type 1), B(type 2), C(type 2)] becomes [A, C].
     */
    public static void removeInvalid(List<ExLoginInfo> infoList) {
        Iterator<ExLoginInfo> iterator = infoList.iterator();
        while (iterator.hasNext()) {
            ExLoginInfo info = iterator.next();
            if(info == null) {
                iterator.remove();
                continue;
            }
            if (info.type == 2) {
                iterator.remove();
                break;
            }
        }
    }

    public static ArrayList<ExLoginInfo> fromStorage(List<AccountRecord> records) {
        ArrayList<ExLoginInfo> infos = new ArrayList<>();
        for(AccountRecord record : records) {
            if(record == null) {
                continue;
            }
            // Besides null records, type-2 records that are not logged in are left out. A
            // logged-in type-2 record is kept.
            if(record.loginType == 2 && !record.loggedIn) {
                continue;
            }
            infos.add(new ExLoginInfo(record));
        }
        return infos;
    }

    public static ArrayList<AccountRecord> toStorage(List<ExLoginInfo> infos) {
        ArrayList<AccountRecord> accounts = new ArrayList<>();
        // Null entries are skipped; each other entry becomes a new AccountRecord.
        for(ExLoginInfo info : infos) {
            if(info == null) {
                continue;
            }
            accounts.add(new AccountRecord(info));
        }
        return accounts;
    }

    public static List<ExLoginInfo> parseAccounts(JSONArray accountsJson) {
        List<ExLoginInfo> accounts = new ArrayList<>();
        // A null array yields an empty list, and entries that are not JSON objects are skipped.
        if(accountsJson == null) {
            return accounts;
        }
        for(int i = 0; i < accountsJson.length(); i ++) {
            JSONObject account = accountsJson.optJSONObject(i);
            if(account != null) {
                accounts.add(ExLoginInfo.fromJson(account));
            }
        }

        return accounts;
    }

    public static JSONArray accountsToJson(List<ExLoginInfo> accounts) {
        JSONArray array = new JSONArray();
        // Each account adds its own toJson object, in list order.
        for(ExLoginInfo account : accounts) {
            array.put(account.toJson());
        }
        return array;
    }
}
