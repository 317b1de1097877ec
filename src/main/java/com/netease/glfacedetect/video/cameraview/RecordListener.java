package com.netease.glfacedetect.video.cameraview;

/**
 * Told when a recording cannot go on (the camera could not record); the recording is to be given up.
 */
public interface RecordListener {
    void onCameraReady();
}
