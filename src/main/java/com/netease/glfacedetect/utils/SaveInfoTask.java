/*
 * Writes the report JSON into origin/, replaces the zip with a fresh archive of that directory,
 * then posts SaveCompleteTask to callbackHandler.
 */
package com.netease.glfacedetect.utils;

import com.netease.cloud.nos.android.utils.LogUtil;

import java.io.File;

class SaveInfoTask implements Runnable {

    final FaceRecognizeHelper helper;

    SaveInfoTask(FaceRecognizeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        File file = new File(helper.infoJsonPath);
        CacheFileUtils.writeText(helper.detectReport.toJson(), file);
        LogUtil.d("FaceRecognizeHelper", "save : " + file.getAbsolutePath());
        LogUtil.d("FaceRecognizeHelper", "save jsonInfo: " + helper.detectReport.toJson());
        // The old zip is removed first so it cannot be reported as this run's result.
        if (CacheFileUtils.fileExists(helper.infoZipPath)) {
            CacheFileUtils.deletePath(helper.infoZipPath);
        }
        try {
            ZipUtil.zipDirectory(helper.originDir, helper.infoZipPath);
            LogUtil.d("FaceRecognizeHelper", "zip : " + helper.originDir + " , " + helper.infoZipPath + " , "
                    + new File(helper.originDir).isDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted even after a zip failure, so the listener always hears back; success is judged
        // there from the files.
        helper.callbackHandler.post(new SaveCompleteTask(this));
    }
}
