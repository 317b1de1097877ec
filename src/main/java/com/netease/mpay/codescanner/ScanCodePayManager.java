package com.netease.mpay.codescanner;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PaymentIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * Pays the order of a scanned pay code with an account of this device, at the checkstand the
 * account's pay style selects.
 */
public class ScanCodePayManager {
    private final Activity activity;
    private final MpayConfig config;
    private final String userType;

    public ScanCodePayManager(Activity activity, MpayConfig config, String gameId, String userType) {
        this.activity = activity;
        this.config = config;
        this.userType = userType;
    }

    /** The order's game, the device's account id, the paying account, the order, and who hears the end. */
    public void pay(String gameId, String accountId, AccountRecord account, String orderId, PaymentCallback callback) {
        PayContext.getInstance().init(activity, gameId, userType, config);
        PayContext.getInstance().setOrderId(orderId);
        ActivityLauncher.launch(activity, PayContext.getSelectPayChannelPage(),
                new PaymentIntent(new IntentData.CommonData(gameId, userType, config), account.userId, orderId, null, false, callback),
                new ActivityLauncher.LaunchOptions(true), null);
    }
}
