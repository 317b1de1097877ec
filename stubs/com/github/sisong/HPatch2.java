/*
 * Stand-in for HDiffPatch's native patcher (HPatch2), which no registry serves for Java. It applies a patch in
 * bsdiff's format (io.sigpipe:jbsdiff) to the old file and writes the new one. 0 is success, else an error code.
 */
package com.github.sisong;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class HPatch2 {
    public static final int ERROR_READ = 1;
    public static final int ERROR_PATCH = 2;

    private HPatch2() {
    }

    public static int patch2(String oldPath, String patchPath, String newPath) {
        byte[] old;
        byte[] patch;
        try {
            old = Files.readAllBytes(Paths.get(oldPath));
            patch = Files.readAllBytes(Paths.get(patchPath));
        } catch (IOException e) {
            return ERROR_READ;
        }
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(old, patch, out);
            return 0;
        } catch (Exception e) {
            return ERROR_PATCH;
        }
    }
}
