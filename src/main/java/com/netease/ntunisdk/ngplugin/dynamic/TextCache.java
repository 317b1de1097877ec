package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dynamic texts: texts by resource name that the text server gives for a registered project, version, game
 * and language (GET {server}{query}&lang=..., answering {"texts": {name: text}}). The server is the text server
 * flag's: a URL, or a region's placeholder host. The texts of the last answer are kept in the preferences.
 */
public class TextCache {
    private static final TextCache INSTANCE = new TextCache();
    private static final String PREFS = "ngplugin_dynamic_text";
    /** Registered query to its language. */
    private final Map<String, String> registered = new ConcurrentHashMap<>();
    private final Map<String, String> texts = new ConcurrentHashMap<>();
    private SharedPreferences prefs;

    public static TextCache getInstance() {
        return INSTANCE;
    }

    /** Loads the kept texts. */
    public void initConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> text : prefs.getAll().entrySet()) {
            texts.put(text.getKey(), String.valueOf(text.getValue()));
        }
    }

    /** null when there is no dynamic text of that name. */
    public String get(String name) {
        return texts.get(name);
    }

    /** Fetches the query's texts now (or only keeps the query), then tells the callback, on the fetch's thread. */
    public void register(boolean fetch, String query, String language, PluginCallback callback) {
        registered.put(query, language);
        if (fetch) {
            fetch(query, language, callback);
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    /** The queries that contain the key switch to the language and are fetched again. */
    public void updateRegion(String key, String language) {
        for (String query : registered.keySet()) {
            if (query.contains(key)) {
                register(true, query, language, null);
            }
        }
    }

    /** Fetches every query again, from the text server now flagged. */
    public void registerAll() {
        for (Map.Entry<String, String> query : registered.entrySet()) {
            fetch(query.getKey(), query.getValue(), null);
        }
    }

    static String server() {
        String flag = PluginConstant.TEXT_SERVER_FLAG;
        return flag.startsWith("http") ? flag : "https://dynamic-text-" + flag + ".example";
    }

    private void fetch(final String query, final String language, final PluginCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(server() + query + "&lang=" + language)
                        .openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    JSONObject got = new JSONObject(body.toString("UTF-8")).getJSONObject("texts");
                    SharedPreferences.Editor kept = prefs == null ? null : prefs.edit();
                    for (Iterator<String> names = got.keys(); names.hasNext(); ) {
                        String name = names.next();
                        texts.put(name, got.getString(name));
                        if (kept != null) {
                            kept.putString(name, got.getString(name));
                        }
                    }
                    if (kept != null) {
                        kept.apply();
                    }
                }
            } catch (Exception e) {
                PluginLogger.d("TextCache", "fetch " + query + ": " + e);
            }
            if (callback != null) {
                callback.onFinish();
            }
        }, "ngplugin-dynamic-text").start();
    }
}
