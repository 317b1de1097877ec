/*
 * Runs the update steps of the hot-fix flow on one background looper thread. Callers build a
 * Message, with a Context in obj and string arguments in a Bundle, and post it to WorkerHandler.
 * WorkerHandler queries for updates, checks file MD5s, patches a new APK from a diff, splits the
 * APK, sends a first-time report or wipes related files. It then posts the outcome to the static
 * uiHandler. Setup order matters: start(), then setWorkerHandler(), then setUpdateStateListener()
 * and setUiHandler(). When the worker or uiHandler is missing, the step ends by telling the
 * listener UPDATE_FINISHED.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.util.ApkLibSplitUtil;
import com.netease.ntunisdk.unifix.util.BsDiffPatcher;
import com.netease.ntunisdk.unifix.util.DynamicBgImageUtil;
import com.netease.ntunisdk.unifix.util.FileMd5Verifier;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.StepProgressReporter;
import com.netease.ntunisdk.unifix.util.TimeStatistics;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;
import com.netease.unifix.PatchRaw;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

import org.json.JSONArray;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;

/**
 * Being a HandlerThread, it owns the looper that WorkerHandler is bound to, and its private
 * constructors leave getInstance() as the way to obtain it.
 */
public final class UniFixHandlerThread extends HandlerThread {
    private static final String TAG = "UniFixHandlerThread";
    public static final int MSG_UPDATE_START = 2000;
    public static final int MSG_UPDATE_QUERY_DONE = 2001;
    public static final int MSG_UPDATE_ERROR = 2002;
    /**
     * From 3000 to 6000 each step follows one pattern: the round x000 code is posted to the worker
     * to start it, and x002 carries its DONE result to uiHandler. Progress goes to uiHandler in
     * arg1 as a whole percent, under 3003 and 5003 for the match steps and 4001 for the patch
     * step.
     */
    public static final int MSG_MATCH_DIFF = 3000;
    static final int MSG_MATCH_DIFF_EXTRA = 3001;
    static final int MSG_MATCH_DIFF_DONE = 3002;
    static final int MSG_MATCH_DIFF_PROGRESS = 3003;
    static final int MSG_PATCH_APK = 4000;
    static final int MSG_PATCH_PROGRESS = 4001;
    static final int MSG_PATCH_DONE = 4002;
    public static final int MSG_MATCH_APK = 5000;
    static final int MSG_MATCH_APK_EXTRA = 5001;
    static final int MSG_MATCH_APK_DONE = 5002;
    static final int MSG_MATCH_APK_PROGRESS = 5003;
    static final int MSG_SPLIT_APK = 6000;
    static final int MSG_SPLIT_APK_EXTRA = 6001;
    static final int MSG_SPLIT_APK_DONE = 6002;
    public static final int MSG_SPLIT_APK_PROGRESS = 6003;
    /**
     * These lower codes are requests handled on the worker. 1000 is also reused as the what of the
     * query result posted back to uiHandler, and 1100 is the what that forwardToUi stamps on
     * copied messages.
     */
    static final int MSG_FIRST_TIME_REPORT = 800;
    static final int MSG_DELETE_FILES = 900;
    static final int MSG_QUERY_UPDATE = 1000;
    static final int MSG_FORWARD_TO_UI = 1100;

    /**
     * Null until setWorkerHandler() runs, and set back to null by quit() and quitSafely(). The
     * patch, split and match senders treat null as a finished update, and queryUpdate returns
     * false.
     */
    WorkerHandler workerHandler;
    /**
     * Static so WorkerHandler, a static nested class, can post results here; results arrive on
     * whichever looper this handler was built for.
     */
    static Handler uiHandler;
    /**
     * Serves the senders' fallback. WorkerHandler keeps its own copy, which setWorkerHandler does
     * not fill, so set the listener after the worker exists or the worker's failures are only
     * logged.
     */
    private UniFixUpdateStateListener updateStateListener;

    private static UniFixHandlerThread instance;

    /**
     * Lazily creates the thread on first call. After quit() or quitSafely() clears instance, the
     * next call returns a new, unstarted thread that must be started and given a worker again.
     */
    public static UniFixHandlerThread getInstance() {
        Logger2.logInfo(TAG, "getInstance");
        if (instance == null) {
            instance = new UniFixHandlerThread(TAG);
        }
        return instance;
    }

