/*
 * Persists the list of game events as one JSON array string under a single key in a private
 * SharedPreferences file. init stores the application context and, once, copies events from the
 * default preferences, where the same key holds JSON strings joined by '$'. A flag then records
 * that the copy is done. Before init, getPrefs returns null, so the caught NullPointerExceptions
 * turn saves into no-ops and loads into defaults. A stored value that fails to parse is wiped and
 * read back as an empty list.
 */
package com.netease.mpay.aas.origin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.netease.mpay.Logger2;

/**
 * Storage the GameEvent, each GameEvent will persist to file.
 */
public abstract class GameEventStore {
    private static final String ALL_GAME_EVENTS_KEY = "game_events_key";
    private static final String IS_DATA_MIGRATED_KEY = "is_data_migrated_key";

    private static Context appContext = null;

    public GameEventStore() {
    }

    public static void init(Context appContext) {
        if (appContext != null) {
            // The application context is kept so the static field doesn't pin an activity. The
            // passed context is used only when getApplicationContext returns null.
            GameEventStore.appContext = appContext.getApplicationContext();
            if (GameEventStore.appContext == null) {
                GameEventStore.appContext = appContext;
            }
            migrateLegacyEvents();
        }
    }

    public static void saveGameEvents(ArrayList<GameEvent> gameEvents) {
        // Null or empty stores the empty string, which loadGameEvents reads back as an empty list.
        if (gameEvents == null || gameEvents.size() == 0) {
            saveString(ALL_GAME_EVENTS_KEY, "");
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < gameEvents.size(); ++i) {
            // Null entries are left out, so a reload can return fewer events than were saved.
            if (gameEvents.get(i) != null) {
                jsonArray.put(gameEvents.get(i).toJson());
            }
        }
        saveString(ALL_GAME_EVENTS_KEY, jsonArray.toString());
    }

    public static ArrayList<GameEvent> loadGameEvents() {
        String data = getString(ALL_GAME_EVENTS_KEY, "");
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<GameEvent>();
        }

        try {
            JSONArray jsonArray = new JSONArray(data);
            ArrayList<GameEvent> gameEvents = new ArrayList<GameEvent>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Empty elements are skipped; each other element is parsed by GameEvent.fromJson.
                if (!TextUtils.isEmpty(jsonArray.getString(i))) {
                    gameEvents.add(GameEvent.fromJson(jsonArray.getString(i)));
                }
            }
            return gameEvents;
        } catch (JSONException e) {
            Logger2.logException(e);
            saveString(ALL_GAME_EVENTS_KEY, "");
            return new ArrayList<GameEvent>();
        } catch (NullPointerException e) {
            Logger2.logException(e);
            saveString(ALL_GAME_EVENTS_KEY, "");
            return new ArrayList<GameEvent>();
        }
    }

    private static void migrateLegacyEvents() {
        if (!getBoolean(IS_DATA_MIGRATED_KEY, false)) {
            String para = PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getString(ALL_GAME_EVENTS_KEY, "");
            // '$' is a regex anchor, so it is escaped to split on the literal character. An empty
            // source string yields one empty piece, which the loop skips.
            String[] data = para.split("\\$");
            ArrayList<GameEvent> gameEvents = new ArrayList<GameEvent>(data.length);
            for (String eventStr : data) {
                if (!TextUtils.isEmpty(eventStr)) {
                    gameEvents.add(GameEvent.fromJson(eventStr));
                }
            }

            // The result is written even when no events were found, and the flag is then set so
            // this copy runs only once.
            saveGameEvents(gameEvents);
            saveBoolean(IS_DATA_MIGRATED_KEY, true);
        }
    }

    private static SharedPreferences getPrefs() {
        SharedPreferences sp = null;
        if (appContext != null) {
            sp = appContext.getSharedPreferences("com.netease.mpay.aas.origin_store", Context.MODE_PRIVATE);
        }
        return sp;
    }

    private static void saveString(String key, String value) {
        try {
            // apply writes asynchronously; a read right after sees the in-memory value.
            getPrefs().edit().putString(key, value).apply();
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
    }

    private static String getString(String key, String defv) {
        try {
            return getPrefs().getString(key, defv);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
        return defv;
    }

    private static void saveBoolean(String key, boolean value) {
        try {
            getPrefs().edit().putBoolean(key, value).apply();
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
    }

    private static boolean getBoolean(String key, boolean defv) {
        try {
            return getPrefs().getBoolean(key, defv);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
        return defv;
    }
}
