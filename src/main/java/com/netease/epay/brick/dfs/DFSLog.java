/*
 * Logs under the tag DFS: a Throwable goes to Log.w with its stack trace, and anything else goes
 * to Log.d as text.
 */
package com.netease.epay.brick.dfs;

import android.util.Log;

/**
 * The device fingerprint's log.
 */
public class DFSLog {
    public static void print(Object message) {
        if (message instanceof Throwable) {
            Log.w("DFS", (Throwable) message);
        } else {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.d("DFS", String.valueOf(message));
        }
    }
}