    private UniFixHandlerThread(String name) {
        super(name);
    }

    private UniFixHandlerThread(String name, int priority) {
        super(name, priority);
    }

    /**
     * Replaces the target for all results and progress. Setting null makes later results fall back
     * to the listener and drops progress updates.
     */
    public static void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * 发送首次上报事件
     * @param event 首次上报事件
     */
    private void sendFirstTimeReport(UniFixBase event) {
        // The worker calls firstTimeReport() on the background thread, and only when obj is a
        // UniFixBase; workerHandler must already exist here.
        Message msg = Message.obtain();
        msg.what = MSG_FIRST_TIME_REPORT;
        msg.obj = event;
        workerHandler.sendMessage(msg);
    }

    /**
     * The worker ignores the request if obj is not a Context; otherwise it runs
     * deleteAllUfRelatedFiles on its thread.
     */
    private void sendDeleteFiles(Context context) {
        Message msg = Message.obtain();
        msg.what = MSG_DELETE_FILES;
        msg.obj = context;
        workerHandler.sendMessage(msg);
    }

    /**
     * copyFrom brings over arg1, arg2, obj and a copy of the data Bundle, and then what is
     * overwritten with 1100, so the original code is lost. For example, a message with what 3002
     * and arg1 7 arrives as what 1100, arg1 7. Returns false when no uiHandler is set, leaving the
     * caller to handle the message.
     */
    static boolean forwardToUi(Message msg) {
        if (uiHandler != null) {
            Message uiMsg = Message.obtain();
            uiMsg.copyFrom(msg);
            uiMsg.what = MSG_FORWARD_TO_UI;
            uiHandler.sendMessage(uiMsg);
            return true;
        }
        return false;
    }

    /**
     * Returns false, without posting, when context, handlerThread or workerHandler is null. The
     * Bundle keys must match those read in handleQueryUpdate. The query's own result code comes
     * back later as what 1000 on uiHandler, not through this return value.
     */
    private boolean queryUpdate(UniFixHandlerThread handlerThread, Context context, String postUrlPath, String getUrlPath, String directory) {
        if (context == null) {
            Logger2.logError(TAG, "queryUpdate: context is null");
            return false;
        }
        Logger2.logInfo(TAG, "queryUpdate...postUrlPath | getUrlPath | directory | configInfoFileName : " + postUrlPath + " | " + getUrlPath + " | " + directory);
        Message msg = Message.obtain();
        msg.what = MSG_QUERY_UPDATE;
        msg.obj = context;
        Bundle bundle = new Bundle();
        bundle.putString("postUrlPath", postUrlPath);
        bundle.putString("getUrlPath", getUrlPath);
        bundle.putString("directory", directory);
        msg.setData(bundle);
        if (handlerThread == null || workerHandler == null) {
            Logger2.logError(TAG, "queryUpdate: mWorkerHandler is null");
            return false;
        }
        workerHandler.sendMessage(msg);
        return true;
    }

    private Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * 通知更新完成
     * @param ufCode
     */
    private void notifyUpdateFinished(int ufCode) {
        // Reports to the outer listener; with none set, the finish is only logged and the caller
        // gets no callback.
        if (updateStateListener != null) {
            updateStateListener.onUniFixUpdateFinish(ufCode, null);
        } else {
            Logger2.logError(TAG, "uniFixUpdateStateListener null");
        }
    }

    /**
     * 拼接APK
     * @param context 上下文
     * @param diffPath diff文件路径
     */
    void patchApk(Context context, String diffPath) {
        // Queues the patch step. With no worker, the flow ends at once with UPDATE_FINISHED
        // instead of a MSG_PATCH_DONE result.
        Logger2.logInfo(TAG, "patchApk ");
        Message msg = Message.obtain();
        msg.what = MSG_PATCH_APK;
        msg.obj = context;
        Bundle bundle = new Bundle();
        bundle.putString("diffPath", diffPath);
        msg.setData(bundle);
        if (workerHandler != null) {
            workerHandler.sendMessage(msg);
        } else {
            Logger2.logError(TAG, "patchApk: mWorkerHandler is null");
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
        }
    }

