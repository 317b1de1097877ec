package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.base.LoginStore;
import com.netease.mpay.storage.store.base.PrefsStore;
import com.netease.mpay.widget.Base64Util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The login accounts of a game, kept encrypted in the game's login preferences. An account is
 * found by its user id or by the login key (a channel such as "login") it was last saved under.
 */
public class AccountStore2 extends LoginStore {
    private static final String ACCOUNTS_KEY = "accounts";
    /** The accounts shared by every game of the app, see saveAccount(record, shareMode). */
    private static final String SHARED_NAME = "_SHARED_";

    public AccountStore2(Context context, String gameId) {
        super(context, gameId);
    }

    public AccountList getAccountList() {
        return (AccountList) new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext context) {
                return new AccountList();
            }
        }.loadFromPreference(context, name, getString(ACCOUNTS_KEY), new ModuleLoader.LoadContext(context, name), false);
    }

    private void saveAccountList(final AccountList list) {
        edit(new PrefsStore.EditorAction() {
            @Override
            public void editPrefs(SharedPreferences.Editor editor) {
                editor.putString(ACCOUNTS_KEY, Base64Util.encode(encrypt(list.toBytes())));
            }
        });
    }

    /** The account saved under the login key, else the account of that user id; null if none. */
    public AccountRecord getAccount(String keyOrUserId) {
        AccountList list = getAccountList();
        String userId = (String) list.keys.get(keyOrUserId);
        return find(list, userId != null ? userId : keyOrUserId);
    }

    private static AccountRecord find(AccountList list, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        for (AccountRecord record : list.accounts) {
            if (TextUtils.equals(record.userId, userId)) {
                return record;
            }
        }
        return null;
    }

    /** The account used last, or null. */
    public AccountRecord getCurrentAccount() {
        AccountList list = getAccountList();
        return list.accounts.isEmpty() ? null : list.accounts.get(0);
    }

    public AccountRecord findByToken(String token) {
        for (AccountRecord record : getAccountList().accounts) {
            if (!TextUtils.isEmpty(token) && TextUtils.equals(record.token, token)) {
                return record;
            }
        }
        return null;
    }

    public ArrayList<AccountRecord> getAccountsByType(int loginType) {
        ArrayList<AccountRecord> records = new ArrayList<AccountRecord>();
        for (AccountRecord record : getAccountList().accounts) {
            if (record.loginType == loginType) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Saves the account as the one of the login key and as the latest used; reportTime also makes
     * it the last user name shown on the login page.
     */
    public void saveAccount(AccountRecord record, String key, boolean reportTime) {
        AccountList list = getAccountList();
        AccountRecord old = find(list, record.userId);
        if (old != null) {
            list.accounts.remove(old);
        }
        list.accounts.add(0, record);
        if (!TextUtils.isEmpty(key)) {
            record.storeKey = key;
            list.keys.put(key, record.userId);
        }
        if (reportTime) {
            list.lastUserName = record.userName;
        }
        saveAccountList(list);
    }

    /** Share mode 1 also saves the account for the other games of the app. */
    public void saveAccount(AccountRecord record, int shareMode) {
        saveAccount(record, null, false);
        if (1 == shareMode && !SHARED_NAME.equals(name)) {
            new AccountStore2(context, SHARED_NAME).saveAccount(record, null, false);
        }
    }

    /** Replaces the accounts, keeping the login keys of the users that stay. */
    public void saveAccounts(ArrayList<AccountRecord> records) {
        AccountList list = getAccountList();
        list.accounts = new ArrayList<AccountRecord>(records);
        for (Iterator it = list.keys.values().iterator(); it.hasNext(); ) {
            if (find(list, (String) it.next()) == null) {
                it.remove();
            }
        }
        saveAccountList(list);
    }

    /** Adds a user known from the server's account group, if the store lacks it. */
    public void addUser(String userId) {
        AccountList list = getAccountList();
        if (!TextUtils.isEmpty(userId) && find(list, userId) == null) {
            AccountRecord record = new AccountRecord();
            record.userId = userId;
            list.accounts.add(record);
            saveAccountList(list);
        }
    }

    /**
     * Ends a login of the user's account. With a null token the account stays listed, logged out;
     * with the account's own token it is retired from the list (deleted by the user, or merged into
     * another account), and it comes back with its token so that the server can be told. Returns
     * the accounts whose login ended.
     */
    public ArrayList<AccountRecord> updateAccount(String userId, String token) {
        ArrayList<AccountRecord> loggedOut = new ArrayList<AccountRecord>();
        AccountList list = getAccountList();
        AccountRecord record = find(list, userId);
        if (record != null) {
            if (token == null) {
                record.token = null;
                record.loggedIn = false;
            } else if (TextUtils.equals(token, record.token)) {
                list.accounts.remove(record);
            } else {
                return loggedOut;
            }
            loggedOut.add(record);
            saveAccountList(list);
        }
        return loggedOut;
    }

    /** Gives the user's account the name the user logs in with. */
    public void markAccount(String userId, String userName) {
        AccountList list = getAccountList();
        AccountRecord record = find(list, userId);
        if (record != null) {
            record.userName = userName;
            saveAccountList(list);
        }
    }

    /** Forgets the user's account, and the login key if one is given. */
    public void removeAccount(String userId, String key) {
        AccountList list = getAccountList();
        AccountRecord record = find(list, userId);
        if (record != null) {
            list.accounts.remove(record);
        }
        for (Iterator it = list.keys.values().iterator(); it.hasNext(); ) {
            if (TextUtils.equals((String) it.next(), userId)) {
                it.remove();
            }
        }
        saveAccountList(list);
    }

    /** Keeps the game's view of the user (see AccountRecord.toUserData) with the account. */
    public void saveUserData(String userId, int loginType, String userData) {
        AccountList list = getAccountList();
        AccountRecord record = find(list, userId);
        if (record != null && record.loginType == loginType) {
            record.extras.put("user_data", userData);
            saveAccountList(list);
        }
    }

    /** Keeps the signature of the login that a page (the deposit page) goes on with. */
    public void updateRecord(String userId, int loginType, String signature) {
        AccountList list = getAccountList();
        AccountRecord record = find(list, userId);
        if (record != null && record.loginType == loginType) {
            record.extras.put("signature", signature);
            saveAccountList(list);
        }
    }
}
