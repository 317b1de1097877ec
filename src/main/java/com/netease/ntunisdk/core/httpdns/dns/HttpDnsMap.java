/*
 * Keeps HTTP DNS entries by host and saves them to a private preferences file as one JSON string.
 * Each host maps to its ips, ttl and sync time. load rebuilds the map from that string, dump
 * writes the valid entries back, and invalidateDnsMap marks every entry stale so that the next
 * dump leaves it out.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** HTTP DNS's entries by host, kept in the app's preferences. */
public class HttpDnsMap {
    private static final String PREFS = "httpdns.map";
    private static final String KEY = "records";

    /**
     * A concurrent map, so entries can change while dump walks them.
     */
    public final Map<String, HttpDnsEntry> records = new ConcurrentHashMap<>();

    /** The stored entries; an empty map without a context or anything stored. */
    public static HttpDnsMap load(Context context) {
        HttpDnsMap map = new HttpDnsMap();
        if (context == null) {
            return map;
        }
        // A bad stored host stops the load there; the hosts read before it stay in the map.
        try {
            JSONObject stored = new JSONObject(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(KEY, "{}"));
            for (Iterator<String> hosts = stored.keys(); hosts.hasNext(); ) {
                String host = hosts.next();
                JSONObject e = stored.getJSONObject(host);
                JSONArray a = e.getJSONArray("ips");
                List<String> ips = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    ips.add(a.getString(i));
                }
                // setSyncTime runs after setSyncState, replacing "now" with the stored time, so
                // validity counts from the first sync. For example, ttl 600 saved 400 s ago leaves
                // 200 s.
                map.records.put(host, new HttpDnsEntry(ips).setSyncState(true, e.getInt("ttl"))
                        .setSyncTime(e.getLong("time")));
            }
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        return map;
    }

    /** Stores the valid entries. */
    public void dump(Context context) {
        if (context == null) {
            return;
        }
        JSONObject stored = new JSONObject();
        try {
            for (Map.Entry<String, HttpDnsEntry> r : records.entrySet()) {
                HttpDnsEntry e = r.getValue();
                // Expired or invalidated entries are dropped from storage.
                if (e.isEntryValid()) {
                    stored.put(r.getKey(), new JSONObject().put("ips", new JSONArray(e.ips)).put("ttl", e.getTtl())
                            .put("time", e.getSyncTime()));
                }
            }
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        // Written even after an error, with whatever was built; apply saves in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, stored.toString()).apply();
    }

    /**
     * Entries keep their addresses, but isEntryValid turns false until they are synced again.
     */
    public void invalidateDnsMap() {
        for (HttpDnsEntry e : records.values()) {
            e.invalidate();
        }
    }
}
