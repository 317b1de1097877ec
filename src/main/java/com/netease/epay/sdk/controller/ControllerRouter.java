package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.base.core.Bus;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.face_base.controller.FaceH5Controller;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the SDK's flows by name and holds those running, the newest on top. The face flow of this app is the H5
 * one, so "face" and "faceH5" name one controller.
 */
public class ControllerRouter {
    private static final Map<String, Class<? extends BaseController>> ROUTES = new HashMap<>();
    private static final List<BaseController> RUNNING = new ArrayList<>();

    static {
        ROUTES.put("card", AddOrVerifyCardController.class);
        ROUTES.put("face", FaceH5Controller.class);
        ROUTES.put("faceH5", FaceH5Controller.class);
        ROUTES.put("pay", PayController.class);
    }

    public static void route(String name, Context context, JSONObject params, ControllerCallback callback) {
        BaseController controller;
        try {
            controller = ROUTES.get(name).getConstructor(JSONObject.class, ControllerCallback.class)
                    .newInstance(params, callback);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0001");
            if (callback != null) {
                callback.dealResult(new ControllerResult("FC0000", "no flow " + name, null, null));
            }
            return;
        }
        synchronized (RUNNING) {
            RUNNING.add(controller);
        }
        controller.start(context);
    }

    /** The running controller of the named flow, or null. */
    public static BaseController getController(String name) {
        Class<? extends BaseController> type = ROUTES.get(name);
        synchronized (RUNNING) {
            for (int i = RUNNING.size() - 1; i >= 0; i--) {
                if (RUNNING.get(i).getClass() == type) {
                    return RUNNING.get(i);
                }
            }
        }
        return null;
    }

    /** The bus of the newest flow, or null outside a flow. */
    public static Bus getTopBus() {
        synchronized (RUNNING) {
            return RUNNING.isEmpty() ? null : RUNNING.get(RUNNING.size() - 1).bus;
        }
    }

    /** The bus of the flow the SDK was entered with, or null outside a flow. */
    public static Bus getTheBus() {
        synchronized (RUNNING) {
            return RUNNING.isEmpty() ? null : RUNNING.get(0).bus;
        }
    }

    static void remove(BaseController controller) {
        synchronized (RUNNING) {
            RUNNING.remove(controller);
        }
    }
}
