/*
 * Bounds come from System.currentTimeMillis; endTime 0 means the window is still open.
 */
package com.netease.glfacedetect.utils;

class TimeWindow {

    //动作期望时间(默认结束时间>开始时间)
    public long startTime = 0, endTime = 0;
}
