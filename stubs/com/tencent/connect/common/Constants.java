// Stand-in for the QQ connect SDK (not served): the version the login page asks for; QQ is never installed here, so its sign-in is cancelled.
package com.tencent.connect.common;

public final class Constants {
    public static final String SDK_VERSION = "3.5.14.lite";
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESTORE_LANDSCAPE = "KEY_RESTORE_LANDSCAPE";
    public static final String KEY_SCOPE = "KEY_SCOPE";
    public static final String KEY_QRCODE = "KEY_QRCODE";

    private Constants() {
    }
}
