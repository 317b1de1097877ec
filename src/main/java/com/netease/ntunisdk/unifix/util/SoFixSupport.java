package com.netease.ntunisdk.unifix.util;

/** Whether the UI kit (the netease.permission.sdk dialogs) is in the app; without it the default dialogs show. */
public final class SoFixSupport {
    private static Boolean uiKitSupported;

    private SoFixSupport() {
    }

    public static synchronized boolean isUiKitSupported() {
        if (uiKitSupported == null) {
            try {
                Class.forName("netease.permission.sdk.dialog.TipDialog");
                uiKitSupported = true;
            } catch (Throwable e) {
                uiKitSupported = false;
            }
        }
        return uiKitSupported;
    }
}
