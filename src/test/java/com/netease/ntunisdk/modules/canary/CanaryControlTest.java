/*
 * Checks that CanaryControl hands the game's gray-release config to an upload proxy as JSON logs.
 * The first call fetches the config from a local canary server. A second call first reports the
 * kept copy and then fetches it again.
 */
package com.netease.ntunisdk.modules.canary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/** The gray-release config of the game's functions: from the canary server, then also the one kept. */
@RunWith(RobolectricTestRunner.class)
public class CanaryControlTest {
    @Test
    public void configIsUploadedFromServerThenFromStore() throws Exception {
        // The handler keys result_set by the request's gameid parameter, so a config under "g1"
        // shows that JF_GAMEID reached the request.
        LocalServer server = new LocalServer().on("/canary/config", r -> LocalServer.Response.json(200,
                "{\"code\":200,\"subcode\":1,\"status\":\"success\",\"result_set\":{\"" + r.params.get("gameid")
                        + "\":{\"login\":{\"is_selected_for_gray_release\":true}}}}"));
        Game game = new Game();
        game.sdk().setPropStr("CANARY_SERVER", server.url());
        game.sdk().setPropStr("JF_GAMEID", "g1");
        BlockingQueue<JSONObject> logs = new LinkedBlockingQueue<>();
        // Each uploaded log is parsed and queued. A log that is not JSON fails the test through
        // AssertionError instead of being dropped.
        Proxy<Void, String> upload = log -> {
            try {
                logs.add(new JSONObject(log));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
            return null;
        };

        CanaryControl.getInstance().uploadLogProxy(upload);
        // poll gives null after 5 seconds without a log, and the next line then fails on it.
        JSONObject remote = logs.poll(5, TimeUnit.SECONDS);
        assertEquals("canary_remote", remote.getString("step"));
        assertTrue(remote.getJSONObject("config").getJSONObject("g1").getJSONObject("login")
                .getBoolean("is_selected_for_gray_release"));

        // The singleton now holds a config, so its canary_local log must arrive before the new
        // canary_remote one.
        CanaryControl.getInstance().uploadLogProxy(upload);
        assertEquals("canary_local", logs.poll(5, TimeUnit.SECONDS).getString("step"));
        assertEquals("canary_remote", logs.poll(5, TimeUnit.SECONDS).getString("step"));
        server.stop();
    }
}
