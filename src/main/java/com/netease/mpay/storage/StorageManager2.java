package com.netease.mpay.storage;

import android.content.Context;

import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.storage.store.AccountStore2;
import com.netease.mpay.storage.store.GuestStore;
import com.netease.mpay.storage.store.ImageCache;
import com.netease.mpay.storage.store.PrefStore;
import com.netease.mpay.storage.store.SettingStore;

/**
 * The stores of one game, named by the game id: its login accounts, its device profile, its guest,
 * its settings and page records, its daily prompts and its images.
 */
public class StorageManager2 {
    private final Context context;
    private final String name;

    public StorageManager2(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public AccountStore2 getAccountStore() {
        return new AccountStore2(context, name);
    }

    /** The device profile (AccountInfo2) and its account session. */
    public AccountStore getAccountInfoStore() {
        return new AccountStore(context, name);
    }

    public GuestStore getGuestStore() {
        return new GuestStore(context, name, false);
    }

    public PrefStore getPrefStore() {
        return new PrefStore(context, name);
    }

    public SettingStore getSettingStore() {
        return new SettingStore(context, name);
    }

    public ImageCache getImageCache() {
        return new ImageCache(context, name);
    }
}
