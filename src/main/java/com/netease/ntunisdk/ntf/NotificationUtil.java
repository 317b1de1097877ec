/*
 * Shows, updates and removes one ongoing progress notification. init keeps the context in a weak
 * reference, gets the NotificationManager, asks for the post-notification permission on Android 13
 * and later, and creates the channel. update and dismiss log and return until init has run. update
 * creates one Notification.Builder on its first call and reuses it, changing only the title, text
 * and progress. Each update posts under NOTICE_ID, replacing the previous notification, and
 * dismiss cancels that same id.
 */
package com.netease.ntunisdk.ntf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.ntunisdk.kas.ComebackActivity;

import java.lang.ref.WeakReference;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";
    /**
     * Serves as both the notification id and the permission request code; it comes from the fixed
     * tag, so it is the same on every run.
     */
    public static final int NOTICE_ID = Math.abs(TAG.hashCode());

    private static WeakReference<Context> ctxRef;
    private static NotificationChannel channel;
    private static NotificationManager manager;
    private static Notification.Builder builder;

    private static final String CHANNEL_ID = "orbit-ntf";

    public static void init(Context ctx) {
        // Only the first call takes effect, so the manager and channel stay tied to the first
        // context passed.
        if (ctxRef == null) {
            ctxRef = new WeakReference<>(ctx);
            manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((Activity) ctx).requestPermissions(
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        NOTICE_ID
                );
            }
            createNotificationChannel(ctx);
        }
    }

    public static boolean inited() {
        return ctxRef != null;
    }

    /**
     * Creates the channel at most once, on Android 8 and later; the id is returned on every
     * version so update can hand it to the builder.
     */
    static String createNotificationChannel(Context context) {
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }

    public static void update(String title, String subtitle, int progress) {
        if (!inited()) {
            Log.e(TAG, "update but not inited");
            return;
        }
        Context ctx = ctxRef.get();

        // Later calls skip this block, so the tap intent and flags set here apply to every update.
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(ctx, createNotificationChannel(ctx));
            } else {
                builder = new Notification.Builder(ctx);
            }

            int flags = 0;
            // FLAG_IMMUTABLE exists only from Android 6, so older versions pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    ctx, 0, new Intent(ctx, ComebackActivity.class),
                    flags
            );

            // Ongoing keeps the user from swiping it away, and alert-once keeps repeated progress
            // updates from alerting again.
            builder.setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(ctx.getApplicationInfo().icon);
            builder.setCategory(Notification.CATEGORY_PROGRESS);
        }

        builder.setContentTitle(title)
                .setContentText(subtitle);

        // Clamps to the fixed maximum of 100, so 150 shows as 100 and -5 as 0.
        progress = Math.max(0, Math.min(100, progress));
        builder.setProgress(100, progress, false);

        Notification notification = builder.build();
        manager.notify(NOTICE_ID, notification);
    }

    public static void dismiss() {
        if (!inited()) {
            Log.e(TAG, "dismiss but not inited");
            return;
        }
        manager.cancel(NOTICE_ID);
    }
}
