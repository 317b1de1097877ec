/*
 * A Runnable that calls initAll on the held FaceDetectActivity, so that setup can be scheduled
 * instead of run inline.
 */
package com.netease.glfacedetect.activity;

class FaceDetectActivityRunnable implements Runnable {
    final FaceDetectActivity activity;

    FaceDetectActivityRunnable(FaceDetectActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.initAll();
    }
}
