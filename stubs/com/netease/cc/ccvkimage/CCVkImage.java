/*
 * Stand-in for the Java face of the cc recorder's native Vulkan image: an image made on the game's Vulkan device,
 * exported as a hardware buffer for the Vulkan capture source. Vulkan and the native library are not part of
 * this project: the stand-in hands out a handle of its own for the image and keeps its hardware buffer.
 */
package com.netease.cc.ccvkimage;

import android.hardware.HardwareBuffer;

import java.util.concurrent.atomic.AtomicLong;

public class CCVkImage {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private HardwareBuffer hardwareBuffer;
    private long image;

    public CCVkImage(long device, int width, int height) {
        this.hardwareBuffer = HardwareBuffer.create(width, height, HardwareBuffer.RGBA_8888, 1,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
        this.image = nextHandle.getAndIncrement();
    }

    /**
     * The image's handle, 0 once released.
     */
    public long GetVkImage() {
        return image;
    }

    public Object GetHardwareBuffer() {
        return hardwareBuffer;
    }

    public void Release() {
        if (hardwareBuffer != null) {
            hardwareBuffer.close();
            hardwareBuffer = null;
        }
        image = 0;
    }
}
