/*
 * Writes one frame to the origin directory as a JPEG on the work thread: it rotates the NV21
 * bytes, mirrors them unless mirroredFlag is set, compresses at quality 70, then lowers
 * pendingTasks and flushes when it reaches zero.
 */
package com.netease.glfacedetect.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.File;
import java.io.FileOutputStream;

class SaveFrameTask implements Runnable {
    final FaceRecognizeHelper helper;
    final String fileName;
    final byte[] frameData;

    SaveFrameTask(FaceRecognizeHelper helper, String fileName, byte[] frameData) {
        this.helper = helper;
        this.fileName = fileName;
        this.frameData = frameData;
    }

    @Override
    public void run() {
        try {
            File tmp = new File(helper.originDir);
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            String filePath = helper.originDir + fileName;
            File file = new File(filePath);
            // An existing file of the same name, such as base.jpg or a number reused after
            // release, is replaced.
            if (file.exists())
                file.delete();
            // If the file cannot be created nothing is written, yet the count is still lowered
            // below.
            boolean ret = file.createNewFile();
            if (ret) {
                // Width and height are passed swapped: the buffer is read as frameHeight columns
                // by frameWidth rows, and the rotated image is frameWidth wide, matching the
                // YuvImage size below.
                byte[] rotateData = helper.rotateYuv90(frameData, helper.frameHeight, helper.frameWidth);
                if (!helper.mirroredFlag) {
                    rotateData = helper.mirrorNv21(rotateData, helper.frameHeight, helper.frameWidth);
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    YuvImage yuvImage = new YuvImage(rotateData, ImageFormat.NV21, helper.frameWidth, helper.frameHeight, null);
                    yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 70, fileOutputStream);
                }
            }

            // Only the task that brings the count to zero tries to flush, and flushPendingFrames
            // also checks saveRequested. The exception path below does the same.
            if (helper.pendingTasks.decrementAndGet() == 0) {
                helper.flushPendingFrames();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (helper.pendingTasks.decrementAndGet() == 0) {
                helper.flushPendingFrames();
            }
        }
    }
}