    /**
     * 拆分APK
     * @param context 上下文
     * @param apkPath APK路径
     * @param targetDir 目标路径
     */
    void splitApk(Context context, String apkPath, String targetDir) {
        // The keys filePath and outputPath are the ones handleSplitApk reads. The split result
        // code later reaches uiHandler as arg1 of MSG_SPLIT_APK_DONE.
        Logger2.logInfo(TAG, "splitApk: ");
        Message msg = Message.obtain();
        msg.what = MSG_SPLIT_APK;
        msg.obj = context;
        Bundle bundle = new Bundle();
        bundle.putString("filePath", apkPath);
        bundle.putString("outputPath", targetDir);
        msg.setData(bundle);
        if (workerHandler != null) {
            workerHandler.sendMessage(msg);
        } else {
            Logger2.logError(TAG, "splitApk: mWorkerHandler is null");
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
        }
    }

    /**
     * Also pushes the listener into an existing worker, because WorkerHandler reports failures
     * through its own copy.
     */
    public final void setUpdateStateListener(UniFixUpdateStateListener listener) {
        updateStateListener = listener;
        if (workerHandler != null) {
            workerHandler.updateStateListener = listener;
        }
    }

    /**
     * 主APK Md5值比对
     * @param md5 Md5值
     * @param apkPath APK路径
     */
    public final void matchApk(String md5, String apkPath) {
        // No Context is attached because the worker needs only the path and the expected MD5. It
        // answers with MSG_MATCH_APK_DONE carrying isEqualsApkMd5.
        Logger2.logInfo(TAG, "matchApk...");
        Message msg = Message.obtain();
        msg.what = MSG_MATCH_APK;
        Bundle bundle = new Bundle();
        bundle.putString("md5", md5);
        bundle.putString("apkPath", apkPath);
        msg.setData(bundle);
        if (workerHandler != null) {
            workerHandler.sendMessage(msg);
        } else {
            Logger2.logError(TAG, "matchApk: mWorkerHandler is null");
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
        }
    }

    /**
     * Diff文件Md5值比对
     * @param md5 Md5值
     * @param diffName Diff文件名称
     * @param dirPath Diff文件所在目录
     */
    public final void matchDiff(String md5, String diffName, String dirPath) {
        // The worker joins directory and diffName with File.separator, so /data/uf and a.diff give
        // /data/uf/a.diff. The answer is MSG_MATCH_DIFF_DONE carrying isEqualsDiffMd5.
        Logger2.logInfo(TAG, "matchDiff...md5 | diffName | directory : " + md5 + " | " + diffName + " | " + dirPath);
        Message msg = Message.obtain();
        msg.what = MSG_MATCH_DIFF;
        Bundle bundle = new Bundle();
        bundle.putString("md5", md5);
        bundle.putString("diffName", diffName);
        bundle.putString("directory", dirPath);
        msg.setData(bundle);
        if (workerHandler != null) {
            workerHandler.sendMessage(msg);
        } else {
            Logger2.logError(TAG, "matchDiff: mWorkerHandler is null");
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
        }
    }

    /**
     * getLooper() blocks until the started thread has prepared its looper and returns null if the
     * thread was never started, so call start() first. A second call keeps the existing worker.
     */
    public final void setWorkerHandler() {
        Logger2.logInfo(TAG, "setmWorkerHandler: ");
        if (workerHandler == null) {
            workerHandler = new WorkerHandler(getLooper());
        }
    }

    @Override
    protected final void onLooperPrepared() {
        // Only logs; the worker is created in setWorkerHandler, not here.
        Logger2.logInfo(TAG, "onLooperPrepared: ");
        super.onLooperPrepared();
    }

    @Override
    public final boolean quit() {
        // Clearing the fields first makes later senders take their no-worker path, and the
        // singleton is rebuilt on the next getInstance(). quit() drops messages still queued, so a
        // step waiting in the queue never runs or reports.
        Logger2.logInfo(TAG, "quit...");
        workerHandler = null;
        instance = null;
        return super.quit();
    }

    @Override
    public final boolean quitSafely() {
        // Clears the same fields as quit(), but the looper first delivers messages already due.
        // Queued steps therefore still run and post results through the static uiHandler.
        Logger2.logInfo(TAG, "quitSafely...");
        workerHandler = null;
        instance = null;
        return super.quitSafely();
    }

