/*
 * Holds payment state shared across screens in one lazily created singleton. It keeps the app
 * setup given to init, a StorageManager2 for the account preferences, and the OrderInit and
 * OrderResultPoller cached for the current order. getPayChannelType reads the stored account info
 * to pick style 3, 2 or 1, and the static page helpers turn that style into the activity types to
 * launch. The channel lookups and releasePayEngine act only after cacheOrderInit has run;
 * clearOrderInit drops both cached values together.
 */
package com.netease.mpay.pay;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.pay.engine.OrderResultPoller;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;

public class PayContext {

    private static volatile PayContext instance = null;

    private PayContext() {
    }

    /**
     * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static PayContext getInstance() {
        if (null == instance) {
            synchronized (PayContext.class) {
                if (null == instance) {
                    instance = new PayContext();
                }
            }
        }
        return instance;
    }

    /**
     * Styles 2 and 3 share PayResult2Activity. Style 1 and any other value use PayResultActivity.
     */
    public static ActivityLauncher.ActivityType getPayResultPage() {
        int payChannelType = PayContext.getInstance().getPayChannelType();
        switch (payChannelType) {
            case 2:
            case 3:
                return ActivityLauncher.ActivityType.PayResult2Activity;

            default:
                return ActivityLauncher.ActivityType.PayResultActivity;
        }
    }

    public static ActivityLauncher.ActivityType getSelectPayChannelPage() {
        int payChannelType = PayContext.getInstance().getPayChannelType();
        switch (payChannelType) {
            case 2:
                return ActivityLauncher.ActivityType.SelectPayChannel2Activity;

            case 3:
                return ActivityLauncher.ActivityType.SelectPayChannel3Activity;

            default:
                return ActivityLauncher.ActivityType.SelectPayChannelActivity;
        }
    }

    private Activity activity;
    private String appId;
    private String appKey;
    private MpayConfig config;
    private StorageManager2 storage;

    /**
     * Storage is created here, so before init getUserConfig returns a new AccountInfo instead of
     * stored data.
     */
    public void init(Activity activity, String appId, String appKey, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.config = config;
        this.storage = new StorageManager2(activity, appId);
    }

    private String alipayAppId;
    private OrderInit orderInit;
    private OrderResultPoller payEngine;
    private boolean epayDegraded;
    private String orderId;

    /** The order being paid, kept while a deposit for it is made. */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAlipayAppId() {
        // Gives an empty string instead of null until cacheAlipayAppId stores a non-null value.
        return alipayAppId == null ? "" : alipayAppId;
    }

    public AccountInfo getUserConfig(){
        return storage == null ? new AccountInfo() : storage.getPrefStore().getAccountInfo();
    }

    /**
     * A payStyle matching either ServerFlagCheckerD check wins over payStyleV2 and gives 3 even
     * when payStyleV2 is true. Otherwise payStyleV2 gives 2, and 1 is the default.
     */
    public int getPayChannelType() {
        AccountInfo info = PayContext.getInstance().getUserConfig();
        if (LoginTypeUtil.ServerFlagCheckerD.matchesPrimary(info.payStyle)
                || LoginTypeUtil.ServerFlagCheckerD.matchesSecondary(info.payStyle)) {
            return 3;
        }

        if (info.payStyleV2) {
            return 2;
        }

        return 1;
    }

    public boolean isEpayDegraded() {
        return epayDegraded;
    }

    /**
     * Asks the cached poller to query the order result without clearing it; with no cached poller
     * it does nothing.
     */
    public void releasePayEngine() {
        if (payEngine == null) {
            return;
        }

        payEngine.queryOrderResult();
    }

    /**
     * Gives null when no order is cached and otherwise defers to getEnabledChannel.
     * getPayChannelOrDefault instead uses getChannel and turns both kinds of absence into
     * PayChannel.EMPTY.
     */
    public OrderInit.PayChannel getPayChannel(String payMethod) {
        if (orderInit == null) {
            return null;
        }

        return orderInit.getEnabledChannel(payMethod);
    }

    public OrderInit.PayChannel getPayChannelOrDefault(String payMethod) {
        if (orderInit == null) {
            return OrderInit.PayChannel.EMPTY;
        }

        OrderInit.PayChannel payChannel = orderInit.getChannel(payMethod);
        if (payChannel != null) {
            return payChannel;
        }

        return OrderInit.PayChannel.EMPTY;
    }

    public void cacheOrderInit(OrderInit orderInit, OrderResultPoller payEngine) {
        Logger2.d("PayContext: cacheOrderInit: " + orderInit);
        this.orderInit = orderInit;
        this.payEngine = payEngine;
    }

    public void clearOrderInit() {
        Logger2.d("PayContext: clearOrderInit");
        this.orderInit = null;
        this.payEngine = null;
    }

    public void cacheAlipayAppId(String appId) {
        Logger2.d("PayContext: cacheAlipayAppId: " + appId);
        this.alipayAppId = appId;
    }

    public void cacheEpayDegrade(boolean degrade) {
        Logger2.d("PayContext: cacheEpayDegrade: " + degrade);
        this.epayDegraded = degrade;
    }
}
