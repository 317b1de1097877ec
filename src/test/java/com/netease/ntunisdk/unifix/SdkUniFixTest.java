package com.netease.ntunisdk.unifix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkUniFixTest {
    private UniFixGame game;

    @Before
    public void startServer() throws Exception {
        game = new UniFixGame();
    }

    @After
    public void stopServer() {
        game.stop();
    }

    @Test
    public void backgroundCheckAtInitFindsTheAppOnTheBaseVersion() throws Exception {
        game.start();
        JSONObject patchEvent = game.next("unifixPatchEvent");
        assertEquals(1, patchEvent.getInt("type"));
        assertTrue(patchEvent.getBoolean("result"));
        LocalServer.Request query = null;
        for (LocalServer.Request request : game.server.server.requests()) {
            if (request.path.equals("/api/v1/project/dhxy/channel/netease/uniconfig")) {
                query = request;
            }
        }
        JSONObject asked = new JSONObject(query.text());
        assertEquals("com.netease.dhxy", asked.getString("bundle_identifier"));
        assertEquals(1, asked.getInt("base_version_code"));
        // The update states wait for the game's sdkInitFinish.
        game.call("{\"methodId\":\"sdkInitFinish\"}");
        assertEquals(ShareCallbackCode.UPDATE_STARTED, game.next("unifix_state_callback").getInt("code"));
        assertEquals(ShareCallbackCode.UPDATE_QUERY_FINISHED, game.next("unifix_state_callback").getInt("code"));
        assertEquals(ShareCallbackCode.UPDATE_FINISHED, game.next("unifix_state_callback").getInt("code"));
    }

    @Test
    public void gameCallsAreAnswered() throws Exception {
        game.start();
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixVersionInfo\"}");
        JSONObject info = game.next("unifixVersionInfo").getJSONObject("unifix_version_info_json");
        assertEquals(1, info.getInt("base_version_code"));
        assertEquals("1.5.4", info.getString("unifix_level"));

        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixSetProp\",\"unifix_key\":\"k\",\"unifix_val\":\"v\"}");
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixGetProp\",\"unifix_key\":\"k\",\"unifix_val\":\"\"}");
        assertEquals("v", game.next("unifixGetProp").getString("unifix_val"));

        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"setLaunchCrashRollbackConfig\",\"survive_time\":5000}");
        assertTrue(game.next("setLaunchCrashRollbackConfig").getBoolean("result"));
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"setLaunchCrashRollbackConfig\",\"launch_repeated_crash_max_times\":11}");
        assertEquals("invalid param", game.next("setLaunchCrashRollbackConfig").getString("errMsg"));

        // Outside the custom update mode a check is refused.
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixCheckUpdate\"}");
        assertFalse(game.next("unifixCheckUpdate").optString("errMsg").isEmpty());

        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixReset\"}");
        assertTrue(game.next("unifixReset").getBoolean("result"));
    }
}
