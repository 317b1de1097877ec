/*
 * Provides one lazily created HandlerThread that callers share for background message handling; it
 * is started right after it is created.
 */
package com.netease.glfacedetect.handler;

import android.os.HandlerThread;

/**
 * Long-running HandlerThread for SDK use.
 */
public class SdkHandlerThread extends HandlerThread {

    private static volatile SdkHandlerThread instance;

    public SdkHandlerThread(String name) {
        super(name);
    }


    public static SdkHandlerThread getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check skip the lock
        // once the thread exists, and the second check under the lock stops two threads from both
        // creating one.
        if (instance == null) {
            synchronized (SdkHandlerThread.class) {
                if (instance == null) {
                    instance = new SdkHandlerThread("gl-face-detect-sdk-handler");
                    instance.start();
                }
            }
        }
        return instance;
    }

}
