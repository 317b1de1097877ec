/*
 * Stand-in for the unifix native patcher (libunifix's Java face), which no registry serves. It applies a patch in
 * bsdiff's format (io.sigpipe:jbsdiff) to the old file and writes the new one. 0 is success, -1 a failure.
 */
package com.netease.unifix;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class PatchRaw {
    private PatchRaw() {
    }

    /** listener: the native progress listener, not used here. */
    public static int patch(String oldPath, String patchPath, String newPath, Object listener) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(patchPath)), out);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
