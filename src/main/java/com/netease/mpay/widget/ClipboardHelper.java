/*
 * Copies plain text, with no label, to the system clipboard; copyText forwards to setClipText,
 * which returns true once the clip has been set.
 */
package com.netease.mpay.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public abstract class ClipboardHelper {
    private static boolean setClipText(Context context, String clipText) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, clipText));
        return true;
    }

    public static boolean copyText(Context context, String s) {
        return setClipText(context, s);
    }
}
