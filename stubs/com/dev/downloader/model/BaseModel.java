/*
 * Stand-in for the downloader SDK (com.dev.downloader): the settings of one download job, read from the job's JSON
 * (downloadid, projectid, client, http_header, netlimit in bytes a second or "0" for none, callback_interval in ms,
 * downfile: the files).
 */
package com.dev.downloader.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseModel {
    public String downloadId;
    public String projectId;
    public String client;
    public final Map<String, String> headers = new HashMap<>();
    public long netLimit;
    public long callbackInterval;
    public JSONArray files;

    public static BaseModel newInstance(JSONObject json) {
        BaseModel model = new BaseModel();
        model.downloadId = json.optString("downloadid", String.valueOf(System.currentTimeMillis()));
        model.projectId = json.optString("projectid");
        model.client = json.optString("client");
        JSONObject header = json.optJSONObject("http_header");
        if (header != null) {
            for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                String key = keys.next();
                model.headers.put(key, header.optString(key));
            }
        }
        try {
            model.netLimit = Long.parseLong(json.optString("netlimit", "0").trim());
        } catch (NumberFormatException e) {
            model.netLimit = 0;
        }
        model.callbackInterval = json.optLong("callback_interval", 200);
        model.files = json.optJSONArray("downfile");
        return model;
    }
}
