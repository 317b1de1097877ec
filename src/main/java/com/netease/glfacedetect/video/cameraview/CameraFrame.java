package com.netease.glfacedetect.video.cameraview;

import android.graphics.ImageFormat;

/**
 * The size and format of the camera's preview frames.
 */
public class CameraFrame {
    public final int width;
    public final int height;
    public final int format;

    public CameraFrame(int width, int height) {
        this.width = width;
        this.height = height;
        this.format = ImageFormat.NV21;
    }
}
