/*
 * Stand-in for the storage speed tester SDK (com.dev.storagespeed), which no registry serves. preCheck times the
 * write of a small file in the app's cache directory, off the main thread; the result is kept in writeKbPerSecond.
 */
package com.dev.storagespeed;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;

public final class Tester {
    private static final int TEST_BYTES = 256 * 1024;
    /** The last measured write speed, -1 before a check or after a failed one. */
    public static volatile long writeKbPerSecond = -1;

    private Tester() {
    }

    public static void preCheck(Activity activity) {
        final File file = new File(activity.getCacheDir(), "storage_speed.tmp");
        new Thread(() -> {
            long start = System.nanoTime();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[TEST_BYTES]);
                out.getFD().sync();
                long micros = Math.max(1, (System.nanoTime() - start) / 1000);
                writeKbPerSecond = TEST_BYTES / 1024 * 1000000L / micros;
            } catch (Exception e) {
                writeKbPerSecond = -1;
            } finally {
                file.delete();
            }
        }, "storage-speed").start();
    }
}
