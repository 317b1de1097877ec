package com.netease.glfacedetect.video.cameraview;

/**
 * A camera error; the reason is a VideoError code (1 open, 2 preview, 3 record).
 */
public class CameraException extends Exception {
    private final int reason;

    public CameraException(int reason, Throwable cause) {
        super(cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
