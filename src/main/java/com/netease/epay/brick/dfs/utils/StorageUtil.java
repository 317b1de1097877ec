/*
 * Totals come from StatFs on the data directory and on the external storage directory. Any StatFs
 * failure gives 0, so 0 means either no storage or storage that can't be read.
 */
package com.netease.epay.brick.dfs.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Total bytes of the internal and the external storage (0 where there is none).
 */
public class StorageUtil {
    private static long total(java.io.File path) {
        try {
            return new StatFs(path.getPath()).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTotalInternalMemorySize() {
        return total(Environment.getDataDirectory());
    }

    public static long getTotalExternalMemorySize() {
        // Storage that is not mounted read-write, including read-only storage, counts as absent.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return total(Environment.getExternalStorageDirectory());
    }
}
