/*
 * Writes debug messages under the tag epay-guard.
 */
package com.netease.epay.brick.guard;

import android.util.Log;

public class LogUtil {
    public static void d(String msg) {
        Log.d("epay-guard", msg);
    }
}
