/*
 * Stand-in for the Java face of the epay security library (native "seclib", not part of this project). It checks the
 * runtime from Java: root (an su binary on the path), simulator (the build's fingerprint, hardware or product of an
 * emulator), debug (a debugger attached or the app debuggable) and hook (a frame of the given exception's stack
 * trace from a class whose name holds one of the keywords and is not under com.netease).
 */
package com.netease.epay.brick.seclib;

import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Reh {
    private static final Reh INSTANCE = new Reh();

    public static Reh getReh() {
        return INSTANCE;
    }

    public List<EnvInfo> getEnvInfos(Exception trace, String[] keywords) {
        List<EnvInfo> infos = new ArrayList<>();
        infos.add(new EnvInfo("root", isRooted() ? 1 : 0));
        infos.add(new EnvInfo("simulator", isSimulator() ? 1 : 0));
        infos.add(new EnvInfo("debug", Debug.isDebuggerConnected() ? 1 : 0));
        infos.add(new EnvInfo("hook", isHooked(trace, keywords) ? 1 : 0));
        return infos;
    }

    private static boolean isRooted() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(":")) {
                if (new File(dir, "su").exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSimulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("robolectric")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || String.valueOf(Build.PRODUCT).contains("sdk");
    }

    private static boolean isHooked(Exception trace, String[] keywords) {
        for (StackTraceElement frame : trace.getStackTrace()) {
            String name = frame.getClassName().toLowerCase();
            if (name.startsWith("com.netease.")) {
                continue;
            }
            for (String keyword : keywords) {
                if (name.contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }
}
