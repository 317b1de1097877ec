/*
 * Static factories, each building one Android or TLS object directly from its arguments, with no
 * state shared between calls.
 */
package org.belnofen.widget.util;

import android.app.NotificationChannel;
import android.widget.RemoteViews;

import javax.net.ssl.SNIHostName;

public final class ApiModelFactory {
    public static void noOp() {
    }

    public static void noOpOther() {
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static RemoteViews createRemoteViews(String packageName, int layoutId, int viewId) {
        return new RemoteViews(packageName, layoutId, viewId);
    }

    /**
     * A null hostname throws NullPointerException and a malformed one IllegalArgumentException,
     * and both reach the caller.
     */
    public static SNIHostName createSniHostName(String hostname) {
        return new SNIHostName(hostname);
    }
}
