package com.netease.epay.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.event.EpayEvent;

/**
 * Stand-in for the NetEase epay SDK entry (billing, not rebuilt). No cashier opens: each flow answers its callback
 * on the main thread with an unsuccessful event of its own biztype ("unpaid"). Only a test's own call to
 * {@link #setPaid(boolean)} makes the flows answer success.
 */
public class EpayHelper {
    public static final int BIZ_PAY = 802;
    public static final int BIZ_OPEN_PASSWD_FREE_PAY = 962;
    public static final int BIZ_PASSWD_FREE_PAY = 963;
    public static final int BIZ_ADD_CARD = 2;
    public static final int BIZ_UE_PAY = 1;
    public static final String CODE_UNPAID = "FC0000";

    private static boolean paid;
    public static UserCredentials user;
    public static String platformId;
    public static String sessionId;
    public static String bizParamInfo;
    public static AppConfig appConfig;
    public static int screenOrientation;
    /** The last flow started and the order it was given, for a test to look at. */
    public static String lastFlow;
    public static String lastOrderId;

    private final EpayCallBack callBack;

    public EpayHelper(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    /** For tests only: whether the flows answer paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static String getSdkVerisonName() {
        return "android_stand-in";
    }

    public static void h5cPreload(Context context) {
    }

    public static void initAppConfig(AppConfig config) {
        appConfig = config;
    }

    public static void initUser(UserCredentials credentials) {
        user = credentials;
    }

    public static void initPlatform(String id, String timestamp, String sign) {
        platformId = id;
    }

    public static void initSession(String id, String timestamp) {
        sessionId = id;
    }

    public static void initBizParamInfo(String info) {
        bizParamInfo = info;
    }

    public static void configureScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public static void uePay(Context context, String url, String extra, EpayCallBack callBack) {
        answer(callBack, BIZ_UE_PAY, "uePay", url);
    }

    public void pay(Activity activity, String orderId, int level) {
        answer(callBack, BIZ_PAY, "pay", orderId);
    }

    public void fakeUnionPay(Activity activity, String orderId) {
        answer(callBack, BIZ_PAY, "fakeUnionPay", orderId);
    }

    public void passwdFreePay(Activity activity, String orderId) {
        answer(callBack, BIZ_PASSWD_FREE_PAY, "passwdFreePay", orderId);
    }

    public void openPasswdFreePay(Activity activity) {
        answer(callBack, BIZ_OPEN_PASSWD_FREE_PAY, "openPasswdFreePay", null);
    }

    public void addCard(Activity activity, boolean needPassword, Object extra) {
        answer(callBack, BIZ_ADD_CARD, "addCard", null);
    }

    private static void answer(final EpayCallBack callBack, int biztype, String flow, String orderId) {
        lastFlow = flow;
        lastOrderId = orderId;
        final EpayEvent event = paid ? new EpayEvent(biztype, true, "000000", "paid")
                : new EpayEvent(biztype, false, CODE_UNPAID, "not paid: epay stand-in");
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.result(event);
            }
        });
    }
}
