/*
 * Bound service that runs one download job with optional archive extraction and relays its
 * progress to a listener and a status notification. init, called by DownloadManager once
 * connected, creates the session tracker and notification objects that later steps rely on. Each
 * startDownload stops the previous job and then wires three parts. A DownloadReporter's consumer
 * sends every message batch to dispatchScript and the batch's last message to updateNotification.
 * An ArchiveExtractor is fed by that reporter, and a DownloadEventBridge starts extracting
 * compressList when the download ends. stopDownload and onDestroy end the job and remove the
 * notification.
 */
package com.netease.dhxysdk.download;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.netease.dhxy.R;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {

    private ArchiveExtractor archiveExtractor;
    private DownloadEventBridge scriptDownloader;
    private DownloadListener listener;
    private DownloadReporter downloadTask;
    /**
     * Holds the config's "notification" flag from startDownload; updateNotification posts to the
     * system only when it is true, though the listener is told either way.
     */
    private boolean smallIconUnused;
    private int smallIcon = R.drawable.icon;
    /**
     * Unique ids of foreground messages already handled; cleared by stopDownload so the next job
     * shows them again.
     */
    private final HashSet<String> uniqueIds = new HashSet<>();
    /**
     * Set by init; dispatchScript passes its isHidden() result as the listener's isRefreshAll
     * argument and needs init to have run.
     */
    private ForegroundTracker scriptSession;

    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private static final String DOWNLOAD_ID = "DOWNLOAD_ID";
    private static final String DOWNLOAD_NAME = "DOWNLOAD_NAME";
    /**
     * Every update posts under this one id, so each notify replaces the previous notification
     * instead of adding another.
     */
    private static final int NOTIFY_ID = 100;
    private static final String MESSAGE_ERROR = "error";
    private static final String MESSAGE_START = "start";
    private static final String MESSAGE_CANCEL = "cancel";
    private static final String MESSAGE_SUCCESS = "success";
    private static final String MESSAGE_PROGRESS = "progress";
    private static final String MESSAGE_COMPLETE = "complete";
    private static final String ACTION_COMPRESS = "compress";
    private static final String ACTION_DOWNLOAD = "download";
    private static final String MESSAGE_FOREGROUND = "foreground";

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Setters return this so DownloadManager can chain them before init; the icon is read only
     * when init builds notificationBuilder, so a later call does not change it.
     */
    public DownloadService setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadService setDownloadListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Works with or without a running job; the notification is removed and foreground ids are
     * reset so messages from the next job are shown afresh.
     */
    public void stopDownload() {
        if (downloadTask != null) {
            downloadTask.stop();
        }
        uniqueIds.clear();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }
    }

    public void init(Activity activity) {
        scriptSession = new ForegroundTracker(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed on API 26 and later, where notifications must name a channel; DOWNLOAD_ID
            // here matches the builder's channel id below.
            NotificationChannel channel = new NotificationChannel(DOWNLOAD_ID, DOWNLOAD_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        // Tapping the notification opens the binding activity's class; FLAG_UPDATE_CURRENT reuses
        // a matching PendingIntent and updates its extras.
        PendingIntent pi = PendingIntent.getActivity(this,
                0,
                new Intent(this, activity.getClass()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = NotificationManagerCompat.from(this);
        notificationBuilder = new NotificationCompat.Builder(this, DOWNLOAD_ID)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setContentIntent(pi);
    }

    /**
     * Goes straight to the SDK download instance, independent of the current job.
     */
    public void executeFunction(String json) {
        SdkMgr.getDLInst().extendFunc(json);
    }

    public void removeMessage(String messageUnique) {
        if (downloadTask != null) {
            downloadTask.removeByUnique(messageUnique);
        }
    }

    /**
     * Expects a JSON object with a boolean "notification", an array "compressList" and a
     * "downloadFunc" value. stopDownload runs before parsing, so malformed JSON still ends the old
     * job but starts nothing.
     */
    public void startDownload(String json) {
        try {
            stopDownload();
            final JSONObject config = new JSONObject(json);
            smallIconUnused = config.optBoolean("notification");
            downloadTask = new DownloadReporter(new DownloadReporter.MessageConsumer() {
                @Override
                public void consume(CopyOnWriteArrayList<Message> messages) {
                    dispatchScript(messages);
                    Message last = null;
                    for (Message message : messages) {
                        last = message;
                        Log.i("DHXY-DOWNLOAD", message.toString());
                    }
                    if (last != null) {
                        updateNotification(last);
                    }
                }
            });
            archiveExtractor = new ArchiveExtractor(downloadTask);
            scriptDownloader = new DownloadEventBridge(new DownloadEventBridge.DownloadEndListener() {
                @Override
                public void onDownloadEnd() {
                    // compressList is read from the captured config when the download ends, so a
                    // missing array means no extraction follows.
                    JSONArray archives = config.optJSONArray("compressList");
                    if (archiveExtractor != null && archives != null) {
                        archiveExtractor.startExtraction(archives);
                    }
                }
            }, downloadTask);
            // optString turns a nested object into its JSON text, as with the object built in
            // DownloadManager.testDownload.
            scriptDownloader.extendFunction(config.optString("downloadFunc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("DHXY-DOWNLOAD", "onBind");
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives the SDK download instance this service's context before any job or executeFunction
        // call can reach it.
        SdkMgr.getDLInst().setContext(this);
        Log.i("DHXY-DOWNLOAD", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the job and its notification, then drops references; updateNotification checks
        // notificationBuilder and notificationManager for null, so late messages post nothing.
        stopDownload();
        archiveExtractor = null;
        scriptDownloader = null;
        downloadTask = null;
        notificationManager = null;
        notificationBuilder = null;
        Log.i("DHXY-DOWNLOAD", "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("DHXY-DOWNLOAD", "onUnbind");
        return super.onUnbind(intent);
    }

    private void updateNotification(Message message) {
        if (message == null) {
            return;
        }
        // The listener gets the message text whether or not system notifications are enabled.
        if (listener != null) {
            listener.onNotifySystem(message.toString());
        }
        if (smallIconUnused
                && notificationBuilder != null
                && notificationManager != null) {
            JSONObject param = message.json;
            String action = message.action;
            String type = message.unique;
            String status = message.status;
            // foreground messages are shown only once per unique id
            if (message.symbol.equals(MESSAGE_FOREGROUND)) {
                // Repeats return before notify but after the listener call above; the set is
                // emptied only by stopDownload.
                if (uniqueIds.contains(type)) {
                    return;
                }
                uniqueIds.add(type);
            }
            // Statuses without a case, such as success for a download or cancel for extraction,
            // return without posting, keeping the previous title and progress.
            switch (action) {
                case ACTION_DOWNLOAD:
                    switch (status) {
                        case MESSAGE_START:
                            notificationBuilder.setContentTitle("开始下载");
                            notificationBuilder.setProgress(100, 0, false);
                            break;
                        case MESSAGE_CANCEL:
                            notificationBuilder.setContentTitle("下载暂停");
                            break;
                        case MESSAGE_PROGRESS:
                            // progress is treated as a fraction scaled to percent, e.g. 0.4567
                            // gives the title 下载中45.67% and a bar at 45, since the cast truncates.
                            double progress = param.optDouble("progress") * 100;
                            notificationBuilder.setContentTitle(String.format(Locale.CHINA, "下载中%.2f%%", progress));
                            notificationBuilder.setProgress(100, (int) progress, false);
                            break;
                        case MESSAGE_COMPLETE:
                            notificationBuilder.setContentTitle("下载完成");
                            notificationBuilder.setProgress(100, 100, false);
                            break;
                        case MESSAGE_ERROR:
                            notificationBuilder.setContentTitle("下载错误");
                            notificationBuilder.setProgress(100, 100, false);
                            break;
                        default:
                            return;
                    }
                    break;
                case ACTION_COMPRESS:
                    switch (status) {
                        case MESSAGE_START:
                            notificationBuilder.setContentTitle("开始解压");
                            notificationBuilder.setProgress(100, 0, false);
                            break;
                        case MESSAGE_PROGRESS:
                            // Same scaling as download progress, read from compressProgress.
                            double progress = param.optDouble("compressProgress") * 100;
                            notificationBuilder.setContentTitle(String.format(Locale.CHINA, "解压中%.2f%%", progress));
                            notificationBuilder.setProgress(100, (int) progress, false);
                            break;
                        case MESSAGE_SUCCESS:
                            notificationBuilder.setContentTitle("解压完成");
                            notificationBuilder.setProgress(100, 100, false);
                            break;
                        case MESSAGE_COMPLETE:
                            notificationBuilder.setContentTitle("全部完成");
                            notificationBuilder.setProgress(100, 100, false);
                            break;
                        case MESSAGE_ERROR:
                            notificationBuilder.setContentTitle("解压错误");
                            notificationBuilder.setProgress(100, 100, false);
                            break;
                        default:
                            return;
                    }
                    break;
                default:
                    return;
            }
            notificationManager.notify(NOTIFY_ID, notificationBuilder.build());
        }
    }

    /**
     * Empty batches are dropped so the listener only sees batches with at least one message.
     */
    private void dispatchScript(CopyOnWriteArrayList<Message> message) {
        if (message.isEmpty()) {
            return;
        }
        if (listener != null) {
            listener.onNotifyScript(message, scriptSession.isHidden());
        }
    }
}
