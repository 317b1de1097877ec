/*
 * Keeps string values in the "m_link_config" shared preferences, together with an ordered list of
 * their keys, most recent first, saved as a JSON array under "head". The constructor loads that
 * list into memory. getStoredValue and putHistory then work only with keys in the list, and only
 * when loading reached the preferences.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class LinkConfigStore {
    public final ArrayList<String> history;

    public boolean loaded = false;

    public SharedPreferences preferences;

    public LinkConfigStore(Context context) {
        synchronized (LinkConfigStore.class) {
            this.history = new ArrayList<String>();
            // With no context, preferences stays null and loaded stays false, so both methods
            // return their empty or false result.
            if (context == null)
                return;
            this.preferences = context.getSharedPreferences("m_link_config", Context.MODE_PRIVATE);
            String headStr = this.preferences.getString("head", "");
            try {
                // loaded is set before parsing, so a malformed or non-string "head" still leaves
                // the store usable, holding whatever keys were read before the error.
                this.loaded = true;
                if (TextUtils.isEmpty(headStr))
                    return;
                JSONArray jsonArray = new JSONArray(headStr);
                for (int idx = 0; idx < jsonArray.length(); idx++)
                    this.history.add((String)jsonArray.get(idx));
            } catch (Exception e) {
                MobileLinkLog.error(e);
            }
        }
    }

    public final synchronized String getStoredValue(String key) {
        if (!this.loaded)
            return "";
        // A key missing from the list reads as "", just as a missing value does.
        if (!this.history.contains(key))
            return "";
        return this.preferences.getString(key, "");
    }

    // Stores the value and moves its key to the front of the ordered key list kept under "head".
    public final synchronized boolean putHistory(String key, String value) {
        if (!this.loaded)
            return false;
        SharedPreferences.Editor editor = this.preferences.edit();
        String headStr = "";
        if (this.history.contains(key)) {
            editor.remove(key);
            editor.putString(key, value);
            this.history.remove(key);
            this.history.add(0, key);
            if (this.loaded)
                headStr = (new JSONArray(this.history)).toString();
        } else {
            editor.putString(key, value);
            this.history.add(0, key);
            if (this.loaded)
                headStr = (new JSONArray(this.history)).toString();
        }
        editor.putString("head", headStr);
        editor.apply();
        return true;
    }
}
