// Stand-in for the TapTap SDK (not served): TapTap is never installed here, so sign-in is cancelled.
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

public final class TapTapLogin {
    private TapTapLogin() {
    }

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        callback.onCancel();
    }
}
