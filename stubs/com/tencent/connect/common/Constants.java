// Stand-in for the QQ connect SDK (not served): QQ is never installed here; its version is not the one the login page asks for.
package com.tencent.connect.common;

public final class Constants {
    public static final String SDK_VERSION = "stand-in";
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESTORE_LANDSCAPE = "KEY_RESTORE_LANDSCAPE";
    public static final String KEY_SCOPE = "KEY_SCOPE";
    public static final String KEY_QRCODE = "KEY_QRCODE";

    private Constants() {
    }
}
