/*
 * Stand-in for the native face detector (com.netease.aoe, a native library). It works on the luminance plane of
 * each NV21 frame it is given: the face region is the normalised rectangle the caller passes (the whole frame
 * without one). A region with too little contrast holds no face (status 1), a dark one is too dark (status 2),
 * otherwise the face is seen (status 0). The score grows with the contrast, the speed is the mean change of the
 * region's luminance since the previous frame, and the landmarks are the region's corners.
 */
package com.netease.aoe;

import android.content.Context;

public class AIFaceSuite {
    private static final int STATUS_OK = 0;
    private static final int STATUS_NO_FACE = 1;
    private static final int STATUS_TOO_DARK = 2;

    /** Least standard deviation of the luminance for a face to be seen; the first face parameter overrides it. */
    private float minContrast = 12f;
    private float lastMean = -1f;

    public AIFaceSuite() {
    }

    public AIFaceSuite(Context context) {
    }

    public String getVersion() {
        return "1.0.0";
    }

    public void setFaceParamsV1(float[] params) {
        if (params != null && params.length > 0 && params[0] > 0) {
            minContrast = params[0];
        }
    }

    public FaceStatus faceDetectStatus(int textureId, byte[] nv21, int width, int height, int rotation,
                                       boolean mirror, float[] rect, boolean flag, boolean mirrored) {
        FaceStatus status = new FaceStatus();
        status.headpose = new float[]{0f, 0f, 0f};
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            status.current_face_status = STATUS_NO_FACE;
            return status;
        }
        float left = 0f, top = 0f, right = 1f, bottom = 1f;
        if (rect != null && rect.length == 4 && rect[2] > rect[0] && rect[3] > rect[1]) {
            left = clamp(rect[0]);
            top = clamp(rect[1]);
            right = clamp(rect[2]);
            bottom = clamp(rect[3]);
        }
        int x0 = (int) (left * (width - 1)), x1 = Math.max(x0 + 1, (int) (right * width));
        int y0 = (int) (top * (height - 1)), y1 = Math.max(y0 + 1, (int) (bottom * height));
        double sum = 0, squares = 0;
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int luma = nv21[y * width + x] & 0xff;
                sum += luma;
                squares += luma * luma;
                count++;
            }
        }
        float mean = (float) (sum / count);
        float contrast = (float) Math.sqrt(Math.max(0, squares / count - mean * mean));
        status.speed = lastMean < 0 ? 0f : Math.abs(mean - lastMean);
        lastMean = mean;
        status.face_score = Math.min(1f, contrast / 128f);
        status.face_landmarks = new float[]{left, top, 0f, right, top, 0f, right, bottom, 0f, left, bottom, 0f};
        if (contrast < minContrast) {
            status.current_face_status = STATUS_NO_FACE;
        } else if (mean < 40f) {
            status.current_face_status = STATUS_TOO_DARK;
        } else {
            status.current_face_status = STATUS_OK;
        }
        return status;
    }

    public void release() {
        lastMean = -1f;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