    @Override
    public final void run() {
        Logger2.logInfo(TAG, "run: threadName : " + Thread.currentThread().getName());
        super.run();
    }

    @Override
    public final synchronized void start() {
        Logger2.logInfo(TAG, "start: ");
        // isAlive() makes repeated calls harmless while the thread runs. A thread that has ended
        // cannot be started again; since quit clears instance, getInstance() hands out a fresh
        // thread instead.
        if (isAlive()) {
            return;
        }
        super.start();
    }

    /**
     * Executes each step on the background looper. Being static, it reaches the outer static
     * uiHandler but not the outer listener, and it keeps the verifiers of the latest run in
     * fields.
     */
    final static class WorkerHandler extends Handler {
        // 更新状态监听器
        UniFixUpdateStateListener updateStateListener;
        // 主工程APk文件Md5值比较器
        private FileMd5Verifier apkMatcher;
        // Diff文件Md5值比较器
        private FileMd5Verifier diffMatcher;

        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Any Throwable from a step, including runtime errors in the patch or split libraries,
            // ends the flow with UPDATE_FINISHED on the worker's listener. Codes not listed, such
            // as the result codes, are ignored.
            try {
                switch (msg.what) {
                    case MSG_MATCH_DIFF:
                        handleMatchDiff(msg);
                        break;
                    case MSG_MATCH_APK:
                        handleMatchApk(msg);
                        break;
                    case MSG_PATCH_APK:
                        handlePatchApk(msg);
                        break;
                    case MSG_QUERY_UPDATE:
                        handleQueryUpdate(msg);
                        break;
                    case MSG_FIRST_TIME_REPORT:
                        // The instanceof checks turn a wrong or null obj into a silent no-op.
                        if (msg.obj instanceof UniFixBase) {
                            ((UniFixBase) (msg.obj)).firstTimeReport();
                        }
                        break;
                    case MSG_DELETE_FILES:
                        if (msg.obj instanceof  Context) {
                            deleteAllUfRelatedFiles((Context) msg.obj);
                        }
                        break;
                    case MSG_SPLIT_APK:
                        handleSplitApk(msg);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                if (Logger2.DEBUG_ENABLED) {
                    e.printStackTrace();
                }
                notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
            }
        }

        private void setListener(UniFixUpdateStateListener updateStateListener) {
            this.updateStateListener = updateStateListener;
        }

        /**
         * 主工程APK拆分处理
         * @param msg Message消息
         */
        private void handleSplitApk(Message msg) {
            Logger2.logInfo(TAG, "splitApk: ");
            // Each step reports 0 at start, 100 on success and -1 with a reason on failure, under
            // the apk stage and the step's name.
            StepProgressReporter.reportStep("apk", "split_optimize", 0f, null);
            // result stays -1 if obj is not a Context or the split throws IOException. Any value
            // other than 0 is reported as a failed optimize step, while the raw code still goes to
            // uiHandler, which is also passed to ApkLibSplitUtil.
            int result = -1;
            Bundle data = msg.getData();
            String apkPath = data.getString("filePath");
            String targetDir = data.getString("outputPath");
            if (msg.obj instanceof Context) {
                Context context = (Context) msg.obj;
                try {
                    result = ApkLibSplitUtil.splitApk(context, apkPath, targetDir, uiHandler);
                } catch (IOException e) {
                    Logger2.logError(TAG, "splitApk IOException: " + e.getMessage());
                }
            }
            if (result != 0) {
                StepProgressReporter.reportStep("apk", "split_optimize", -1, "optimize dex failed");
            }
            sendResultMessage(MSG_SPLIT_APK_DONE, result);
        }

