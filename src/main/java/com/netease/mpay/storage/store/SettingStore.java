package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.storage.module.DailyState;

/** The daily prompts of each account of the game: what was already shown today. */
public class SettingStore extends PrefStore {

    public SettingStore(Context context, String name) {
        super(context, name);
    }

    public DailyState getDailyState(String key) {
        return load("daily." + key, DailyState.class);
    }

    public void saveDailyState(String key, DailyState state) {
        save("daily." + key, state);
    }
}
