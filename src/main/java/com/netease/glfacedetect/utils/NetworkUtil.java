/*
 * Declares NetworkSpeedMode, the low, normal, high and unknown speed classes.
 */
package com.netease.glfacedetect.utils;

public class NetworkUtil {
    public enum NetworkSpeedMode {
        LOW,
        NORMAL,
        HIGH,
        UNKNOWN
    }
}
