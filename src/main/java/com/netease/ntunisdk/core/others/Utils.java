/*
 * Tells whether a class of the given name can be loaded.
 */
package com.netease.ntunisdk.core.others;

/** Helpers. */
public class Utils {
    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
