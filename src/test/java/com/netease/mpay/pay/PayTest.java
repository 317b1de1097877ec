package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.mpay.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game pays through the netease channel's mpay: the checkstand, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Test
    public void checkstandShowsTheOrderAndClosingCancelsThePay() throws Exception {
        PayScreens screens = new PayScreens().pay("order1");
        TextView amount = (TextView) screens.awaitView(R.id.netease_mpay__order_amount);
        assertEquals("￥6.00", amount.getText().toString());

        Activity checkstand = screens.top();
        checkstand.onBackPressed();
        JSONObject done = screens.checkOrderDone();
        assertEquals("order1", done.getString("orderId"));
        assertEquals(4, done.getInt("code"));
        assertEquals("USER_CANCEL", done.getString("result"));
        assertTrue(checkstand.isFinishing());
    }

    @Test
    public void epayCashierAnswersUnpaidAndTheResultPageReturnsTheFailure() throws Exception {
        PayScreens screens = new PayScreens().pay("order2");
        screens.clickItem(R.id.netease_mpay__main_channel_list, "Bank card");
        screens.click(R.id.netease_mpay__pay);
        View failure = screens.awaitView(R.id.netease_mpay__order_result);
        assertEquals("pay", EpayHelper.lastFlow);
        assertEquals(View.VISIBLE, failure.getVisibility());

        screens.click(R.id.netease_mpay__return_game);
        JSONObject done = screens.checkOrderDone();
        assertEquals(1, done.getInt("code"));
        assertEquals("PAY_CHANNEL_ERROR", done.getString("result"));
    }
}
