/*
 * Holds the Thumb enum listing thumbnail modes: internal, external and crop variants.
 */
package com.netease.glfacedetect.upload.nos;

public class NosUtil {
    public enum Thumb {
        Internal,
        Crop,
        CropTop,
        CropTop1Of5,
        CropBottom,
        External
    }
}
