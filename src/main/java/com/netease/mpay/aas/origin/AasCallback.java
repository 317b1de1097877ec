/*
 * Callback contract through which anti-addiction results reach the caller: remaining time,
 * timeouts, logout, errors, check results and real-name outcomes.
 */
package com.netease.mpay.aas.origin;

public interface AasCallback {
    void onAASLeftTime(boolean needAAS, long leftTime);

    void onTimeOut();

    void onLogout();

    void onError(int code, String cause);

    void onCheckResult(boolean needAAS, boolean needRealname);

    void onRefreshRealname();

    void onRefillRealname(boolean success, boolean forcedRealname);
}
