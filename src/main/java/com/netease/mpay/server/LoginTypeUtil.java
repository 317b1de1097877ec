package com.netease.mpay.server;

import android.text.TextUtils;

/**
 * How the login calls name things to the server, and the small flag checks of the server's
 * answers and settings.
 */
public abstract class LoginTypeUtil {

    /** The login_for value of a login type: the type's number, 1 (URS) when it has none. */
    public static String getLoginFor(String loginType) {
        return TextUtils.isEmpty(loginType) || !TextUtils.isDigitsOnly(loginType) ? "1" : loginType;
    }

    public static boolean isHttpSuccess(int code) {
        return code >= 200 && code < 300;
    }

    /** An error that carries only its message; the account errors (14xx) may carry the account. */
    public static boolean isSimpleError(int code) {
        return code < 1400 || code >= 1500;
    }

    /** The carriers of the one-pass login: network 1 China Telecom, 2 China Mobile, 3 China Unicom (QuickLogin.checkNetWork). */
    public static final CarrierHelper carrierHelper = new CarrierHelper();

    public static class CarrierHelper {
        public boolean isSupported(int network) {
            return network >= 1 && network <= 3;
        }

        public String getCarrier(int network) {
            return isSupported(network) ? new String[]{"ct", "cm", "cu"}[network - 1] : null;
        }
    }

    /** The login flags of a web login: bit 1 offers "remember me", bit 2 ticks it by default. */
    public static final RememberLogin rememberLogin = new RememberLogin();

    public static class RememberLogin {
        public boolean isEnabled(int loginFlags) {
            return (loginFlags & 1) != 0;
        }

        public boolean isDefaultChecked(int loginFlags) {
            return (loginFlags & 2) != 0;
        }
    }

    /** The kind of client a QR code is made for: 1, an Android app. */
    public static final QrcodeChannelType qrcodeChannelType = new QrcodeChannelType();

    public static class QrcodeChannelType {
        public int getType() {
            return 1;
        }
    }

    /** A setting the server sends as a number: 0 is unset. */
    public static class ConfigFlagChecker {
        public static boolean isConfigured(int value) {
            return value != 0;
        }
    }

    /** A switch the server sends as a number: 1 is open. */
    public static class ServerFlagChecker {
        public static boolean isOpen(int value) {
            return value == 1;
        }
    }

    /** The pay style of the third checkstand: 3, or 4 with its compact layout. */
    public static class ServerFlagCheckerD {
        public static boolean matchesPrimary(int payStyle) {
            return payStyle == 3;
        }

        public static boolean matchesSecondary(int payStyle) {
            return payStyle == 4;
        }
    }

    /** An agreement state (0 not asked, 1 agreed, 2 refused) counts as agreed only when 1. */
    public static class Helper {
        public static boolean check(int agreeState) {
            return agreeState == 1;
        }
    }

    /** The one-pass page shows the carrier's privacy terms for the mobile login (7). */
    public static class Privacy {
        public static boolean shouldShow(int loginType) {
            return loginType == 7;
        }
    }
}
