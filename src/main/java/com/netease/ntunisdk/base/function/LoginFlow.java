package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;

/** The login's last step, once the game server has checked it. */
public class LoginFlow {
    /** code is the result the game gets. */
    public static void proceedLogin(SdkBase sdkBase, int code) {
        sdkBase.jfCheckRealNameDone(code);
    }
}
