/*
 * Wraps a native EGL object behind a long handle; the native library loads with the class. The
 * constructor creates the object from a surface, shared context and flags, each method forwards
 * the handle, and release frees it.
 */
package com.netease.cc.neglcore;

import app.logging.SharedTextureLoader;

public class NEglCore {

    static {
        SharedTextureLoader.loadNativeLibrary();
    }

    private long nativeHandle = 0;

    public NEglCore(Object surface, long context, int eglInitFlags) {
        nativeHandle = nCreateEglWrapper(surface, context, eglInitFlags);
    }

    public int setPresentationTime(long nsecs) {
        return nSetPresentationTime(nativeHandle, nsecs);
    }

    public int release() {
        int ret = nRelease(nativeHandle);
        // Zeroed after release so later calls pass 0 rather than a freed handle.
        nativeHandle = 0;
        return ret;
    }

    public int swapBuffers() {
        return nSwapBuffers(nativeHandle);
    }

    public int makeCurrent() {
        return nMakeCurrent(nativeHandle);
    }

    private native long nCreateEglWrapper(Object surface, long context, int eglInitFlags);

    public native int nSetPresentationTime(long nativeHandle, long nsecs);

    public native int nRelease(long nativeHandle);

    public native int nSwapBuffers(long nativeHandle);

    public native int nMakeCurrent(long nativeHandle);
}
