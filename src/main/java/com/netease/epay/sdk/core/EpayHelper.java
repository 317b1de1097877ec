package com.netease.epay.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base0.BuildConfig;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The epay SDK's entry. The host app hands it the user, the platform and the session of its payment; each call starts
 * one of the SDK's flows by name (ControllerRouter: "pay" for an order, "card" to add a card), and the flow's result
 * comes back to the host's callback as an EpayEvent of the call's business type.
 */
public class EpayHelper {
    public static UserCredentials user;
    public static String platformId;
    public static String sessionId;
    public static String bizParamInfo;
    public static AppConfig appConfig;
    /** The host's orientation, which the SDK's pages take. */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private final EpayCallBack callBack;

    public EpayHelper(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    public static String getSdkVerisonName() {
        return BuildConfig.VERSION_NAME;
    }

    /** The SDK here has no H5 cashier of its own to load ahead. */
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

    /** Pays the order that the cashier's link names (its orderId). */
    public static void uePay(Context context, String url, String extra, EpayCallBack callBack) {
        payOrder(context, url == null ? null : Uri.parse(url).getQueryParameter("orderId"), 1, callBack);
    }

    public void pay(Activity activity, String orderId, int level) {
        payOrder(activity, orderId, 802, callBack);
    }

    public void fakeUnionPay(Activity activity, String orderId) {
        payOrder(activity, orderId, 802, callBack);
    }

    public void passwdFreePay(Activity activity, String orderId) {
        payOrder(activity, orderId, 963, callBack);
    }

    /** The cashier of the session, where the user may open password-free payment. */
    public void openPasswdFreePay(Activity activity) {
        payOrder(activity, null, 962, callBack);
    }

    public void addCard(Activity activity, boolean needPassword, Object extra) {
        // a new business: the card flow adds a card on its own
        CoreData.biz = null;
        ControllerRouter.route("card", activity, ControllerJsonBuilder.getCardJson(needPassword, 3, null), answer(803, callBack));
    }

    /** The pay flow of the order (none: the session's cashier), answered as the business's event. */
    private static void payOrder(Context context, String orderId, int biztype, EpayCallBack callBack) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "orderId", orderId);
        ControllerRouter.route("pay", context, json, answer(biztype, callBack));
    }

    /** The flow's result as the event of the business: its code and message, and the card it paid or bound with. */
    private static ControllerCallback answer(int biztype, EpayCallBack callBack) {
        return result -> {
            EpayEvent event = new EpayEvent(biztype, result.isSuccess, result.code, result.msg);
            if (result.otherParams != null) {
                event.quickPayId = result.otherParams.optString("quickPayId", null);
                event.obj = result.otherParams;
            }
            if (callBack != null) {
                callBack.result(event);
            }
        };
    }
}
