/*
 * Timing for both outcomes is measured from the startTime that onDexStart records, so onDexStart
 * must run before either result callback. A success also clears the other files in its output
 * directory and reports the split_optimize step at 100 before the task's path is handed to
 * access$7800.
 */
package com.netease.ntunisdk.unifix;

import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.StepProgressReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Reports the result of optimizing the new apk's dex and continues the update flow.
final class UniFixBase$UIHandler$2$1 implements DexOptimizer.DexOptCallback {
    /**
     * Stays 0 until onDexStart runs; if it is never set, the logged use times equal the current
     * epoch millis.
     */
    long startTime;
    final UniFixBase$UIHandler$2 task;
    UniFixBase$UIHandler$2$1(final UniFixBase$UIHandler$2 arg1) {
        this.task = arg1;
    }

    @Override
    public void onDexFailed(File file0) {
        Logger2.logInfo("UniFixBase", "fail to parallel optimize dex |  use time : " + file0.getPath() + " | " + (System.currentTimeMillis() - this.startTime));
        // A failed optimization still passes the path on, so the flow does not stop here.
        UniFixBase.UIHandler.access$7800(this.task.uiHandler, this.task.path);
    }

    @Override
    public void onDexOptimized(File file0, File file1) {
        String apkSplitDirPrefix;
        try {
            Logger2.logInfo("UniFixBase", "success to parallel optimize dex | opt file | opt file size | use time : " + file0.getPath() + " | " + file1.getPath() + " | " + file1.length() + " | " + (System.currentTimeMillis() - this.startTime));
            String s = file1.getPath();
            // Cleanup runs only when the output path contains optimize_dex, the directory that
            // UniFixBase$UIHandler$2 creates.
            if(s.contains("optimize_dex")) {
                apkSplitDirPrefix = file1.getName();
                Logger2.logInfo("UniFixBase", "onSuccess fileName : " + apkSplitDirPrefix);
                // keep only the freshly optimized file in its directory
                List<String> list0 = new ArrayList<>();
                list0.add(apkSplitDirPrefix);
                FileUtils.clearFiles(file1.getParent(), list0);
            }
            StepProgressReporter.reportStep("apk", "split_optimize", 100.0f, null);
            UniFixBase.UIHandler.access$7800(this.task.uiHandler, this.task.path);
        }
        catch(Throwable throwable0) {
            // An exception thrown before access$7800 is only printed, so in that case the path is
            // not passed on.
            throwable0.printStackTrace();
        }
    }

    @Override
    public void onDexStart(File file0) {
        this.startTime = System.currentTimeMillis();
        Logger2.logInfo("UniFixBase", "onStart : start to parallel optimize dex | size : " + file0.getPath() + " | " + file0.length());
    }
}
