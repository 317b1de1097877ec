/*
 * Pairs one camera frame's bytes with its timestamp.
 */
package com.netease.glfacedetect.utils;

class FrameBuffer {

    byte[] data;
    long timestamp;
}
