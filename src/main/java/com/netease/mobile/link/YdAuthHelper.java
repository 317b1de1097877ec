/*
 * Asks the one-pass login to prefetch the device's number and stores the outcome in the manager.
 * On success it keeps the number in localMobile and, for network results 1 to 3, the carrier in
 * userInfo. On failure it clears localMobile. Every manager write and listener call is posted to
 * the main thread, so callers may touch UI in onReady and onFailed.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

/** Prefetches the device's number with the one-pass login; the listener (if any) hears on the main thread. */
public final class YdAuthHelper {
    /**
     * Indexed by the checkNetWork result minus one: 1 gives "ct", 2 "cm" and 3 "cu".
     */
    private static final String[] CARRIERS = {"ct", "cm", "cu"};
    private final Activity activity;
    private final YdAuthListener listener;

    public YdAuthHelper(Activity activity, YdAuthListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        final MobileLinkManager manager = MobileLinkManager.getInstance();
        final Handler main = new Handler(Looper.getMainLooper());
        final QuickLogin quickLogin = QuickLogin.getInstance(activity, manager.onePassId);
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String token, final String mobileNumber) {
                // Read on the callback's own thread, before posting, and carried into the runnable
                // as a final value.
                final int network = quickLogin.checkNetWork(activity);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.localMobile = mobileNumber;
                        // The range check keeps the array index valid; other network values, or a
                        // null userInfo, leave the carrier as it was.
                        if (manager.userInfo != null && network >= 1 && network <= 3) {
                            manager.userInfo.carrier = CARRIERS[network - 1];
                        }
                        if (listener != null) {
                            listener.onReady();
                        }
                    }
                });
            }

            @Override
            public void onGetMobileNumberError(String token, String msg) {
                MobileLinkLog.debug("MobileLink", "one-pass prefetch: " + msg);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on failure, so a number from an earlier prefetch is not taken as
                        // the device's.
                        manager.localMobile = null;
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
    }
}
