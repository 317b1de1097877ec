/*
 * Callback asked to show a protocol for an activity, returning a boolean.
 */
package com.netease.mpay;

import android.app.Activity;

public interface UserProtocolCallback {
    boolean showProtocol(Activity activity, boolean isMpay);
}
