/*
 * Tests uploadOnePassPhoneMask with a CarrierServer behind QuickLogin and the SIM operator set on
 * the shadow TelephonyManager. The result is read from logcat: the test polls ShadowLog for an
 * "SDKPhoneMask" entry under the "UniSDK ClientLog" tag and parses the JSON from its first brace.
 * It also checks that an unknown method naming this channel gets respCode 1, while one naming
 * another channel gets no reply.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.ntunisdk.base.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import localserver.CarrierServer;

/** The one-pass channel: the masked number of the device's SIM goes to the data platform. */
@RunWith(RobolectricTestRunner.class)
public class SdkOnePassTest {
    @Test
    public void phoneMaskReachesTheDataPlatform() throws Exception {
        // a China Mobile SIM (46000), which the carrier knows as 13800138000
        CarrierServer carrier = new CarrierServer("13800138000", 2);
        // QuickLogin.serverUrl is a static field, so it is set before the game is created and the
        // call is made.
        QuickLogin.serverUrl = carrier.url();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        Game game = new Game();
        game.sdk().setPropStr("ONE_PASSID", "business-1");
        game.sdk().setPropStr("UIN", "u1");
        game.sdk().ntExtendFunc("{\"methodId\":\"uploadOnePassPhoneMask\"}");
        JSONObject entry = null;
        // This waits up to 100 × 50 ms = 5 s; each round rescans every log item, so a later
        // matching item replaces an earlier one.
        for (int i = 0; i < 100 && entry == null; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK ClientLog")) {
                if (item.msg.contains("SDKPhoneMask")) {
                    entry = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
                }
            }
        }
        carrier.stop();
        // The mask keeps the first three and last four digits, so 13800138000 becomes 138****8000.
        assertEquals("138****8000", entry.getString("p_mask"));
        // The account id is the UIN, then "@", the platform, ".", the channel and a fixed suffix.
        assertEquals("u1@" + game.sdk().getPlatform() + "." + game.sdk().getChannel() + ".accounts.example", entry.getString("account_id"));

        // another method id that names this channel is refused; one that names another channel is not its own
        game.sdk().ntExtendFunc("{\"methodId\":\"unknown\",\"channel\":\"netease_one_pass\"}");
        assertEquals(1, new JSONObject(game.next("onExtendFuncCall")).getInt("respCode"));
        game.sdk().ntExtendFunc("{\"methodId\":\"unknown\",\"channel\":\"another\"}");
        // No callback arrives within the poll's wait, so a call naming another channel gets no
        // answer here.
        assertNull(game.poll(200));
    }
}
