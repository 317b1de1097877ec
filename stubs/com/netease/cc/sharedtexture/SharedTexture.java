/*
 * Stand-in for the Java face of the cc recorder's native shared texture, which binds a hardware buffer to a GL
 * texture through an EGL image. That needs the native library, which is not part of this project: the stand-in
 * keeps the buffer and the texture that it is bound to.
 */
package com.netease.cc.sharedtexture;

import android.hardware.HardwareBuffer;

public class SharedTexture {
    private final HardwareBuffer hardwareBuffer;
    private int boundTexture = -1;

    public SharedTexture(HardwareBuffer hardwareBuffer) {
        this.hardwareBuffer = hardwareBuffer;
    }

    public void bindTexture(int texture) {
        boundTexture = texture;
    }
}
