package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.base.core.Bus;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.core.EpayHelper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One flow of the SDK, created by ControllerRouter.route from its JSON. It carries the flow's bus (the user,
 * platform, session and order that EpayHelper was given) and ends either to its caller's callback or, without one,
 * by leaving the SDK.
 */
public abstract class BaseController {
    protected final ControllerCallback callback;
    public final Bus bus = new Bus();

    public BaseController(JSONObject json, ControllerCallback callback) {
        this.callback = callback;
        bus.userCredentials = EpayHelper.user;
        bus.orderPlatformId = EpayHelper.platformId;
        bus.sessionId = EpayHelper.sessionId;
        bus.orderId = json.optString("orderId", null);
        bus.crosId = UUID.randomUUID().toString();
    }

    /** Opens the flow's first page; a flow without pages has none. */
    public void start(Context context) {
    }

    public abstract void deal(BaseEvent event);

    protected void exitSDK(BaseEvent event) {
        ControllerRouter.remove(this);
        FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
    }

    protected void exitByCallBack(ControllerResult result) {
        ControllerRouter.remove(this);
        if (callback != null) {
            callback.dealResult(result);
        }
    }
}
