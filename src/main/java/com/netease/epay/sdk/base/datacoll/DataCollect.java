/*
 * Collects DataPoints in a static in-memory buffer and sends them as a batch through
 * RamDataSendTask, either once the buffer reaches the configured size or on flush. uploadDiskDps
 * hands the files in the disk cache directory to DiskDataSendTask. init should run first: it
 * resolves the cache directory, fills the fixed parameters, and sets the send task's key, endpoint
 * and batch size. append and flush are synchronized on the class, so the buffer is not copied and
 * cleared while another thread is adding to it.
 */
package com.netease.epay.sdk.base.datacoll;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.DCListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataCollect {
    private static final String DC_DISK_DIR = "epaysdkdc_";
    public static final String DC_DISK_FILE_SUFFIX = ".epaydc";
    /**
     * This is the batch threshold, 6 until init replaces it with cacheSize. With 6, the sixth
     * append sends all six points.
     */
    private static int size = 6;

    private static List<DataPoint> cachePoints = new ArrayList<>(15);
    private static String dcFileDir;
    private static DCListener dcListener;

    public static void init(Context c, String postUrl, String HB_key, int cacheSize) {
        // The directory is resolved only on the first init, and later calls keep that path.
        if (dcFileDir == null) {
            dcFileDir = getExternalFilePath(c, DC_DISK_DIR, false);
        }
        BaseDataPointWrapper.initFixedParams(c, HB_key);
        // An empty postUrl leaves DataSendTask's default endpoint in place.
        if (!TextUtils.isEmpty(postUrl)) {
            DataSendTask.postUrl = postUrl;
        }
        DataSendTask.HB_key = HB_key;
        // With a cacheSize of 0 or below, every append sends at once, because the buffer holds at
        // least one point after the add.
        size = cacheSize;
    }

    // noTrailingSeparator为false时在路径末尾追加分隔符
    private static String getExternalFilePath(Context context, String child, boolean noTrailingSeparator) {
        String path = null;
        // App-specific external storage is preferred, with the internal files directory as the
        // fallback. The result looks like "<dir>/epaysdkdc_/". If both directories are null, the
        // path stays null.
        File file = context.getApplicationContext().getExternalFilesDir(null);
        if (file == null) {
            file = context.getApplicationContext().getFilesDir();
        }
        if (file != null) {
            path = file.getAbsolutePath() + File.separator + child;
            if (!noTrailingSeparator) {
                path = path + File.separator;
            }
        }
        return path;
    }

    public synchronized static void append(DataPoint dp) {
        // When this flag is off, points are dropped outright: the listener is not called and
        // nothing is buffered.
        if (!DATrackUtil.enableLoghub) {
            return;
        }
        if (dcListener != null) {
            dcListener.dc(dp);
        }

        cachePoints.add(dp);

        if (cachePoints.size() >= size) {
            // The points are copied into an array before the list is cleared, so the task holds
            // its own batch.
            DataPoint[] temp = cachePoints.toArray(new DataPoint[]{});
            RamDataSendTask task = new RamDataSendTask();
            task.execute(temp);
            cachePoints.clear();
        }
    }

    public static String getDiskCacheDir() {
        return dcFileDir;
    }

    public synchronized static void flush() {
        if (cachePoints.size() > 0) {
            DataPoint[] temp = cachePoints.toArray(new DataPoint[]{});
            RamDataSendTask task = new RamDataSendTask();
            task.execute(temp);
            cachePoints.clear();
        }
    }

    public static void uploadDiskDps() {
        // If no directory was resolved, there is nothing to upload.
        if (dcFileDir == null) return;
        File dir = new File(dcFileDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        // Every entry in the directory is sent, whatever its suffix. listFiles returns null on an
        // I/O error, and that case is skipped.
        File[] dpFiles = dir.listFiles();
        if (dpFiles != null && dpFiles.length > 0) {
            DiskDataSendTask task = new DiskDataSendTask();
            task.execute(dpFiles);
        }
    }

    public static void setDcListener(DCListener dcListener) {
        DataCollect.dcListener = dcListener;
    }

    public static DCListener getDcListener() {
        return dcListener;
    }
}
