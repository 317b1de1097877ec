package com.netease.ntunisdk.unifix;

import android.os.Handler;
import android.os.Message;

import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.StepProgressReporter;

import java.io.File;
import java.util.TimerTask;

/**
 * Polls the growing output file of a patch and reports its progress as message 4001. The patch matcher cancels the
 * timer once the patch call returns, whether it succeeded or failed.
 */
final class ApkPatchProgressTask extends TimerTask {
    private static final String TAG = "UniFixMatchPatch";
    private final File newApkNameFile;
    private final int newApkSize;
    private final Handler handler;

    ApkPatchProgressTask(UniFixPatchMatcher matcher, File newApkFile, int newApkSize, Handler handler) {
        this.newApkNameFile = newApkFile;
        this.newApkSize = newApkSize;
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            Logger2.logVerbose(TAG, "tryPatchApk patched length: " + newApkNameFile.length());
            // Progress is bytes written so far over the expected size, capped at 99 so
            // that 100 is only ever sent after the patch returns 0. For example,
            // 30000000 of a new_apk_size of 120000000 gives 25. The default size of 1
            // keeps the divisor non-zero.
            float progress = ((float) newApkNameFile.length() / newApkSize) * 100.0f;
            Logger2.logVerbose(TAG, "tryPatchApk progress: " + progress);
            progress = progress >= 100.0f ? 99.0f : progress; // 合包成功后才发送100
            if (progress > 0) {
                StepProgressReporter.reportStep("apk", "apk_patch", progress, null);
            }

            Message message = Message.obtain();
            message.what = UniFixHandlerThread.MSG_PATCH_PROGRESS;
            message.arg1 = (int) progress;
            handler.sendMessage(message);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
