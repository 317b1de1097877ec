package com.netease.glfacedetect.activity;

class DetectResetRunnable implements Runnable {
    final FaceDetectActivity activity;

    DetectResetRunnable(FaceDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Asks for the face data to be saved, then saves it at once if no frame is still being written;
        // otherwise the last frame written saves it.
        activity.getDetectSession().requestSave();
        activity.getDetectSession().flushPendingFrames();
    }
}
