/*
 * Persists a list of GameEvent objects as a JSON array of per-event JSON strings, under one key in
 * a private SharedPreferences file. init() must run first. Until then getPrefs returns null: reads
 * fall back to the default, and writes are logged and dropped through the caught
 * NullPointerException. Stored data that fails to parse is wiped on load, so the next load starts
 * empty.
 */
package com.netease.ntunisdk.aas;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class GameEventStore {
    private static Context appContext = null;

    public static void init(Context appContext_) {
        if (appContext_ != null) {
            // The static field holds the application context when there is one and falls back to
            // the given context; a null argument leaves the previous value.
            appContext = appContext_.getApplicationContext();
            if (appContext == null) {
                appContext = appContext_;
            }
        }
    }

    public static ArrayList loadEvents() {
        String json = getString(GAME_EVENTS_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList();
        } else {
            try {
                JSONArray array = new JSONArray(json);
                ArrayList list = new ArrayList(array.length());
                for (int i = 0; i < array.length(); ++i) {
                    // Elements are strings parsed by GameEvent.fromJson; empty ones are skipped.
                    if (!TextUtils.isEmpty(array.getString(i))) {
                        GameEvent event = GameEvent.fromJson(array.getString(i));
                        list.add(event);
                    }
                }
                return list;
            } catch (JSONException e) {
                // Clears the stored value so bad data is not parsed again, then returns an empty
                // list.
                AasLog.logException(e);
                putString(GAME_EVENTS_KEY, "");
                return new ArrayList();
            } catch (NullPointerException e) {
                // Handled the same way as malformed JSON.
                AasLog.logException(e);
                putString(GAME_EVENTS_KEY, "");
                return new ArrayList();
            }
        }
    }

    /**
     * A null or empty list stores the empty string, which loadEvents reads as no events; null
     * elements are skipped.
     */
    public static void saveEvents(ArrayList events) {
        if (events == null || events.size() == 0) {
            putString(GAME_EVENTS_KEY, "");
            return;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < events.size(); ++i) {
            if (events.get(i) != null) {
                // Each event's toJson output becomes one array element, the form that loadEvents
                // reads back with getString.
                array.put(((GameEvent) events.get(i)).toJson());
            }
        }
        putString(GAME_EVENTS_KEY, array.toString());
    }

    private final static String GAME_EVENTS_KEY = "game_events_key";

    // #################################### 上面是解析相关代码 #######################################

    private static String getString(String key, String defaultValue) {
        try {
            return getPrefs().getString(key, defaultValue);
        } catch (NullPointerException e) {
            // appContext为null时返回默认值
            return defaultValue;
        }
    }

    private static SharedPreferences getPrefs() {
        if (appContext == null) {
            return null;
        }
        return appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value) {
        try {
            // apply() commits the edit asynchronously.
            getPrefs().edit().putString(key, value).apply();
        } catch (NullPointerException e) {
            // appContext为null时写入失败
            AasLog.logException(e);
        }
    }

    private final static String SP_NAME = "com.netease.ntunisdk.anti_addiction_store";
}
