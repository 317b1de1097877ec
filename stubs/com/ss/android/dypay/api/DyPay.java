package com.ss.android.dypay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Douyin pay SDK (billing, not rebuilt). No Douyin app opens: pay answers on the main thread with
 * resultCode "2" (not paid), unless a test's own call to {@link #setPaid(boolean)} makes it answer "0".
 */
public class DyPay {
    private static String appId;
    private static boolean paid;

    public DyPay(Activity activity) {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    /** For tests only: whether pay answers paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public void pay(Map params, final IDyPayResultCallback callback, boolean showLoading) {
        final Map<String, String> data = new HashMap<>();
        data.put("resultCode", paid ? "0" : "2");
        data.put("errorMsg", paid ? "" : "not paid: Douyin pay stand-in (app id " + appId + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(data);
            }
        });
    }
}
