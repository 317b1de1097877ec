package com.netease.mpay.codescanner;

import com.netease.mpay.User;

/**
 * What the game lets a scanned code do: log in on another device, pay an order shown by another
 * device; and the game's handler of a code it takes over itself.
 */
public class QrScannerOptions {

    /** The game's side of a scanned code. */
    public interface Callback {
        /** A pay code whose order the game fetches itself. */
        void onFetchOrder(String uid, String dataId, String gameLoginId);

        /** A login code that logged the user in here. */
        void onLoginSuccess(User user);
    }

    private final boolean allowLogin;
    private final boolean allowPay;
    private final Callback callback;

    public QrScannerOptions(boolean allowLogin, boolean allowPay, Callback callback) {
        this.allowLogin = allowLogin;
        this.allowPay = allowPay;
        this.callback = callback;
    }

    public boolean isAllowLogin() {
        return allowLogin;
    }

    public boolean isAllowPay() {
        return allowPay;
    }

    public boolean hasFetchOrderHandler() {
        return callback != null;
    }

    public boolean hasLoginHandler() {
        return callback != null;
    }

    public Callback getInnerOptionsCallback() {
        return callback;
    }
}
