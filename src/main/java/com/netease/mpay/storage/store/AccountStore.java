/*
 * Keeps an account record and a session record, each cached by StorageManager2 under its own key
 * ("3" and "14") and persisted through DeviceStore or SessionStore. The get methods go through the
 * manager with loaders that read the backing store and fall back to a blank object, so the loaders
 * never return null. Loading an unmigrated account that carries an accountId copies its
 * credentials into an empty session once. Every writer updates the cache and the backing store
 * together.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.SessionInfo2;
import com.netease.mpay.storage.store.base.ContextStore;
import com.netease.mpay.widget.StatsTracker;

public class AccountStore extends ContextStore {

    /**
     * Field initializers run after the ContextStore constructor, so context and name are already
     * set when these two stores are built.
     */
    private DeviceStore deviceStore = new DeviceStore(context, name);
    private SessionStore sessionStore = new SessionStore(context, name);

    public AccountStore(Context context, String storeName) {
        super(context, storeName);
    }

    public AccountInfo2 getAccount() {
        final StorageManager2.Result result = StorageManager2.getManager(name).load("3", new StorageManager2.Loader() {
            @Override
            public Cloneable load() {
                // load from memory failed, try loading from device store
                AccountInfo2 account = deviceStore.loadDeviceInfo();
                // With nothing saved on the device, a blank AccountInfo2 for this context and
                // store name stands in.
                if (account == null) {
                    account = new AccountInfo2(context, name);
                } else {
                    // move the account credentials into the session store once
                    if (!account.migrated && !TextUtils.isEmpty(account.accountId)) {
                        SessionInfo2 sessionInfo2 = sessionStore.getSession();
                        // Copying happens only when no session exists or its accountId is empty;
                        // otherwise migrated stays false and this check repeats on later loads
                        // from the device store.
                        if (sessionInfo2 == null || TextUtils.isEmpty(sessionInfo2.accountId)) {
                            SessionInfo2 newSession = new SessionInfo2();
                            newSession.accountId = account.accountId;
                            newSession.accountKey = account.accountKey;
                            saveSession(newSession);
                            account.migrated = true;
                            saveAccount(account);
                        }
                    }
                }
                return account;
            }
        });
        return (AccountInfo2) result.value;
    }

    public SessionInfo2 getSession() {
        final StorageManager2.Result result = StorageManager2.getManager(name).load("14", new StorageManager2.Loader() {
            @Override
            public Cloneable load() {
                SessionInfo2 session = sessionStore.getSession();
                if (session == null) {
                    session = new SessionInfo2();
                }
                return session;
            }
        });
        return (SessionInfo2) result.value;
    }

    public void clearAccount() {
        // Only the three identifiers are nulled; other fields, such as migrated, keep their
        // values, and StatsTracker is not called here.
        AccountInfo2 account = getAccount();
        account.uniqueId = null;
        account.accountId = null;
        account.accountKey = null;
        StorageManager2.getManager(name).save("3", account);
        deviceStore.saveDeviceInfo(account);
        SessionInfo2 session = getSession();
        session.accountId = null;
        session.accountKey = null;
        StorageManager2.getManager(name).save("14", session);
        sessionStore.saveSession(session);
    }

    public void saveAccount(AccountInfo2 account) {
        StorageManager2.getManager(name).save("3", account);
        deviceStore.saveDeviceInfo(account);
        StatsTracker.getInstance().setAppUniqueId(account.uniqueId);
    }

    public void saveSession(SessionInfo2 session) {
        StorageManager2.getManager(name).save("14", session);
        sessionStore.saveSession(session);
    }
}
