package com.netease.glfacedetect.video.cameraview;

/**
 * The camera's events, all on the main thread: an error of the camera, a recording that ended as asked
 * (onCameraOpened: the camera is back to previewing only) and a recording that failed.
 */
public abstract class CameraListenerAdapter {
    public void onCameraError(CameraException exception) {
    }

    public void onCameraOpened(CameraDevice camera) {
    }

    public void onCameraFailed(CameraDevice camera, Throwable throwable) {
    }
}
