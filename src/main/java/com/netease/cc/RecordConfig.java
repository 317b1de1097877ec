package com.netease.cc;

import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;

import com.netease.cc.ccvkimage.CCHBuffer;
import com.netease.cc.ccvkimage.CCVkImage;

/**
 * The Java-side sources of a capture, handed to RecordLib.StartCapture: a MediaProjection for
 * screen capture, a game texture with its EGL context, or a hardware buffer that a Vulkan image
 * (primary) or pushed RGBA frames (secondary) are written to.
 */
public class RecordConfig {
    private final MediaProjection mediaProjection;
    private final int textureId;
    private final EGLContext sharedContext;
    private final Object[] flipRotation;
    private final CCVkImage primaryBufferProvider;
    private final CCHBuffer secondaryBufferProvider;
    private final HardwareBuffer hardwareBuffer;

    private RecordConfig(Builder builder) {
        this.mediaProjection = builder.mediaProjection;
        this.textureId = builder.textureId;
        this.sharedContext = builder.sharedContext;
        this.flipRotation = builder.flipRotation;
        this.primaryBufferProvider = builder.primaryBufferProvider;
        this.secondaryBufferProvider = builder.secondaryBufferProvider;
        this.hardwareBuffer = builder.hardwareBuffer;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    /**
     * -1 when no game texture was given.
     */
    public int getTextureId() {
        return textureId;
    }

    public EGLContext getSharedContext() {
        return sharedContext;
    }

    /**
     * [hFlip, vFlip, rotation], or null.
     */
    public Object[] getFlipRotation() {
        return flipRotation;
    }

    public CCVkImage getPrimaryBufferProvider() {
        return primaryBufferProvider;
    }

    public CCHBuffer getSecondaryBufferProvider() {
        return secondaryBufferProvider;
    }

    public HardwareBuffer getHardwareBuffer() {
        return hardwareBuffer;
    }

    public static class Builder {
        private MediaProjection mediaProjection;
        private int textureId = -1;
        private EGLContext sharedContext;
        private Object[] flipRotation;
        private CCVkImage primaryBufferProvider;
        private CCHBuffer secondaryBufferProvider;
        private HardwareBuffer hardwareBuffer;

        public Builder withScreenCapture(MediaProjection mediaProjection) {
            this.mediaProjection = mediaProjection;
            return this;
        }

        public Builder withGameTexture(int textureId, EGLContext sharedContext, Object[] flipRotation) {
            this.textureId = textureId;
            this.sharedContext = sharedContext;
            this.flipRotation = flipRotation;
            return this;
        }

        public Builder withVulkanCapture(CCVkImage image) {
            this.primaryBufferProvider = image;
            return this;
        }

        public Builder withVulkanCapture(CCHBuffer buffer) {
            this.secondaryBufferProvider = buffer;
            return this;
        }

        public Builder withVulkanCapture(HardwareBuffer hardwareBuffer) {
            this.hardwareBuffer = hardwareBuffer;
            return this;
        }

        public RecordConfig build() {
            return new RecordConfig(this);
        }
    }
}
