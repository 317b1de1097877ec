/*
 * Turns network monitoring on and off for the game. Switch "1" registers a single default-network
 * callback, kept in a static field, which pushes a fresh getNetworkCardInfo answer each time a
 * network becomes available or is lost. Switch "0" unregisters it. Every call is answered with
 * success, whatever the switch.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

/**
 * Answers "monitorNetworkCard" {switch: "1" or "0"}: while on, every change of the device's networks is reported
 * as NetworkCardInfo's answer (getNetworkCardInfo).
 */
public class NetworkCardManager implements ExtendFuncManager.ExtendFuncInterface {
    private static final String[] METHODIS = new String[]{"monitorNetworkCard"};
    /**
     * Null while monitoring is off. It doubles as the on/off state, so a repeated "1" or "0"
     * request does nothing beyond the reply.
     */
    private static ConnectivityManager.NetworkCallback callback;

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public synchronized void extendFunc(String methodId, JSONObject object, final SdkBase sdkBase, final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // optString gives "" for a missing switch, which matches neither branch, so the monitoring
        // state is left as it was.
        if ("1".equals(object.optString("switch")) && callback == null) {
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    report(sdkBase, context);
                }

                @Override
                public void onLost(Network network) {
                    report(sdkBase, context);
                }
            };
            cm.registerDefaultNetworkCallback(callback);
        } else if ("0".equals(object.optString("switch")) && callback != null) {
            cm.unregisterNetworkCallback(callback);
            callback = null;
        }
        ExtendCode.formatResult(object, ExtendCode.SUCCESS);
        sdkBase.extendFuncCall(object.toString());
    }

    private static void report(SdkBase sdkBase, Context context) {
        try {
            // The report goes through the extend channel set by NetworkCardInfo.setSdkExtend when
            // there is one. Otherwise it falls back to the SdkBase of the call that switched
            // monitoring on.
            new NetworkCardInfo().extendFunc("getNetworkCardInfo",
                    new JSONObject().put("methodId", "getNetworkCardInfo"),
                    NetworkCardInfo.sdkExtend != null ? NetworkCardInfo.sdkExtend : sdkBase, context);
        } catch (org.json.JSONException e) {
            // the key is not null
        }
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {
    }
}
