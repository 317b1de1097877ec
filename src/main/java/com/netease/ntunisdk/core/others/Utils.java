package com.netease.ntunisdk.core.others;

public class Utils {
    /**
     * Whether the app holds the class; it is not initialized.
     */
    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className, false, Utils.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
