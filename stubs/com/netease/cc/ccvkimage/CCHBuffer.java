/*
 * Stand-in for the Java face of the cc recorder's native RGBA buffer: a hardware buffer that the game pushes RGBA
 * frames into, for the Vulkan capture source to read. The native library is not part of this project: the
 * stand-in keeps the last frame pushed beside its hardware buffer.
 */
package com.netease.cc.ccvkimage;

import android.hardware.HardwareBuffer;

public class CCHBuffer {
    private final int width;
    private final int height;
    private final HardwareBuffer hardwareBuffer;
    private final byte[] frame;

    public CCHBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        this.hardwareBuffer = HardwareBuffer.create(width, height, HardwareBuffer.RGBA_8888, 1,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_CPU_WRITE_OFTEN);
        this.frame = new byte[width * height * 4];
    }

    /**
     * Copies one RGBA frame of width x height pixels; 0, or -1 when size is not a whole frame or
     * more than data holds.
     */
    public synchronized int PushRGBA(byte[] data, int size) {
        if (size != frame.length || size > data.length) {
            return -1;
        }
        System.arraycopy(data, 0, frame, 0, size);
        return 0;
    }

    public Object GetHardwareBuffer() {
        return hardwareBuffer;
    }
}
