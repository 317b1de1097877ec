package com.netease.ntunisdk.base.function;

/** Login results the game gets besides 0 (success) and the failure codes of the login check. */
public class LoginResultConstants {
    public static final int CANCEL = 1;
}
