/*
 * Deletes one saved frame image from the origin directory on the work thread, undoing the
 * pendingTasks increment that deleteFrame made before posting it.
 */
package com.netease.glfacedetect.utils;

import com.netease.cloud.nos.android.utils.LogUtil;

import java.io.File;

class DeleteFrameTask implements Runnable {

    final FaceRecognizeHelper helper;
    final String fileName;

    DeleteFrameTask(FaceRecognizeHelper helper, String fileName) {
        this.helper = helper;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        String filePath = helper.originDir + fileName;
        if (CacheFileUtils.deleteFile(new File(filePath))) {
            helper.pendingTasks.decrementAndGet();

            LogUtil.d("FaceRecognizeHelper", "当前图片删除结束：" + helper.pendingTasks.get());
        } else {
            // Decrements even on failure, so pendingTasks never stays raised.
            helper.pendingTasks.decrementAndGet();
        }
    }
}
