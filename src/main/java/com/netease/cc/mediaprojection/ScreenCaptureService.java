/*
 * Foreground service that turns the consent result code and intent sent by MediaProjectionUtils
 * into a MediaProjection and keeps it. Clients bind through LocalBinder to reach the instance
 * directly, read the projection with getProjection, and register a CaptureStartListener that is
 * told after each start command. The projection is stopped when the service is destroyed.
 */
package com.netease.cc.mediaprojection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.logging.Logger2;

import java.util.Locale;
import java.util.Objects;

public class ScreenCaptureService extends Service {
    private final String tag = "ScreenCaptureService";

    /**
     * Replaced on every start command and stopped in onDestroy.
     */
    private MediaProjection projection = null;
    private final IBinder binder = new LocalBinder();
    /**
     * Set by the bound client; if it is still null when a start arrives, the client must read the
     * projection itself after binding.
     */
    private CaptureStartListener startListener = null;

    public ScreenCaptureService() {

    }

    private void startForegroundNotification() {
        Notification notification = buildNotification(this, new Notification.Builder(getApplicationContext()), null);
        startForeground(156, notification);
    }

    public MediaProjection getProjection() {
        return projection;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.info(tag, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger2.info(tag, "onCreate()：Called by the system when the service is first created");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger2.info(tag, "MyService onDestroy()：Called by the system to notify a Service that it is no longer used and is being removed. ");
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.info(tag, String.format(Locale.getDefault(), "onStartCommand(): intent=%s, flags=%d, startId=%d, callback=%s", intent, flags, startId, startListener));

        // With no intent there is no consent data to read, so only this start id is stopped.
        if (intent == null) {
            Logger2.info(tag, "intent is null, stopSelf()");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // The notification is posted before getMediaProjection because newer Android versions only
        // hand out a projection to a running foreground service.
        startForegroundNotification();

        int code = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");
        MediaProjection previous = projection;
        projection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(code, Objects.requireNonNull(data));
        // The old projection is stopped only when a different object has replaced it.
        if (previous != null && previous != projection) {
            previous.stop();
        }

        super.onStartCommand(intent, flags, startId);
        // Runs after projection is assigned, so a listener calling getProjection sees the new one.
        if (startListener != null) {
            startListener.onStarted();
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.info(tag, "MyService onUnbind()：Called when all clients have disconnected from a particular interface published by the service.");
        return super.onUnbind(intent);
    }

    static public Notification buildNotification(Context context, Notification.Builder builder, Class<?> cls) {
        // On Android 8 and later a notification needs a channel; the channel is created on each
        // call, and creating one with an existing id does not add another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("notification_id");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;
    }

    public void setStartListener(CaptureStartListener listener) {
        this.startListener = listener;
    }

    public interface CaptureStartListener {
        void onStarted();
    }

    /**
     * Hands in-process clients the service instance itself, so they call its methods directly.
     */
    public class LocalBinder extends Binder {
        public ScreenCaptureService getService() {
            return ScreenCaptureService.this;
        }
    }

}
