package com.netease.glfacedetect.activity;

class DetectResetRunnable implements Runnable {
    final FaceDetectActivity activity;

    DetectResetRunnable(FaceDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reset runs before start so the new session begins from a cleared state.
        activity.getDetectSession().reset();
        activity.getDetectSession().start();
    }
}
