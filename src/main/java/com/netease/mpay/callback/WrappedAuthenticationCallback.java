/*
 * Passes each authentication event it overrides to a delegate given at construction, first logging
 * the event name through Logger2 and then forwarding the same arguments unchanged. The class is
 * abstract, so a subclass can override single events and call super to keep the forwarding. A null
 * delegate is accepted; every event is then only logged and dropped.
 */
package com.netease.mpay.callback;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.User;

/**
 * 将所有回调转发给被包装的 {@link AuthenticationCallback}
 */
public abstract class WrappedAuthenticationCallback implements AuthenticationCallback {
    /**
     * Receiver of the forwarded events; it may be null, and each method checks it before
     * forwarding.
     */
    private AuthenticationCallback delegate;

    public WrappedAuthenticationCallback(AuthenticationCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onGuestBindSuccess(User user) {
        Logger2.d("WrappedAuthenticationCallback: onGuestBindSuccess");
        // This null check guards every forwarding method, so a wrapper built without a delegate
        // still logs events without throwing.
        if (null != delegate) {
            delegate.onGuestBindSuccess(user);
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        Logger2.d("WrappedAuthenticationCallback: onLoginSuccess");
        if (null != delegate) {
            delegate.onLoginSuccess(user);
        }
    }

    @Override
    public void onCheckResult(boolean isBackground, boolean loginRequired) {
        Logger2.d("WrappedAuthenticationCallback: onCheckResult");
        if (null != delegate) {
            delegate.onCheckResult(isBackground, loginRequired);
        }
    }

    /**
     * The code, message and loginData are passed on exactly as received; the wrapper neither
     * filters nor changes them.
     */
    @Override
    public void onLoginFailed(int code, String msg, AuthenticationCallback.LoginData loginData) {
        Logger2.d("WrappedAuthenticationCallback: onLoginFailed");
        if (null != delegate) {
            delegate.onLoginFailed(code, msg, loginData);
        }
    }

    @Override
    public void onDialogFinish() {
        Logger2.d("WrappedAuthenticationCallback: onDialogFinish");
        if (null != delegate) {
            delegate.onDialogFinish();
        }
    }

    @Override
    public void onLogout(String userName, boolean killProcess) {
        Logger2.d("WrappedAuthenticationCallback: onLogout");
        if (null != delegate) {
            delegate.onLogout(userName, killProcess);
        }
    }

    @Override
    public void onReachAASTimeout() {
        Logger2.d("WrappedAuthenticationCallback: onReachAASTimeout");
        if (null != delegate) {
            delegate.onReachAASTimeout();
        }
    }

    @Override
    public void onAASLeftTime(boolean overTime, long leftTime) {
        Logger2.d("WrappedAuthenticationCallback: onAASLeftTime");
        if (null != delegate) {
            delegate.onAASLeftTime(overTime, leftTime);
        }
    }

    @Override
    public void onRealNameVerified() {
        Logger2.d("WrappedAuthenticationCallback: onRealNameVerified");
        if (null != delegate) {
            delegate.onRealNameVerified();
        }
    }
}
