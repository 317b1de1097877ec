package com.netease.ntunisdk.douyinapi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the Douyin app's answers, which reach the channel as the entry activity's calls (douyinShareCallback,
 * douyinAuthCallback), to those waiting for them: each waits for one answer.
 */
public class ListenerManager {
    private static final ListenerManager INSTANCE = new ListenerManager();
    private final List<Callback<String>> shareCallbacks = new CopyOnWriteArrayList<>();
    private final List<Callback<String>> authCallbacks = new CopyOnWriteArrayList<>();

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public void attachShareCallback(Callback<String> callback) {
        shareCallbacks.add(callback);
    }

    public void attachAuthCallback(Callback<String> callback) {
        authCallbacks.add(callback);
    }

    public void onShareFinish(int errorCode, String errorMsg) {
        for (Callback<String> callback : shareCallbacks) {
            shareCallbacks.remove(callback);
            callback.onFinish("share", null, errorCode, errorMsg);
        }
    }

    public void onAuth(String authCode, int errorCode, String errorMsg) {
        for (Callback<String> callback : authCallbacks) {
            authCallbacks.remove(callback);
            callback.onFinish("authorize", authCode, errorCode, errorMsg);
        }
    }
}
