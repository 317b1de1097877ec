// Stand-in for the TapTap SDK (not served): TapTap is never installed here, so sign-in is cancelled.
package com.taptap.sdk.core;

import android.content.Context;

public final class TapTapSdk {
    private TapTapSdk() {
    }

    public static void init(Context context, TapTapSdkOptions options) {
    }
}
