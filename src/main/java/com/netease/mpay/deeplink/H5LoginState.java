/*
 * Singleton tracking an H5 login: whether one is active, and the link it uses. It can also hold
 * back authenticateUser and quickAuthenticateUser calls while enabled. start and reset change the
 * active flag and link together under the instance lock. Turning enabled off hands the most recent
 * held-back call to DeeplinkRouter and clears it.
 */
package com.netease.mpay.deeplink;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

/** @noinspection unused*/
public final class H5LoginState {

    private static volatile H5LoginState instance;

    private volatile boolean active = false;
    /**
     * Package-private; start and reset keep it non-empty while active is true and null otherwise.
     */
    volatile String link = null;

    private volatile boolean enabled = false;
    private volatile PendingCall pendingCall = null;

    /**
     * Double-checked locking relies on the volatile instance field.
     */
    public static H5LoginState getInstance(){
        if (null == instance) {
            synchronized (H5LoginState.class) {
                if (null == instance) {
                    instance = new H5LoginState();
                }
            }
        }
        return instance;
    }

    private H5LoginState() {
    }

    public synchronized boolean hasPendingCall() {
        return null != pendingCall;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void reset() {
        update(false, null);
    }

    public synchronized void start(String link) {
        // Empty links are ignored so that active can never be true without a link.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        this.update(true, link);
    }

    private synchronized void update(boolean active, String link) {
        Logger2.d("MpayRoute: setShouldH5Login to : " + active);
        this.active = active;
        this.link = link;
    }

    public synchronized void setEnabled(boolean enabled) {
        // Only a switch from enabled to disabled with a call waiting triggers the report. Enabling
        // again, or disabling twice, reports nothing.
        if (this.enabled && !enabled && null != pendingCall) {
            DeeplinkRouter.getInstance().notifyBlockedMethodCall(pendingCall.methodName, pendingCall.requestCode);
            pendingCall = null;
        }
        this.enabled = enabled;
    }

    public synchronized boolean blockLoginCall(String methodName, Integer requestCode) {
        // Each accepted call overwrites the previous one, so at most one call is kept.
        if (enabled && ("authenticateUser".equals(methodName) || "quickAuthenticateUser".equals(methodName))) {
            pendingCall = new PendingCall(methodName, requestCode);
            Logger2.d("MpayRoute: H5Login blockCallLoginMethod : methodName = " + methodName);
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
