package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.storage.module.GuestUuid;
import com.netease.mpay.storage.module.SessionState;

/** The guest's uuid of the game kept in the app's own preferences, and the guest's session state. */
public class GuestRecordStore extends PrefStore {

    public GuestRecordStore(Context context, String name) {
        super(context, name);
    }

    /** The saved uuid, or null. */
    public GuestUuid getRecord() {
        GuestUuid record = load("guest", GuestUuid.class);
        return record.uuid == null ? null : record;
    }

    public void saveRecord(GuestUuid record) {
        save("guest", record);
    }

    public void clearRecord() {
        save("guest", null);
    }

    /** Forgets the guest's session state with its uuid. */
    public void clearStore() {
        saveSession(null);
        clearRecord();
    }

    public SessionState getSessionState() {
        return loadSession();
    }

    public void saveSessionState(SessionState state) {
        saveSession(state);
    }
}
