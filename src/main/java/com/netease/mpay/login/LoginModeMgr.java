/*
 * Keeps one process-wide login mode, a type and subtype pair, that callers set after validation
 * and reset to the default (0, 0). setLoginMode replaces currentMode only when the new pair passes
 * isValidMode, and it returns whether it did; the default itself fails validation.
 */
package com.netease.mpay.login;

import com.netease.mpay.storage.consts.ChannelType;
import com.netease.ntunisdk.core.httpdns.widget.Logging;

public abstract class LoginModeMgr {
    public static LoginMode currentMode = LoginMode.DEFAULT_MODE;

    public static boolean setLoginMode(int type, int subType) {
        Logging.d("LoginModeMgr: cacheLoginMode: " + type + ", " + subType);
        LoginMode newMode = new LoginMode(type, subType);
        // An invalid pair leaves the previous mode in place.
        if (!newMode.isValid()) {
            Logging.d("LoginModeMgr: cacheLoginMode: param invalid, ignore");
            return false;
        }
        currentMode = newMode;
        return true;
    }

    public static void resetLoginMode() {
        Logging.d("LoginModeMgr: clearLoginMode");
        currentMode = LoginMode.DEFAULT_MODE;
    }

    public static class LoginMode {
        private static final LoginMode DEFAULT_MODE = new LoginMode(0, 0);
        public final int type;
        public final int subType;

        public LoginMode(int type, int subType) {
            this.type = type;
            this.subType = subType;
        }

        // Type 1 is always valid; type 2 needs an SDK channel or one of the listed account types.
        public static boolean isValidMode(LoginMode mode) {
            if (mode == null) {
                return false;
            }

            if (mode.type == 1) {
                return true;
            } else if (mode.type == 2) {
                // Example: (2, 7) passes; (2, 5) passes only if ChannelType reports 5 as an SDK
                // channel; any type other than 1 or 2, including the default 0, fails.
                if (ChannelType.isSdkChannel(mode.subType)) {
                    return true;
                } else
                    return (mode.subType == 7 || mode.subType == 14 || mode.subType == 1 || mode.subType == 17);
            }
            return false;
        }

        public boolean isTypeTwo() {
            return (2 == this.type);
        }

        public boolean isTypeOne() {
            return (1 == this.type);
        }

        public boolean isValid() {
            return isValidMode(this);
        }
    }
}
