/*
 * Records a tracking event under the given action for the password-free opening item, with the
 * user's choice in the "selected" attribute as "true" or "false".
 */
package com.netease.epay.sdk.base_pay.biz;

import android.app.Activity;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the user's choice to open password-free payment.
 */
public class FreePayOpenSelectTrackEventBiz {
    public void execute(Activity activity, String action, boolean selected) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("selected", String.valueOf(selected));
        DATrackUtil.trackEvent(action, "freePayOpen", null, attrs);
    }
}
