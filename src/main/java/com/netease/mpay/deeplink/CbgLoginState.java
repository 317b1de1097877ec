/*
 * Process-wide singleton that records whether a route is pending, and which RouteConfig it is. The
 * same instance can also hold back login calls. While enabled, blockLoginCall captures an
 * authenticateUser or quickAuthenticateUser call and reports it as blocked. When enabled goes from
 * true to false, the last captured call is passed to DeeplinkRouter and cleared.
 */
package com.netease.mpay.deeplink;

import com.netease.mpay.Logger2;

/** @noinspection unused*/
public final class CbgLoginState {

    private static volatile CbgLoginState instance;

    private volatile boolean pending = false;
    /**
     * Package-private and always written together with pending in updatePending; it is null
     * whenever pending is false.
     */
    volatile RouteConfig route = null;

    private volatile boolean enabled = false;
    private volatile PendingCall pendingCall = null;

    /**
     * Double-checked locking; the volatile instance field keeps other threads from seeing a
     * half-built object.
     */
    public static CbgLoginState getInstance(){
        if (null == instance) {
            synchronized (CbgLoginState.class) {
                if (null == instance) {
                    instance = new CbgLoginState();
                }
            }
        }
        return instance;
    }

    private CbgLoginState() {
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean isPending() {
        return pending;
    }

    public synchronized void clearPending() {
        updatePending(false, null);
    }

    public synchronized void setPendingRoute(RouteConfig route) {
        // Ignoring null keeps the rule that pending being true always comes with a non-null route.
        if (null == route) {
            return;
        }
        this.updatePending(true, route);
    }

    private synchronized void updatePending(boolean pending, RouteConfig route) {
        Logger2.d("MpayRoute: setShouldCBGLogin to : " + pending);
        this.pending = pending;
        this.route = route;
    }

    public synchronized void setEnabled(boolean enabled) {
        // Only a true-to-false change hands back a call. Each new block overwrites pendingCall, so
        // after blocking authenticateUser and then quickAuthenticateUser, only the second is
        // reported.
        if (this.enabled && !enabled && null != pendingCall) {
            DeeplinkRouter.getInstance().notifyBlockedMethodCall(pendingCall.methodName, pendingCall.requestCode);
            pendingCall = null;
        }
        this.enabled = enabled;
    }

    public synchronized boolean blockLoginCall(String methodName, Integer requestCode) {
        // Other method names, or any call while disabled, go through with false.
        if (enabled && ("authenticateUser".equals(methodName) || "quickAuthenticateUser".equals(methodName))) {
            pendingCall = new PendingCall(methodName, requestCode);
            Logger2.d("MpayRoute: CBGLogin blockCallLoginMethod : methodName = " + methodName);
            return true;
        }
        return false;
    }

    final static class PendingCall {
        final String methodName;
        final Integer requestCode;

        public PendingCall(String methodName, Integer requestCode) {
            this.methodName = methodName;
            this.requestCode = requestCode;
        }
    }
}
