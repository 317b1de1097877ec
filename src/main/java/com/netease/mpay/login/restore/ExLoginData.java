/*
 * Keeps a snapshot of a guest account and an account list, gated by ExLoginSettings. hasChanged
 * compares new values with the snapshot and update stores them; each looks only at the parts the
 * settings enable, and update clears the parts that are off. loadFrom restores the snapshot and
 * settings from a RestoreRecord, and toJson writes the snapshot through ExLoginDataUtil. The
 * default settings turn every flag off with a limit of zero, so until setSettings or loadFrom
 * runs, hasChanged returns false and update clears both parts.
 */
package com.netease.mpay.login.restore;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.RestoreRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExLoginData {
    public List<ExLoginInfo> accountList = new ArrayList<>();

    public String guestAccount;

    private ExLoginSettings settings = new ExLoginSettings();

    /**
     * Goes through the private constructor, so the settings stay at their defaults.
     */
    public static ExLoginData create(String mNewGuestUDID, List<ExLoginInfo> mNewExLoginInfos) {
        return new ExLoginData(mNewGuestUDID, mNewExLoginInfos);
    }

    public boolean hasChanged(String guestAccount, List<ExLoginInfo> accountList) {
        boolean guestAccountChanged = false;
        boolean accountListChanged = false;

        // A disabled part never counts as changed. Example: with guest enabled and accounts
        // disabled, the same guest account with different lists returns false.
        if (settings.guestEnabled) {
            guestAccountChanged = !TextUtils.equals(this.guestAccount, guestAccount);
        }

        if (settings.accountsEnabled) {
            accountListChanged = listChanged(this.accountList, accountList);
        }
        return guestAccountChanged || accountListChanged;
    }

    public void update(String guestAccount, List<ExLoginInfo> accountList) {
        if (settings.guestEnabled) {
            this.guestAccount = guestAccount;
        } else {
            this.guestAccount = null;
        }

        if (settings.accountsEnabled) {
            // The given list is kept by reference, not copied.
            this.accountList = accountList;
        } else {
            this.accountList.clear();
        }
    }

    @Override
    public String toString() {
        return "ExLoginData{" +
                ", mGuestUDID='" + guestAccount + '\'' +
                ", mExLoginInfos=" + accountList +
                '}';
    }

    /**
     * Replaces the snapshot values and the settings together; both the guest account and the list
     * come straight from the record.
     */
    public void loadFrom(RestoreRecord snapshot, ExLoginSettings settings) {
        this.guestAccount = snapshot.guestAccount;
        this.settings = settings;
        this.accountList = snapshot.accountList;
    }

    private ExLoginData(String guestAccount, List<ExLoginInfo> accountList) {
        this.guestAccount = guestAccount;
        this.accountList = accountList;
    }

    public ExLoginData() {

    }

    /**
     * Converts the stored records, drops type-2 entries through removeInvalid when guest is
     * disabled, and then caps the count. Example: maxAccounts 3 with 5 entries returns the first
     * 3, while a maxAccounts of 0 or less returns an empty list. The result is a subList view of
     * the converted list.
     */
    public List<ExLoginInfo> filterAccounts(List<AccountRecord> accounts) {
        List<ExLoginInfo> infoList = ExLoginDataUtil.fromStorage(accounts);
        if (this.settings.guestEnabled == false) {
            ExLoginDataUtil.removeInvalid(infoList);
        }
        int sizeLimit = 0;
        if (settings.maxAccounts > 0) {
            sizeLimit = Math.min(settings.maxAccounts, infoList.size());
        }
        return infoList.subList(0, sizeLimit);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null guest account leaves the key out, because org.json's put with a null value
            // removes the mapping.
            json.put("guest_account", guestAccount);
            json.put("account_list", ExLoginDataUtil.accountsToJson(accountList));
        } catch (JSONException e) {
            // A JSONException is only logged, and the partly filled object is still returned.
            Logger2.logException(e);
        }
        Logger2.d("ExLoginData: toJson:" + json.toString());
        return json;
    }

    /**
     * Order matters: the same entries in a different order count as changed. A size difference
     * returns true before any entry is compared or logged.
     */
    private static boolean listChanged(List<ExLoginInfo> cachedList, List<ExLoginInfo> newList) {
        if (cachedList.size() != newList.size()) {
            return true;
        }
        for (int i = 0; i < cachedList.size(); i++) {
            ExLoginInfo cachedInfo = cachedList.get(i);
            ExLoginInfo newInfo = newList.get(i);
            if (!cachedInfo.equals(newInfo)) {
                Logger2.d("ExLoginData: hasChanged: " + cachedInfo + " != " + newInfo);
                return true;
            }
        }
        return false;
    }

    public void setSettings(ExLoginSettings settings) {
        this.settings = settings;
    }

    /**
     * The defaults turn everything off. The AccountInfo constructor copies the three values from
     * stored account info.
     */
    public static class ExLoginSettings {
        public boolean guestEnabled = false;
        public boolean accountsEnabled = false;
        public int maxAccounts = 0;

        public ExLoginSettings() {

        }

        public ExLoginSettings(AccountInfo accountInfo) {
            guestEnabled = accountInfo.guestLoginEnabled;
            accountsEnabled = accountInfo.accountListEnabled;
            maxAccounts = accountInfo.maxAccountCount;
        }
    }
}
