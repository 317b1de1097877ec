/*
 * Process-wide singleton that binds DownloadService to an activity and forwards calls to it. init
 * must come before startService, because bindService uses the stored activity and the
 * ServiceConnection that init builds. The icon and listener are copied into the service only in
 * onServiceConnected, so set them before binding completes. Forwarding methods do nothing while no
 * service is connected. stopService unbinds, drops the reference and stops the service.
 */
package com.netease.dhxysdk.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    private int smallIcon;
    /**
     * True only when bindService succeeded; unbindService checks it so it never unbinds a
     * connection that was not made.
     */
    private boolean downloadBound = false;
    private Activity downloadActivity = null;
    private DownloadService downloadService = null;
    private ServiceConnection downloadConnection = null;
    private DownloadListener downloadListener = null;

    private DownloadManager() {
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks arrive
     * later, so downloadService stays null right after this call.
     */
    public void bindService() {
        Intent intent = new Intent(downloadActivity, DownloadService.class);
        downloadBound = downloadActivity.bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    public void executeFunction(String json) {
        if (downloadService != null) {
            downloadService.executeFunction(json);
        }
    }

    public void init(Activity activity) {
        downloadActivity = activity;
        downloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds because onBind returns a DownloadBinder in the same process, and
                // the service is configured with whatever icon and listener are set at this
                // moment.
                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                downloadService = binder.getService();
                downloadService.setSmallIcon(smallIcon).setDownloadListener(downloadListener).init(downloadActivity);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference turns startDownload, stopDownload, removeMessage and
                // executeFunction into no-ops until the next connection.
                downloadService = null;
            }
        };
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public void removeMessage(String messageUnique) {
        if (downloadService != null) {
            downloadService.removeMessage(messageUnique);
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void startDownload(String json) {
        if (downloadService != null) {
            downloadService.startDownload(json);
        }
    }

    public void startService() {
        bindService();
    }

    public void stopDownload() {
        if (downloadService != null) {
            downloadService.stopDownload();
        }
    }

    public void stopService() {
        unbindService();
        // Cleared here as well because unbindService does not trigger onServiceDisconnected.
        downloadService = null;
        downloadActivity.stopService(new Intent(downloadActivity, DownloadService.class));
    }

    /**
     * Builds a sample job with one compress entry and one downfile entry that both point at the
     * cache file test.zip. startDownload only reaches the service if it is already connected,
     * since binding started by startService completes later in onServiceConnected.
     */
    public void testDownload() {
        try {
            String fileName = downloadActivity.getCacheDir() + "/test.zip";
            JSONObject compressEntry = new JSONObject()
                    .put("url", "")
                    .put("downloadPath", fileName);
            JSONArray compressList = new JSONArray()
                    .put(compressEntry);
            JSONObject downfileEntry = new JSONObject()
                    .put("hash", "509538571a5fdaa769781ed850448ea4")
                    .put("size", "1315442914")
                    .put("filepath", fileName)
                    .put("targeturl", "https://cdn.example/initial_res_whole1.1.408.dhxy.all.and");
            JSONArray downfile = new JSONArray()
                    .put(downfileEntry);
            JSONObject downloadFunc = new JSONObject()
                    .put("type", "patch")
                    .put("logopen", "true")
                    .put("oversea", "0")
                    .put("methodId", "download")
                    .put("wifionly", "false")
                    .put("projectid", "g17")
                    .put("threadnum", "4")
                    .put("downloadid", System.currentTimeMillis())
                    .put("callback_interval", "500")
                    .put("downfile", downfile);
            JSONObject json = new JSONObject();
            json.put("compressList", compressList);
            json.put("downloadFunc", downloadFunc);
            DownloadManager.getInstance().startService();
            DownloadManager.getInstance().startDownload(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void unbindService() {
        if (downloadBound) {
            // The flag is cleared before unbinding so a repeated call, such as stopService after
            // unbindService, does nothing.
            downloadBound = false;
            downloadActivity.unbindService(downloadConnection);
        }
    }
}
