/*
 * Per-frame hook for the camera preview. It creates the PreviewRenderer on the first frame, draws
 * every frame through it, and hands the texture to the activity for detection while the state is 1
 * or 3 and no session is active.
 */
package com.netease.glfacedetect.activity;

import com.netease.glfacedetect.utils.PreviewRenderer;

class PreviewFrameProcessor implements com.netease.glfacedetect.video.FrameProcessor {
    final FaceDetectActivity activity;

    PreviewFrameProcessor(FaceDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int process(int textureId, float[] transformMatrix, int height, int width) {
        if (activity.faceTracker == null) {
            activity.faceTracker = new PreviewRenderer(activity.getApplicationContext(), activity.faceDetector);
        }
        // The renderer takes width before height, the reverse order of this method's parameters.
        int result = activity.faceTracker.drawFrame(textureId, width, height, 0, true);
        if (!activity.sessionActive && (activity.state == 1 || activity.state == 3)) {
            activity.processFrame(textureId, height, width, 0, activity.state == 1 || activity.state == 3);
        }
        return result;
    }
}
