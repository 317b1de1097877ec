/*
 * Posts a launcher-style notification that reopens UniFixBase.activityClass when tapped. It also
 * creates the channel the notification needs on Android 8 and above, where createChannel must run
 * before showNotification with the same channel id.
 */
package com.netease.ntunisdk.unifix.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.util.Logger2;

public final class NotificationUtil {
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 998;
    private static final String TAG = "NotificationUtil";

    /**
     * NotificationChannel exists only from API 26, so this must only be called on Android 8 and
     * above.
     */
    public static void createChannel(Context context, String channelId, String channelName) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void showNotification(Context context, String channelId, String title, String text, int smallIcon, long when) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // before anything is posted.
        Logger2.logDebug(TAG, "packageName : " + context.getPackageName() + " | localClassName : " + ((Activity) context).getLocalClassName());
        intent.setComponent(new ComponentName(context, UniFixBase.activityClass));
        // Tapping opens UniFixBase.activityClass as a launcher entry.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The channel id is used only on API 26 and above. The PendingIntent gets FLAG_IMMUTABLE
        // when the app targets API 31 or higher and the device runs API 23 or higher, because
        // Android 12 requires a mutability flag for such apps; otherwise its flags are 0.
        // setAutoCancel removes the notification when it is tapped.
        notificationManager.notify(NOTIFICATION_ID, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId).setContentTitle(title) : new Notification.Builder(context).setContentTitle(title)).setContentText(text).setSmallIcon(smallIcon).setWhen(when).setAutoCancel(true).setContentIntent((context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? PendingIntent.getActivity(context, 0, intent, 0) : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build());
    }
}