        /**
         * Diff文件Md5值比较处理
         * @param msg Message消息
         */
        private void handleMatchDiff(Message msg) {
            Logger2.logInfo(TAG, "matchDiff...");
            Bundle data = msg.getData();
            String diffMd5 = data.getString("md5");
            String diffName = data.getString("diffName");
            String diffDir = data.getString("directory");
            // A missing Bundle key becomes the text null inside the path. For example, directory
            // /x and diffName p.diff give /x/p.diff.
            String diffPath = diffDir + File.separator + diffName;
            StepProgressReporter.reportStep("apk", "diff_match", 0f, null);
            diffMatcher = new FileMd5Verifier(diffPath, diffMd5, new FileMd5Verifier.ProgressListener() {
                @Override
                public final void onProgress(float progress) {
                    try {
                        Logger2.logInfo(TAG, "matchDiff... progress: " + progress);
                        StepProgressReporter.reportStep("apk", "diff_match", progress, null);
                        if (uiHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = MSG_MATCH_DIFF_PROGRESS;
                            // Progress is cut to a whole number, so 57.9 becomes 57. The
                            // surrounding try/catch keeps a reporting error from interrupting the
                            // verification.
                            msg.arg1 = (int) progress;
                            uiHandler.sendMessage(msg);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // verify() runs synchronously on this thread; its true or false result is what reaches
            // uiHandler under isEqualsDiffMd5.
            boolean isEqualsDiffMd5 = diffMatcher.verify();
            if (isEqualsDiffMd5) {
                StepProgressReporter.reportStep("apk", "diff_match", 100f, null);
            } else {
                StepProgressReporter.reportStep("apk", "diff_match", -1, "diff md5 not match");
            }
            Logger2.logInfo(TAG, "isEqualsDiffMd5: " + isEqualsDiffMd5);
            Message diffMsg = Message.obtain();
            diffMsg.what = MSG_MATCH_DIFF_DONE;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isEqualsDiffMd5", isEqualsDiffMd5);
            diffMsg.setData(bundle);
            if (uiHandler != null) {
                uiHandler.sendMessage(diffMsg);
            } else {
                Logger2.logWarning(TAG, "matchDiff: mUIHandler is null");
                notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
            }
        }

        /**
         * APK拼接
         * @param msg Message消息
         */
        private void handlePatchApk(Message msg) {
            Logger2.logInfo(TAG, "patchApk...");
            StepProgressReporter.reportStep("apk", "apk_patch", 0f, null);
            // Patching needs a Context, a non-empty base APK path, and non-empty new_apk_name and
            // new_apk_md5 properties. If any is missing, nothing is patched and isPatchSuccess
            // stays false.
            boolean isPatchSuccess = false;
            if (msg.obj instanceof Context) {
                Bundle bundle = msg.getData();
                String diffPath = bundle.getString("diffPath");
                Context context = (Context) msg.obj;
                UniFixPatchMatcher patchMatcher = UniFixPatchMatcher.getInstance();
                Handler handler = uiHandler;
                Logger2.logInfo("UniFixMatchPatch", "tryPatchApk...");
                String oldApkPath = DataInfoUtil.getBaseApkPath(context);
                Logger2.logInfo("UniFixMatchPatch", "tryPatchApk oldApkPath : " + oldApkPath);
                if (!TextUtils.isEmpty(oldApkPath)
                        && !TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_name", ""))
                        && !TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_md5", ""))) {
                    // The output directory is created if absent, and the new APK is written as
                    // new_apk_name inside it.
                    String newApkDir = UniFixUtils.getNewApkDir(context);
                    File newApkDirFile = new File(newApkDir);
                    if (!newApkDirFile.exists()) {
                        newApkDirFile.mkdirs();
                    }
                    String newApkPath = newApkDir + File.separator + ShareFunc.getPropStr("new_apk_name");
                    // new_apk_size, default 1, is the size given to the progress task along with
                    // the output file.
                    int newApkSize = ShareFunc.getPropInt("new_apk_size", 1);
                    Logger2.logVerbose("UniFixMatchPatch", "tryPatchApk newApkSize: " + newApkSize);
                    Logger2.logVerbose("UniFixMatchPatch", "tryPatchApk uniFixApkPath: " + newApkPath);
                    // Progress is reported only when uiHandler is set: 0 now, then an
                    // ApkPatchProgressTask every 1500 ms after a first delay of 1500 ms, and 100
                    // after a successful patch.
                    if (handler != null) {
                        File newApkFile = new File(newApkPath);
                        Message progressMsg = Message.obtain();
                        progressMsg.what = MSG_PATCH_PROGRESS;
                        progressMsg.arg1 = 0;
                        handler.sendMessage(progressMsg);
                        // 定时上报拼接进度
                        patchMatcher.patchTimer = new Timer();
                        patchMatcher.patchTimer.schedule(new ApkPatchProgressTask(patchMatcher, newApkFile, newApkSize, handler), 1500L, 1500L);
                    }
                    // patchStart and patchEnd bracket only the patch call, whichever algorithm
                    // runs.
                    TimeStatistics.patchStart = System.currentTimeMillis();
                    int patchResult;
                    // diff_arithmetic picks the algorithm: 1 runs BsDiffPatcher with a temp path
                    // under the external files dir, and 2 runs PatchRaw. Any other value,
                    // including a missing property read as -1, yields -1 and counts as failure.
                    if (ShareFunc.getPropInt("diff_arithmetic", -1) == 1) {
                        patchResult = BsDiffPatcher.patch(oldApkPath, diffPath, newApkPath,
                                context.getExternalFilesDir(null) + File.separator + "temp");
                    } else if (ShareFunc.getPropInt("diff_arithmetic", -1) == 2) {
                        patchResult = PatchRaw.patch(oldApkPath, diffPath, newApkPath, null);
                    } else {
                        patchResult = -1;
                    }
                    Logger2.logInfo("UniFixMatchPatch", "tryPatchApk patchResult : " + patchResult);
                    // The timer is stopped before the result is handled so no further progress
                    // ticks follow the final 100. It is kept on UniFixPatchMatcher, so it is
                    // cleared there.
                    if (patchMatcher.patchTimer != null) {
                        patchMatcher.patchTimer.cancel();
                    }
                    patchMatcher.patchTimer = null;
                    // The raw code is stored under patch_result_code whatever it is; only 0 counts
                    // as success.
                    ShareFunc.setPropInt("patch_result_code", patchResult);
                    boolean patchSucceeded = patchResult == 0;
                    TimeStatistics.patchEnd = System.currentTimeMillis();
                    TimeStatistics.report(patchSucceeded, false);
                    if (patchResult == 0) {
                        if (handler != null) {
                            Message progressMsg = Message.obtain();
                            progressMsg.what = MSG_PATCH_PROGRESS;
                            progressMsg.arg1 = 100;
                            handler.sendMessage(progressMsg);
                        }
                        isPatchSuccess = true;
                    }
                }
            }
            if (isPatchSuccess) {
                StepProgressReporter.reportStep("apk", "apk_patch", 100f, null);
            } else {
                StepProgressReporter.reportStep("apk", "apk_patch", -1f, "apk patch failed");
            }
            Message patchMsg = Message.obtain();
            patchMsg.what = MSG_PATCH_DONE;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPatchSuccess", isPatchSuccess);
            patchMsg.setData(bundle);
            // Without uiHandler, the outcome reaches nobody except through the listener's generic
            // UPDATE_FINISHED.
            if (uiHandler != null) {
                uiHandler.sendMessage(patchMsg);
            } else {
                Logger2.logWarning(TAG, "patchApk: mUIHandler is null");
                notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
            }
        }

        /**
         * APK文件Md5值比较处理
         * @param msg Message消息
         */
        private void handleMatchApk(Message msg) {
            // Same flow as handleMatchDiff but on the APK at apkPath. The result travels as
            // isEqualsApkMd5 in MSG_MATCH_APK_DONE and progress as MSG_MATCH_APK_PROGRESS.
            Logger2.logInfo(TAG, "matchApk...");
            Bundle data = msg.getData();
            String apkMd5 = data.getString("md5");
            String apkPath = data.getString("apkPath");
            Logger2.logVerbose(TAG, "matchApk -> apkPath: " + apkPath);
            StepProgressReporter.reportStep("apk", "apk_match", 0f, null);
            apkMatcher = new FileMd5Verifier(apkPath, apkMd5, new FileMd5Verifier.ProgressListener() {
                @Override
                public final void onProgress(float progress) {
                    try {
                        Logger2.logInfo(TAG, "matchApk... progress: " + progress);
                        StepProgressReporter.reportStep("apk", "apk_match", progress, null);
                        if (uiHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = MSG_MATCH_APK_PROGRESS;
                            msg.arg1 = (int) progress;
                            uiHandler.sendMessage(msg);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            boolean isEqualsApkMd5 = apkMatcher.verify();
            if (isEqualsApkMd5) {
                StepProgressReporter.reportStep("apk", "apk_match", 100f, null);
            } else {
                StepProgressReporter.reportStep("apk", "apk_match", -1, "apk md5 not match");
            }
            Logger2.logVerbose(TAG, "matchApk -> isEqualsApkMd5: " + isEqualsApkMd5);
            Message matchMsg = Message.obtain();
            matchMsg.what = MSG_MATCH_APK_DONE;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isEqualsApkMd5", isEqualsApkMd5);
            matchMsg.setData(bundle);
            if (uiHandler != null) {
                uiHandler.sendMessage(matchMsg);
            } else {
                Logger2.logWarning(TAG, "matchApk: mUIHandler is null");
                notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
            }
        }

        /**
         * 查询更新处理
         * @param msg Message消息
         */
        private void handleQueryUpdate(Message msg) {
            Logger2.logInfo(TAG, "qUpdate...");
            // resultCode stays -1 when obj is not a Context. Otherwise it is UniFixPatchMatcher's
            // answer, called with the get URL before the post URL, the reverse of the outer
            // queryUpdate's parameter order.
            int resultCode = -1;
            if (msg.obj instanceof Context) {
                Context context = (Context) msg.obj;
                Bundle bundle = msg.getData();
                String getUrlPath = bundle.getString("getUrlPath");
                String postUrlPath = bundle.getString("postUrlPath");
                String directory = bundle.getString("directory");
                resultCode = UniFixPatchMatcher.getInstance().queryUpdate(context, getUrlPath, postUrlPath, directory);
                // The background image is loaded after every query that had a Context, whatever
                // the query's result.
                DynamicBgImageUtil.loadBgImage(context);
            }
            // The result goes back under what 1000, the same code that started the request, but on
            // uiHandler rather than the worker.
            sendResultMessage(MSG_QUERY_UPDATE, resultCode);
        }

        /**
         * Puts the code in arg1 under the given what. Without uiHandler the code is lost and the
         * listener hears only UPDATE_FINISHED.
         */
        private void sendResultMessage(int flag, int arg1) {
            Logger2.logInfo(TAG, "sendMsg flag | arg1 : " + flag + " | " + arg1);
            Message msg = Message.obtain();
            msg.what = flag;
            msg.arg1 = arg1;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            } else {
                notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
            }
        }

        /**
         * Uses the worker's own listener copy; if it was never set, the failure is only logged.
         */
        private void notifyUpdateFinished(int ufCode) {
            if (updateStateListener != null) {
                updateStateListener.onUniFixUpdateFinish(ufCode, null);
            } else {
                Logger2.logError(TAG, "uniFixUpdateStateListener null");
            }
        }

        /**
         * Wipes the root directory, the plugin directory, the unity info file and the uf_ver
         * directory in that order, keeping only the abis config value across the wipe.
         */
        private static void deleteAllUfRelatedFiles(Context context) {
            Logger2.logVerbose("VersionController4Test", "deleteAllUfRelatedFiles ->");
            JSONArray abiJson = null;
            // abis is read before the root directory is removed and written back afterwards. It is
            // kept only when it was a JSONArray; any other form is dropped.
            Object abiObject = SoFixUtils.getOtherConfigValue(context, "abis");
            if (abiObject instanceof JSONArray) {
                abiJson = (JSONArray) abiObject;
            }
            // delete the UniFix dir
            File unifixDir = SoFixUtils.getSoFixRootDir(context);
            SoFixUtils.deleteRecursively(unifixDir);

            //if delete unifix dir,put abiJson again
            if(abiJson != null) {
                SoFixBaseUtils.putOtherConfigValue(context, "abis", abiJson);
            }

            //delete the plugin dir
            String pluginDir = UniFixUtils.getDir(context);
            SoFixUtils.deleteRecursively(new File(pluginDir));

            //delete the unity info file
            File unityFile = UnityTools.getUnityInfoFile(context);
            SoFixUtils.deleteRecursively(unityFile);

            //delete the uf_ver dir
            File oldVerDir = context.getDir("uf_ver", Context.MODE_PRIVATE);
            SoFixUtils.deleteRecursively(oldVerDir);
        }
    }
}
