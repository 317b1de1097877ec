/*
 * Records a "biometricsSwitch" event in the pay scene with the verification item and the
 * biometrics default status from PayData.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.app.Activity;

import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the fingerprint switch of a verification.
 */
public class TrackEventBiz {
    public void execute(Activity activity, String verifyItem) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("verifyItem", verifyItem);
        // Without biometrics display info the status is put as null rather than left out, so the
        // key is always in the map.
        attrs.put("biometrics", PayData.biometricsDisplayInfo == null ? null : PayData.biometricsDisplayInfo.defaultStatus);
        DATrackUtil.trackEvent("biometricsSwitch", "pay", null, attrs);
    }
}
