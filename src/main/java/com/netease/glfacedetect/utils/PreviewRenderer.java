package com.netease.glfacedetect.utils;

import android.content.Context;

import com.netease.glfacedetect.video.VideoRecorder;

/**
 * Renders the recorder's preview frames. The camera draws the preview on its CameraView itself, so a frame is drawn
 * as it is: drawFrame hands it on unchanged.
 */
public class PreviewRenderer {
    private VideoRecorder recorder;

    public PreviewRenderer(Context context, VideoRecorder recorder) {
        this.recorder = recorder;
    }

    public int drawFrame(int textureId, int width, int height, int rotation, boolean mirror) {
        return textureId;
    }

    public void release() {
        recorder = null;
    }
}
