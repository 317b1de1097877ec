package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game starts the UniSDK from its activity and calls the channels; their replies reach its script. */
@RunWith(RobolectricTestRunner.class)
public class SdkMgrTest {
    @Test
    public void extendFuncCallReachesChannelAndItsReplyTheGame() throws Exception {
        Game game = new Game();
        GamerInterface sdk = game.sdk();
        assertEquals("1.2.9", sdk.getSDKVersion("extend"));
        // the channel's init ran after the activity's create was forwarded to it
        assertTrue(sdk.getPropStr("DEVICE_INFO_SCREEN_PIXEL").matches("\\d+\\*\\d+"));

        sdk.ntExtendFunc("{\"methodId\":\"isHarmonyOSJoyRun\"}");
        JSONObject reply = new JSONObject(game.next("onExtendFuncCall"));
        assertEquals("isHarmonyOSJoyRun", reply.getString("methodId"));
        assertEquals(0, reply.getInt("respCode"));
        assertEquals(reply.getBoolean("result") ? "1" : "0", sdk.getPropStr("IS_OHOS"));
    }

    @Test
    public void callNoChannelHandles() throws Exception {
        Game game = new Game();
        game.sdk().ntExtendFunc("{\"methodId\":\"noSuchMethod\"}");
        game.sdk().ntExtendFunc("{\"methodId\":\"isHarmonyOSJoyRun\",\"channel\":\"no_such_channel\"}");
        assertNull(game.poll(1000));

        // a call that names a channel the app holds gets its answer that the method does not exist
        game.sdk().ntExtendFunc("{\"methodId\":\"noSuchMethod\",\"channel\":\"extend\"}");
        assertEquals(1, new JSONObject(game.next("onExtendFuncCall")).getInt("respCode"));
    }
}
