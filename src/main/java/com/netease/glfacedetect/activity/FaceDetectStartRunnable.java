/*
 * A Runnable that initializes and then starts the activity's faceDetector. If init throws, start
 * is skipped, and any Exception is only printed.
 */
package com.netease.glfacedetect.activity;

class FaceDetectStartRunnable implements Runnable {
    final FaceDetectActivity activity;

    FaceDetectStartRunnable(FaceDetectActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        try {
            activity.faceDetector.init();
            activity.faceDetector.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
