package com.netease.ntunisdk.unifix.util;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Applies a diff in bsdiff's format (diff_arithmetic 1) to the old APK. The new APK is written in the work
 * directory first and moved to its place once whole. 0 is success, -1 a failure.
 */
public final class BsDiffPatcher {
    private static final String TAG = "BsDiffPatcher";

    private BsDiffPatcher() {
    }

    public static int patch(String oldPath, String diffPath, String newPath, String workDir) {
        File work = new File(workDir);
        File part = new File(work, new File(newPath).getName() + ".part");
        try {
            if (!work.isDirectory() && !work.mkdirs()) {
                return -1;
            }
            try (OutputStream out = new FileOutputStream(part)) {
                Patch.patch(Files.readAllBytes(new File(oldPath).toPath()), Files.readAllBytes(new File(diffPath).toPath()),
                        out);
            }
            File target = new File(newPath);
            target.delete();
            return part.renameTo(target) ? 0 : -1;
        } catch (Throwable e) {
            Logger2.logError(TAG, "patch: " + e);
            part.delete();
            return -1;
        }
    }
}
