/*
 * Holds one process-wide offset, in seconds, that is added to the device clock to give server
 * time.
 */
package com.netease.mpay.widget;

public abstract class ServerTime {

    private static long offset;

    public static void setOffset(long v) {
        // Offsets of up to 600 seconds either way count as zero. setOffset(300) stores 0, while
        // setOffset(-601) stores -601.
        if (Math.abs(v) <= 10 * 60) {
            v = 0;
        }
        ServerTime.offset = v;
    }

    public static long getOffset() {
        return offset;
    }

    public static long getServerTimeSec() {
        return System.currentTimeMillis() / 1000 + offset;
    }
}
