// Stand-in for the YiDun liveness SDK (not served; its detector is a native library): no camera
// frames are checked here, so a started check reports an error at once.
package com.netease.nis.alivedetected;

import android.content.Context;

public class AliveDetector {
    private static final AliveDetector INSTANCE = new AliveDetector();
    private DetectedListener listener;

    public static AliveDetector getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
    }

    public void init(Context context, NISCameraPreview preview, String token) {
    }

    public void setDetectedListener(DetectedListener listener) {
        this.listener = listener;
    }

    public void setSensitivity(int sensitivity) {
    }

    public void setTimeOut(long timeoutMillis) {
    }

    public void startDetect() {
        if (listener != null) {
            listener.onError(-1, "liveness detector not available", "");
        }
    }

    public void stopDetect() {
    }

    public void destroy() {
        listener = null;
    }
}
