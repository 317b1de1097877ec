/*
 * Fetches an account's user-centre entries and settings by game and user path, with the device and
 * token as parameters. parseResponse fills the StorageResp: each "entries" item becomes an
 * AccountStore.Entry, and each "settings" key is copied as a string into the setting store. Either
 * part may be missing and leaves its store as it was.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.StorageResp;
import com.netease.mpay.storage.module.AccountStore;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the user centre entries and settings of an account. */
public class StorageRequest extends ApiRequest {
    private final String gameId;
    private final String deviceId;
    private final String userId;
    private final String token;

    public StorageRequest(String gameId, String deviceId, String userId, String token) {
        super(0, "/games/" + gameId + "/users/" + userId + "/storage");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    protected StorageResp parseResponse(Context context, JSONObject json) throws JSONException {
        StorageResp resp = new StorageResp();
        // A missing entries array skips the loop through the null check in its condition.
        JSONArray entries = getJsonArray(json, "entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = getJsonObject(entries, i);
            // key is read with no fallback, while title falls back to "" and url and icon_url fall
            // back to null.
            resp.accountStore.entries.add(new AccountStore.Entry(getString(entry, "key"), getString(entry, "title", ""),
                    getString(entry, "url", null), getString(entry, "icon_url", null)));
        }
        JSONObject settings = getJsonObject(json, "settings");
        // A null settings object gives a null iterator, and the loop condition then ends the loop
        // before the first step.
        for (java.util.Iterator<String> keys = settings == null ? null : settings.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            // optString stores each value as text, so a number 5 is stored as "5".
            resp.settingStore.data.put(key, settings.optString(key));
        }
        return resp;
    }
}
