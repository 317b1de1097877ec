package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The game starts the UniSDK from its activity and calls the channels; their replies reach its script. */
@RunWith(RobolectricTestRunner.class)
public class SdkMgrTest {
    private final BlockingQueue<String[]> script = new LinkedBlockingQueue<>();

    @Before
    public void startGame() throws Exception {
        Cocos2dxHelper.setScriptListener((function, value) -> script.add(new String[]{function, value}));
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("0", next("onFinishInit"));
    }

    private String next(String function) throws InterruptedException {
        String[] call = script.poll(5, TimeUnit.SECONDS);
        assertNotNull("no " + function, call);
        assertEquals(function, call[0]);
        return call[1];
    }

    @Test
    public void extendFuncCallReachesChannelAndItsReplyTheGame() throws Exception {
        GamerInterface sdk = SdkMgr.getInst();
        assertEquals("extend", sdk.getChannel());
        // the channel's init ran after the activity's create was forwarded to it
        assertTrue(sdk.getPropStr("DEVICE_INFO_SCREEN_PIXEL").matches("\\d+\\*\\d+"));

        sdk.ntExtendFunc("{\"methodId\":\"isHarmonyOSJoyRun\"}");
        JSONObject reply = new JSONObject(next("onExtendFuncCall"));
        assertEquals("isHarmonyOSJoyRun", reply.getString("methodId"));
        assertEquals(0, reply.getInt("respCode"));
        assertEquals(reply.getBoolean("result") ? "1" : "0", sdk.getPropStr("IS_OHOS"));
    }

    @Test
    public void callNoChannelHandles() throws Exception {
        GamerInterface sdk = SdkMgr.getInst();
        sdk.ntExtendFunc("{\"methodId\":\"noSuchMethod\"}");
        sdk.ntExtendFunc("{\"methodId\":\"isHarmonyOSJoyRun\",\"channel\":\"no_such_channel\"}");
        assertNull(script.poll(1, TimeUnit.SECONDS));

        // a call that names a channel the app holds gets its answer that the method does not exist
        sdk.ntExtendFunc("{\"methodId\":\"noSuchMethod\",\"channel\":\"extend\"}");
        JSONObject reply = new JSONObject(next("onExtendFuncCall"));
        assertEquals(1, reply.getInt("respCode"));
    }
}
