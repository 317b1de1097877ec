/*
 * Feeds the canary config to the given log proxy twice. The first upload happens at once with the
 * copy kept in shared preferences, if any. The second comes from a background thread with the
 * config freshly fetched from the canary server, which also replaces the kept copy. Only the
 * response's result_set object is kept and uploaded, and only when ApiResponse reports success.
 * Any network or parse failure is just logged.
 */
package com.netease.ntunisdk.modules.canary;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.canary.http.ApiResponse;
import com.netease.ntunisdk.modules.canary.utils.LogHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The canary module: the gray-release config of the game's functions, which the canary server gives for the game
 * (GET {CANARY_SERVER or the placeholder}/canary/config?gameid=JF_GAMEID, answering ApiResponse's JSON) and which
 * is kept in the preferences between runs.
 */
public class CanaryControlImpl implements ICanaryControl {
    /**
     * Used only when the CANARY_SERVER property is not set.
     */
    private static final String DEFAULT_SERVER = "https://canary.example";
    private static final String PREFS = "unisdk_canary";
    private static final CanaryControlImpl INSTANCE = new CanaryControlImpl();

    public static ICanaryControl getInstance() {
        return INSTANCE;
    }

    @Override
    public void uploadLogProxy(final Proxy<Void, String> proxy) {
        final SdkBase sdk = (SdkBase) SdkMgr.getInst();
        final SharedPreferences prefs = sdk.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // On the first run nothing is kept yet, so only the canary_remote step is uploaded.
        String kept = prefs.getString("config", null);
        if (kept != null) {
            upload(proxy, "canary_local", kept);
        }
        new Thread(() -> {
            try {
                String server = sdk.getPropStr("CANARY_SERVER", DEFAULT_SERVER);
                HttpURLConnection conn = (HttpURLConnection) new URL(server + "/canary/config?gameid="
                        + URLEncoder.encode(sdk.getPropStr("JF_GAMEID", ""), "UTF-8")).openConnection();
                String body;
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // read returns -1 at the end of the stream. The > 0 test also stops the loop
                    // on a zero-byte read.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    body = out.toString("UTF-8");
                }
                if (ApiResponse.fromJsonString(body).isSuccess()) {
                    String config = new JSONObject(body).getJSONObject("result_set").toString();
                    // apply writes in the background; the next run's canary_local step reads this
                    // copy.
                    prefs.edit().putString("config", config).apply();
                    upload(proxy, "canary_remote", config);
                }
            } catch (Exception e) {
                LogHelper.e("canary config: " + e);
            }
        }, "canary-config").start();
    }

    /**
     * The config string is parsed back into a JSONObject so it nests as an object, not a quoted
     * string. A parse failure or a proxy exception is caught and logged.
     */
    private static void upload(Proxy<Void, String> proxy, String step, String config) {
        try {
            proxy.exec(new JSONObject().put("step", step).put("timestamp", System.currentTimeMillis())
                    .put("config", new JSONObject(config)).toString());
        } catch (Exception e) {
            LogHelper.e("canary upload: " + e);
        }
    }
}
