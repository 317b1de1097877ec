/*
 * Stand-in for the carrier one-pass login SDK (NetEase YiDun quick login): only the members mpay
 * calls. It is a sign-in service with the mobile carriers and is not rebuilt: no carrier network is
 * ever found (checkNetWork gives 0), so prefetching the number and the one-pass login both fail at
 * once, and the SDK's login pages fall back to the SMS login.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static QuickLogin instance;

    private final String businessId;

    private QuickLogin(String businessId) {
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        instance = new QuickLogin(businessId);
        return instance;
    }

    public static synchronized QuickLogin getInstance() {
        if (instance == null) {
            instance = new QuickLogin(null);
        }
        return instance;
    }

    public void setPrefetchNumberTotalTimeout(int seconds) {
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    /** The carrier of the device's mobile network: 0 none, 1 China Mobile, 2 China Unicom, 3 China Telecom. */
    public int checkNetWork(Context context) {
        return 0;
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetMobileNumberError(businessId, -1, "no carrier network");
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenError(businessId, -1, "no carrier network");
            }
        });
    }
}
