package com.netease.ntunisdk.aas;

import java.util.HashMap;

/**
 * What the game hears from the anti-addiction flow: time left, timeout, logout, errors and
 * realname state.
 */
public interface AASCallback {
    void onAASLeftTime(boolean needAAS, long leftTime);

    void onTimeOut();

    void onLogout();

    void onError(int code, String cause);

    void onCheckResult(boolean real, boolean realAndMinor, HashMap<String, String> status);

    void onRefreshRealname();

    void onRefillRealname(boolean logout, boolean interruptFlow);
}
