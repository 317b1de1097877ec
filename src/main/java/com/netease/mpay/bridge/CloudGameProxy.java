/*
 * Common contract for the cloud-game back ends that MPayBridge keeps in its map: initialization,
 * actions, device info and an enabled flag.
 */
package com.netease.mpay.bridge;

import android.content.Context;

import org.json.JSONObject;

interface CloudGameProxy {
    void initCloudGame(Context context, JsonCallback callback);

    /**
     * @param action  0 login  1 pay
     */
    boolean executeCloudGame(Context context, int action, JSONObject jsonObject, JsonCallback callback);

    String getDeviceInfo();

    boolean isEnable();
}
