/*
 * Drives LPMessage over the stub cloud channel: a fake host records every payload the app sends,
 * hostSend plays messages from the host, and idling the main looper delivers them, because the
 * stub posts each one to the main thread. The test checks that cbg messages reach the script as
 * ReceiveCbgLoginMsg, that the login states and the over message reach the host in order, and that
 * after Disconnect host messages no longer reach the script.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloudgame.lpmessage.LPMessageSDK;
import com.netease.ntunisdk.base.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The cloud-game messages as Lua drives them. */
@RunWith(RobolectricTestRunner.class)
public class LPMessageTest {
    @Test
    public void cloudMessagesAreAnsweredWithTheLoginStateAndReachTheScript() throws Exception {
        Game game = new Game();
        List<String> host = new CopyOnWriteArrayList<>();
        LPMessageSDK.connectHost((packageName, mid, payload) -> host.add(payload));
        LPMessage.InitSDK();

        LPMessageSDK.hostSend("{\"cbg\":\"hello\"}");
        // hostSend only posts to the main looper, so without this idle the handler would not have
        // run when next is called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"cbg\":\"hello\"}", game.next("ReceiveCbgLoginMsg"));
        LPMessage.SendLoginMsg();
        LPMessageSDK.hostSend("{\"cbg\":\"again\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"cbg\":\"again\"}", game.next("ReceiveCbgLoginMsg"));
        LPMessage.SendOverMsg();
        // The host must see exactly these four payloads in this order; the stub sends from app to
        // host synchronously, so no idle is needed before this check.
        assertEquals(Arrays.asList("{\"from\":\"dhxy\",\"state\":0}", "{\"from\":\"dhxy\",\"state\":1}",
                "{\"from\":\"dhxy\",\"state\":1}", "cbg time over"), host);

        // Disconnect clears the handler and the host in the stub, so hostSend posts nothing and
        // poll(200) finds no message for the script.
        LPMessage.Disconnect();
        LPMessageSDK.hostSend("{\"cbg\":\"late\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.poll(200));
    }
}
