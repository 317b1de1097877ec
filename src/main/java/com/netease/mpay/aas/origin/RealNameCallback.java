/*
 * Declares a single method that takes two flags and a message and returns a boolean.
 */
package com.netease.mpay.aas.origin;

public interface RealNameCallback {
    boolean showRealName(boolean firstFlag, boolean secondFlag, String message);
}
