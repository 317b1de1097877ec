package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.MCountConfig;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.GamerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MCount channel starts the client-log agent and, off the netease channel, gives it the game's keys. */
@RunWith(RobolectricTestRunner.class)
public class SdkMCountTest {
    @Test
    public void agentGetsTheGamesKeys() throws Exception {
        // a build whose login channel is not netease: there the agent gets the keys
        Game game = new Game("com.netease.ntunisdk.SdkExtend");
        assertFalse(ClientLogAgent.getInst().isDisabled());
        GamerInterface sdk = game.sdk();
        sdk.setPropStr("APPID", "app1");
        sdk.setPropStr("JF_GAMEID", "g1");
        sdk.ntInit(code -> { });
        MCountConfig config = ClientLogAgent.getInst().getConfig();
        assertEquals("app1", config.subAppKey);
        assertEquals("g1", config.appUniqueId);
        assertEquals(sdk.getChannel(), config.loginChannel);
        assertEquals(sdk.getAppChannel(), config.appChannel);
    }
}
