package com.netease.glfacedetect.video;

/**
 * The reasons a camera error gives (CameraException.getReason()).
 */
public enum VideoError {
    VIDEO_REASON_OPEN_CAMERA(1, "failed to open the camera"),
    VIDEO_REASON_START_PREVIEW(2, "failed to start the preview"),
    VIDEO_REASON_RECORD(3, "failed to record"),
    VIDEO_REASON_NOT_EXIST(-1, "unknown camera error");

    private final int code;
    private final String msg;

    VideoError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static VideoError parse(int reason) {
        for (VideoError error : values()) {
            if (error.code == reason) {
                return error;
            }
        }
        return VIDEO_REASON_NOT_EXIST;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
