/*
 * Finds the camera facing the asked way, opens it, picks the supported preview size whose pixel
 * count is closest to the wanted frame, and sets NV21 format. It then sets a display rotation from
 * the screen and sensor orientations and starts the preview on the CameraView's surface holder.
 * open() records the camera id on the view and close() sets it back to -1, so the view's id
 * follows whether a camera is previewing. A failure to open becomes CameraException reason 1; a
 * failure while configuring releases the camera and becomes reason 2.
 */
package com.netease.glfacedetect.video.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * An opened camera previewing on a CameraView: its id, its preview frame size and the rotation of what it sees
 * against the screen.
 */
public class CameraDevice {
    public final Camera camera;
    public final int id;
    public final CameraFrame frame;
    public final int rotation;
    private final CameraView view;

    private CameraDevice(Camera camera, int id, CameraFrame frame, int rotation, CameraView view) {
        this.camera = camera;
        this.id = id;
        this.frame = frame;
        this.rotation = rotation;
        this.view = view;
    }

    /**
     * Opens the front (or back) camera, with the supported preview size nearest the wanted one, and starts its
     * preview on the view; each frame goes to the callback.
     */
    public static CameraDevice open(CameraView view, boolean front, CameraFrame wanted,
                                    Camera.PreviewCallback callback) throws CameraException {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Stays 0 when no camera faces the asked way, so that camera is opened instead.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        Camera camera;
        try {
            camera = Camera.open(id);
            // Info is read again for the chosen id because, when nothing matched, the loop leaves
            // it holding the last camera examined; displayRotation reads its facing and
            // orientation.
            Camera.getCameraInfo(id, info);
        } catch (RuntimeException e) {
            throw new CameraException(1, e);
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = nearest(parameters.getSupportedPreviewSizes(), wanted);
            // With no supported sizes listed, the wanted frame itself is asked for.
            CameraFrame frame = size == null ? wanted : new CameraFrame(size.width, size.height);
            parameters.setPreviewSize(frame.width, frame.height);
            parameters.setPreviewFormat(frame.format);
            camera.setParameters(parameters);
            int rotation = displayRotation(view.getContext(), info);
            camera.setDisplayOrientation(rotation);
            camera.setPreviewDisplay(view.getHolder());
            camera.setPreviewCallback(callback);
            camera.startPreview();
            view.cameraId = id;
            return new CameraDevice(camera, id, frame, rotation, view);
        } catch (Exception e) {
            // The opened camera is released so it is not left held when configuration fails.
            camera.release();
            throw new CameraException(2, e);
        }
    }

    public void close() {
        // The view's id is cleared first, and the callback is dropped before stopping, so no more
        // frames are handed to it.
        view.cameraId = -1;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    private static Camera.Size nearest(List<Camera.Size> sizes, CameraFrame wanted) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Compares pixel areas, not sides: wanting 640x480 (307200), a 720x480 (345600,
                // off by 38400) beats 1280x720 (921600, off by 614400); on a tie the earlier size
                // stays.
                if (best == null || Math.abs(size.width * size.height - wanted.width * wanted.height)
                        < Math.abs(best.width * best.height - wanted.width * wanted.height)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private static int displayRotation(Context context, Camera.CameraInfo info) {
        int screen = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = screen == Surface.ROTATION_90 ? 90 : screen == Surface.ROTATION_180 ? 180
                : screen == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera mirrors, so the sum is negated: sensor 270 with screen 0 gives (360
            // - 270) % 360 = 90, and with screen 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: sensor 90 with screen 270 gives (90 - 270 + 360) % 360 = 180; the +360
        // keeps the value from going negative.
        return (info.orientation - degrees + 360) % 360;
    }
}
