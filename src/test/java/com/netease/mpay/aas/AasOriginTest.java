package com.netease.mpay.aas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.GuestLoginFlow;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayApp;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.pay.AccountServer;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.ntunisdk.base.Game;

import localserver.AasServer;
import localserver.LocalServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The local anti-addiction engine (the fallback of the AAS SDK) against the stand-in AAS server. The app calls
 * MpayApp.onCreate from its Application, as MpayApp asks.
 */
@RunWith(RobolectricTestRunner.class)
public class AasOriginTest {
    private AasServer aas;

    @After
    public void stop() {
        aas.server.stop();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void localEngineEntersQueriesAndQuitsTheRole() throws Exception {
        AccountServer.start();
        aas = new AasServer("dhxy");
        MpayApp.onCreate(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
        Game game = new Game();
        final AtomicReference<LoginResp> login = new AtomicReference<>();
        new GuestLoginFlow(game.activity, "dhxy", "netease", null, new BaseLoginTask.LoginResultCallback() {
            @Override
            public void onComplete(LoginResp response) {
                login.set(response);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
            }
        }).skipPermission().start();
        idleUntil(() -> login.get() != null);
        String uid = login.get().uid;
        aas.addAccount(uid, 1, 3600);

        final AtomicReference<Long> left = new AtomicReference<>();
        MpayApi.getInst().authenticateUser(new BaseAuthenticationCallback() {
            @Override
            public void onAASLeftTime(boolean needAAS, long leftTime) {
                left.set(needAAS ? leftTime : -1);
            }
        }, null);
        AASProxy proxy = AASProxy.getInstance();
        proxy.setAasRollback();
        proxy.initMpayAAS(game.activity, "dhxy", "netease", new MpayConfig());
        proxy.updateAasMainHost(aas.url());
        // the client login sn, aid, sdk uid, role, host, platform and login channel, as the SDK engine takes them
        proxy.roleEnter("sn1", 1, uid, "role1", 10, "ad", "netease");
        idleUntil(() -> left.get() != null);
        assertEquals(Long.valueOf(3600), left.get());

        // the game asks for the time left, then its role quits with the game's reason
        assertEquals(3600, new JSONObject(proxy.queryAASLeftTime()).getLong("leftTime"));
        proxy.roleQuit(3);
        LocalServer.Request quit = null;
        for (int i = 0; i < 100 && quit == null; i++) {
            Thread.sleep(50);
            quit = aas.server.requests().stream().filter(r -> r.path.equals("/client_quit")).findFirst().orElse(null);
        }
        assertEquals("sn1", new JSONObject(quit.text()).getString("client_login_sn"));
        assertEquals(3, new JSONObject(quit.text()).getInt("quit_reason"));
    }
}
