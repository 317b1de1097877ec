package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.epay.sdk.core.EpayHelper;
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

import java.time.Duration;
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
    public void epayCashierAnswersUnpaidAndTheResultPageReturnsTheFailure() throws Exception {
        final AtomicReference<Object[]> paid = new AtomicReference<>();
        MpayPayActivity checkstand = openCheckstand(paid);
        RecyclerView channels = checkstand.findViewById(R.id.netease_mpay__main_channel_list);
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 2000);
        // A click counts only a second after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        channels.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        checkstand.findViewById(R.id.netease_mpay__pay).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(checkstand).getNextStartedActivity()) != null);
        assertEquals("pay", EpayHelper.lastFlow);

        MpayPayActivity result = Robolectric.buildActivity(MpayPayActivity.class, started[0]).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.netease_mpay__order_result).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        result.findViewById(R.id.netease_mpay__return_game).performClick();
        shadowOf(checkstand).receiveResult(started[0], shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        idleUntil(() -> paid.get() != null);
        assertEquals(1, paid.get()[0]);
        assertEquals(PaymentResult.PAY_CHANNEL_ERROR, paid.get()[1]);
    }

    private MpayPayActivity openCheckstand(AtomicReference<Object[]> paid) throws Exception {
        String gameId = SdkNetease.getInst().getPropStr("JF_GAMEID");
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
        MpayApi.getInst().pay("order1", new PaymentCallback() {
            @Override
            public void onFinish(int code, PaymentResult result, PayData payData) {
                paid.set(new Object[]{code, result});
            }
        }, null);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(game.activity).getNextStartedActivity()) != null);
        MpayPayActivity host = Robolectric.buildActivity(MpayPayActivity.class, started[0]).setup().get();
        TextView amount = host.findViewById(R.id.netease_mpay__order_amount);
        idleUntil(() -> amount != null && amount.getText().length() > 0);
        return host;
    }

    @Test
    public void checkstandShowsTheOrderAndClosingCancelsThePay() throws Exception {
        final AtomicReference<Object[]> paid = new AtomicReference<>();
        MpayPayActivity checkstand = openCheckstand(paid);
        assertEquals("￥6.00", ((TextView) checkstand.findViewById(R.id.netease_mpay__order_amount)).getText().toString());

        checkstand.onBackPressed();
        idleUntil(() -> paid.get() != null);
        assertEquals(4, paid.get()[0]);
        assertEquals(PaymentResult.USER_CANCEL, paid.get()[1]);
        assertTrue(checkstand.isFinishing());
    }
}
