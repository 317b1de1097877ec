/*
 * Turns a throwable into its full stack trace text for log messages.
 */
package org.belnofen.widget.util;

import android.util.Log;

public class LogUtil {
    public static String errorMsg(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
