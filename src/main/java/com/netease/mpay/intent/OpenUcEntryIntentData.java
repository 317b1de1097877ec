/*
 * Passes an entry request between activities: an entry key, two flags and a callback. The sending
 * side registers the callback in ucEntryCallbacks and writes only the returned id. The Intent
 * constructor reads that id back and fetches the callback object from the same registry, so both
 * sides must go through the same ServiceLocator instance.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.UCEntryCallback;

/**
 * A callback object cannot travel in a bundle. Only its id in ucEntryCallbacks is passed, and the
 * callback is looked up again on the receiving side.
 */
public class OpenUcEntryIntentData extends IntentData {
    public String entryKey;
    public long entryCallbackId;
    public UCEntryCallback entryCallback;
    public boolean noCheckServerList;
    public boolean checking;

    public OpenUcEntryIntentData(CommonData commonData, String entryKey, UCEntryCallback entryCallback, boolean noCheckServerList, boolean checking) {
        super(commonData);
        this.entryKey = entryKey;
        // Each construction with a non-null callback adds it to the registry; a null callback is
        // marked by the id -1.
        this.entryCallbackId = entryCallback != null ? ServiceLocator.getInstance().ucEntryCallbacks.put(entryCallback) : -1L;
        this.entryCallback = entryCallback;
        this.noCheckServerList = noCheckServerList;
        this.checking = checking;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        putString(bundle, IntentKey.OPEN_UC_ENTRY_KEY, entryKey);
        // The id extra is written only for a registered callback, so this method never writes -1
        // into the bundle. It uses the raw key string and bundle.putLong rather than the putLong
        // helper.
        if (entryCallbackId != -1L)
            bundle.putLong(IntentKey.OPEN_UC_ENTRY_CALLBACK_ID.keyString(), entryCallbackId);
        putBoolean(bundle, IntentKey.OPEN_UC_NO_CHECK_SERVER_LIST, noCheckServerList);
        putBoolean(bundle, IntentKey.OPEN_UC_IS_CHECKING, checking);
    }

    public OpenUcEntryIntentData(Intent intent) {
        super(intent);
        this.entryKey = getString(intent, IntentKey.OPEN_UC_ENTRY_KEY);
        this.entryCallbackId = getLong(intent, IntentKey.OPEN_UC_ENTRY_CALLBACK_ID);
        // Any id other than -1 is resolved through ucEntryCallbacks.
        this.entryCallback = entryCallbackId == -1L ? null : (UCEntryCallback) ServiceLocator.getInstance().ucEntryCallbacks.get(entryCallbackId);
        this.noCheckServerList = getBoolean(intent, IntentKey.OPEN_UC_NO_CHECK_SERVER_LIST);
        this.checking = getBoolean(intent, IntentKey.OPEN_UC_IS_CHECKING);
    }
}
