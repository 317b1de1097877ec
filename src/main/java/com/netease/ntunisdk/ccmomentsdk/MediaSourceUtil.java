package com.netease.ntunisdk.ccmomentsdk;

/**
 * The capture's sources. A request's captureType numbers the video source as the recorder's
 * VideoTicker does: 1 game texture, 2 screen, 3 Vulkan (a hardware buffer, pushed RGBA frames or a
 * Vulkan image).
 */
public class MediaSourceUtil {

    public enum VideoSource {
        GAME_TEXTURE,
        SCREEN,
        VULKAN
    }

    public enum AudioSource {
        GAME_VOICE,
        MIC
    }

    /**
     * null for a missing or unknown captureType.
     */
    public static VideoSource parseVideoSource(Integer captureType) {
        if (captureType == null || captureType < 1 || captureType > VideoSource.values().length) {
            return null;
        }
        return VideoSource.values()[captureType - 1];
    }
}
