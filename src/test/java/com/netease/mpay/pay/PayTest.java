package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.GuestLoginFlow;
import com.netease.mpay.MpayApi;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.ntunisdk.SdkNetease;
import com.netease.ntunisdk.base.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The game pays through the netease channel's mpay: the checkstand, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Game game;

    @Before
    public void start() throws Exception {
        AccountServer.start();
        game = new Game();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void checkstandShowsTheOrderAndClosingCancelsThePay() throws Exception {
        String gameId = SdkNetease.getInst().getPropStr("JF_GAMEID");
        assertEquals("dhxy", gameId);
        final AtomicReference<Object> login = new AtomicReference<>();
        new GuestLoginFlow(game.activity, gameId, "netease", null, new BaseLoginTask.LoginResultCallback() {
            @Override
            public void onComplete(LoginResp response) {
                login.set(response);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                login.set(message);
            }
        }).skipPermission().start();
        idleUntil(() -> login.get() != null);
        assertEquals(LoginResp.class, login.get().getClass());

        final AtomicReference<Object[]> paid = new AtomicReference<>();
        MpayApi.getInst().pay("order1", new PaymentCallback() {
            @Override
            public void onFinish(int code, PaymentResult result, PayData payData) {
                paid.set(new Object[]{code, result});
            }
        }, null);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(game.activity).getNextStartedActivity()) != null || paid.get() != null);
        assertNotNull(started[0]);
        assertEquals(MpayPayActivity.class.getName(), started[0].getComponent().getClassName());
        MpayPayActivity host = Robolectric.buildActivity(MpayPayActivity.class, started[0]).setup().get();
        idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_checkstand) != null);
        assertNotNull(host.findViewById(R.id.netease_mpay__pay_checkstand));
        TextView amount = host.findViewById(R.id.netease_mpay__order_amount);
        idleUntil(() -> amount.getText().length() > 0);
        assertEquals("￥6.00", amount.getText().toString());

        host.onBackPressed();
        idleUntil(() -> paid.get() != null);
        assertEquals(4, paid.get()[0]);
        assertEquals(PaymentResult.USER_CANCEL, paid.get()[1]);
        assertTrue(host.isFinishing());
    }
}
