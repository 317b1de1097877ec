/*
 * Records an "enterCashier" tracking event for the given cashier through DATrackUtil, with no
 * further attributes.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.app.Activity;

import com.netease.epay.sdk.datac.DATrackUtil;

/**
 * Tracks that the cashier shows.
 */
public class EnterCashierTrackEventBiz {
    public void execute(Activity activity, String cashier) {
        DATrackUtil.trackEvent("enterCashier", cashier, null, null);
    }
}
