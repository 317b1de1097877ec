/*
 * LastIntegerSelector subclass built with the given interval; it adds no behaviour of its own.
 */
package com.netease.glfacedetect.activity;

import com.netease.glfacedetect.utils.LastIntegerSelector;

class FaceDetectTimer extends LastIntegerSelector
{

    FaceDetectTimer(final FaceDetectActivity activity, long interval)
    {
        super(interval);
    }
}
