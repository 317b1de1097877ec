package com.netease.glfacedetect.video;

import android.content.Context;

/**
 * What a VideoRecorder needs from its app.
 */
public class VideoInitializer {
    Context context;

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
