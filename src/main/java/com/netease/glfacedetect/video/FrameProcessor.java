package com.netease.glfacedetect.video;

/**
 * Called for each preview frame, after the frame's data went to the FrameListener; returns the frame drawn.
 */
public interface FrameProcessor {
    int process(int textureId, float[] transformMatrix, int height, int width);
}
