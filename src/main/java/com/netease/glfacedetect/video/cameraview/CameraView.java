package com.netease.glfacedetect.video.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface on which the camera shows its preview.
 */
public class CameraView extends SurfaceView {
    volatile int cameraId = -1;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The id of the camera previewing here, -1 while none is. */
    public int getCameraId() {
        return cameraId;
    }
}
