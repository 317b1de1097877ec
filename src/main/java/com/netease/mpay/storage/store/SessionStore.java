package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.storage.module.SessionInfo2;

/** The account session of the game's device profile. */
public class SessionStore extends PrefStore {

    public SessionStore(Context context, String name) {
        super(context, name);
    }

    /** The saved session, or null. */
    public SessionInfo2 getSession() {
        SessionInfo2 session = load("account_session", SessionInfo2.class);
        return session.accountId == null ? null : session;
    }

    public void saveSession(SessionInfo2 session) {
        save("account_session", session);
    }
}
