package com.netease.glfacedetect.video.cameraview;

/**
 * Receives each preview frame's NV21 data, with its time in System.currentTimeMillis() terms.
 */
public interface FrameListener {
    void onPreviewFrame(CameraFrame frame, byte[] data, long timestamp);
}
