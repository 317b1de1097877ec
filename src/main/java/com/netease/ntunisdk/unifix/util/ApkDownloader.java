/*
 * Downloads either a diff patch or a full APK through DownloadManager, turns the downloader's JSON
 * events into progress-bar and StepProgressReporter updates, and on success hands the file to the
 * shared UniFixHandlerThread for md5 matching. startDiffDownload defers to startFullApkDownload
 * whenever new_apk_address is stored. Each start method builds its request from ShareFunc
 * properties, sends a separate speed-limit request, resets the timing and throttle fields, and
 * registers one of two inner callbacks. Both callbacks repost their events to Worker's main
 * instance and also serve so-library batches, recognised by a so_download_ id prefix; those
 * batches use downloadIds, firstErrorCode, downloadReady and SoFixUtils.pendingKeys and end in a
 * LocalDownloadListener call. The static helpers rebuild the same target paths the requests write
 * to.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.thread.Worker;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.UniFixHandlerThread;
import com.netease.ntunisdk.unifix.UniFixPatchActivity;
import com.netease.ntunisdk.unifix.impl.NetworkCallbackImpl;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.StringMapUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;

public final class ApkDownloader {
    private static final String TAG = "DownloadUtil";
    /**
     * A weak reference does not keep the context alive, so get() can return null later; every use
     * re-reads it.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Byte count at the last apk progress update that passed the throttle; both start methods
     * reset it to 0 before submitting.
     */
    long lastDownloadedBytes = 0L;
    /**
     * Minimum byte advance between throttled apk progress updates, set to size/400 only when an
     * activity exists; otherwise it keeps its previous value, 0 at first, and then every advance
     * passes.
     */
    int progressStep = 0;
    /**
     * Cleared when an so task ends without success and set back to true when that so job's end
     * event arrives.
     */
    boolean downloadReady = true;
    int linkIndex;
    /**
     * First non-zero task code of the current so batch; later failures do not overwrite it. For
     * example, tasks failing with 3 and then 7 leave 3 until the job end resets it to 0.
     */
    int firstErrorCode;
    /**
     * Set from beginDownload's hasActivity flag; when true, so progress is written straight to
     * activity.progressUtil.
     */
    boolean showProgress;
    /**
     * Maps each so file's download path to its key in SoFixUtils.pendingKeys. While it is
     * non-null, the progress handlers take the so branch; the so job end sets it back to null.
     */
    HashMap<String, String> downloadIds;
    SoFixUpdater.LocalDownloadListener downloadListener;
    /**
     * Non-null only when the constructor's context is a UniFixPatchActivity; when it is null, the
     * finish handlers fall back to UniFixBase's UI handler or to the update listener.
     */
    UniFixPatchActivity activity = null;
    /**
     * Stops a second failure dialog from opening while one is shown; it is set just before show()
     * and cleared first thing in the dialog's result handler.
     */
    private boolean dialogShowing;
    long downloadStartTime;
    /**
     * Holds the first non-null listener passed to a start method and is never replaced, so a retry
     * that passes null still reports to the original listener.
     */
    private UniFixUpdateStateListener updateListener;
    /**
     * Callback of the most recent apk download, diff or full; beginDownload reuses it for so
     * batches and falls back to fullApkCallback when no apk download has run yet.
     */
    DownloadJobCallback callback;
    /**
     * One instance of each callback is kept and reused across downloads; all the progress and
     * dialog state they use lives in the outer fields.
     */
    final DownloadJobCallback fullApkCallback = new FullApkDownloadCallback();
    /**
     * Directory captured once at construction; the full-apk success path without an activity
     * builds its match path from it.
     */
    private String unifixDir;
    private final DownloadJobCallback diffCallback = new DiffDownloadCallback();

/**
 * Returns the file the diff download writes to: the unifix directory plus diff_name. When no name
 * is stored but diff_address is, the name is taken from the URL and cached. Any Throwable outside
 * the URL parsing yields an empty string.
 */
public static String getDiffApkDownloadPath(Context context) {

        try {
            String path = UniFixUtils.getDir(context);

            String name = ShareFunc.getPropStr("diff_name");
            String url = ShareFunc.getPropStr("diff_address", "");
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                //当name为空，或者没有记录缓存的时候 直接根据url
                try {
                    URL diffUrl = new URL(url);
                    // Takes the last path segment of the URL's file part; for example, a file part
                    // of /res/v3/patch.bin gives patch.bin.
                    name = diffUrl.getFile().substring(diffUrl.getFile().lastIndexOf(File.separatorChar) + 1);
                    // Caching the name keeps this helper and startDiffDownload on the same file
                    // name without parsing the URL again.
                    ShareFunc.setPropStr("diff_name", name);
                } catch (Exception exception) {
                    // A malformed URL is only logged; name stays as read and a path is still
                    // returned.
                    Logger2.logError(TAG, "getDiffApkDownloadPath: " + exception.getMessage());
                }
            }
            return path + File.separator + name;
        } catch (Throwable throwable) {
        }
        return "";
    }

    /**
     * Returns the target used when new_apk_address is set: the new-apk directory plus
     * new_apk_name, which is the filepath startFullApkDownload writes in that case. Any Throwable
     * yields an empty string.
     */
    public static String getNewApkPath(Context context) {
        try {
            String name = ShareFunc.getPropStr("new_apk_name", "");
            String path = UniFixUtils.getNewApkDir(context);
            return path + File.separator + name;
        } catch (Throwable throwable) {
        }
        return "";
    }

    /**
     * Returns the default full-apk target: the unifix directory, a subdirectory named by
     * DataInfoUtil.md5Str of apk_md5, then apk_name. This is the layout startFullApkDownload uses
     * when there is no new-apk address.
     */
    public static String getLatestApkDownloadPath(Context context) {


        try {
            String path = UniFixUtils.getDir(context);
            String md5 = ShareFunc.getPropStr("apk_md5", "");
            String name = ShareFunc.getPropStr("apk_name", "");
            String url = ShareFunc.getPropStr("apk_download_address", "");
            // Unlike the diff helper, the URL is parsed whenever apk_name is empty. An empty
            // apk_download_address then throws MalformedURLException, which is logged, and the
            // name stays empty.
            if (TextUtils.isEmpty(name)) {//当name为空，或者没有记录缓存的时候 直接根据url
                try {
                    URL diffUrl = new URL(url);
                    name = diffUrl.getFile().substring(diffUrl.getFile().lastIndexOf(File.separatorChar) + 1);
                    ShareFunc.setPropStr("apk_name", name);
                } catch (Exception exception) {
                    Logger2.logError(TAG, "getLatestApkDownloadPath: " + exception.getMessage());
                }
            }
            return path + File.separator + DataInfoUtil.md5Str(md5) + File.separator + name;
        } catch (Throwable throwable) {
        }
        return "";
    }

    /**
     * Initialises DownloadManager before any request, keeps the context weakly, records it as the
     * activity when it is a UniFixPatchActivity and caches the unifix directory.
     */
    public ApkDownloader(Context context) {
        contextRef = new WeakReference<Context>(context);
        DownloadManager.init(context);
        if (contextRef != null && contextRef.get() != null) {
            if (contextRef.get() instanceof UniFixPatchActivity) {
                activity = (UniFixPatchActivity) contextRef.get();
            }
            unifixDir = UniFixUtils.getDir(contextRef.get());
        }
        // Publishes this instance through the static SoFixUtils.listenerRef as a weak reference;
        // each new downloader replaces the previous one there.
        SoFixUtils.listenerRef = new WeakReference<ApkDownloader>(this);
    }

    /**
     * Callback for diff downloads. The handlers reached through onFinish and onProgress also
     * process so-batch events in the same way as FullApkDownloadCallback.
     */
    final class DiffDownloadCallback implements DownloadJobCallback {
        private void handleProgress(final JSONObject obj) {
            Logger2.logDebug(TAG, "onProgress jsonObject : " + obj.toString() + "inc = " + lastDownloadedBytes);
            if (downloadIds == null) {
                //说明补丁的下载进度更新
                try {
                    long max = 0, inc = 0;
                    Object value = obj.get("size");
                    if (value instanceof Long) {
                        max = (long) value;
                    } else if (value instanceof Integer) {
                        max = (int) value;
                    }
                    value = obj.get("bytes");
                    if (value instanceof Long) {
                        inc = (long) value;
                    } else if (value instanceof Integer) {
                        inc = (int) value;
                    }
                    if (inc - lastDownloadedBytes > progressStep) {
                        lastDownloadedBytes = inc;
                        Logger2.logDebug(TAG, "inc | max : " + lastDownloadedBytes + " | " + progressStep);
                        float progress = (max == 0) ? 0F : (((float) inc / (float) max) * 100);

                        if (progress >= 0) {
                            if (progress > 0 && progress < 100) {
                                StepProgressReporter.reportStep("apk", "download", progress, null);
                            }
                            if (activity != null) {
                                activity.progressUtil.updateProgress((int) progress);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logError(TAG, "downloadDiff$onProgress Exception : " + e.getMessage());
                }
            } else {
                try {
                    long max = 0, inc = 0;
                    Object value = obj.get("size");
                    if (value instanceof Long) {
                        max = (long) value;
                    } else if (value instanceof Integer) {
                        max = (int) value;
                    }
                    value = obj.get("bytes");
                    if (value instanceof Long) {
                        inc = (long) value;
                    } else if (value instanceof Integer) {
                        inc = (int) value;
                    }
                    float progress = (max == 0) ? 0F : (((float) inc / (float) max) * 100);
                    if (progress > 0) {
                        if (progress < 100) {
                            StepProgressReporter.reportStep("so", "download", progress, null);
                        }
                        if (showProgress) {
                            activity.progressUtil.updateProgress((int) progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void handleFinish(final JSONObject obj) {
            Logger2.logDebug(TAG, "onFinish jsonObject : " + obj.toString());
            try {
                int code = (int) obj.get("code");
                String filename = (String) obj.get("filename");
                String filepath = (String) obj.get("filepath");
                String type = obj.optString("type");
                String downloadId = obj.optString("downloadid");

                if (downloadId.startsWith("so_download_")) {
                    //so下载回调
                    if (TextUtils.equals("task", type)) {
                        if (code == 0 && obj.optBoolean("finished")) {
                            //标记下载完成
                            SoFixUtils.pendingKeys.remove(downloadIds.get(filepath));
                        } else {
                            //未下载完成
                            downloadReady = false;
                            firstErrorCode = firstErrorCode == 0 ? code : firstErrorCode;
                            SoFixUtils.pendingKeys.add(downloadIds.get(filepath));
                            Logger2.logDebug(TAG, "need renew filepath: " + filepath);
                        }
                    }
                    if ("job".equals(type) && "__DOWNLOAD_END__".equals(filename)) {
                        downloadListener.downloadOver(code == 0, code);
                        downloadIds = null;
                        firstErrorCode = 0;
                        downloadReady = true;
                    }
                } else {
                    if ("job".equals(type) && "__DOWNLOAD_END__".equals(filename)) {
                        onDiffDownloadFinish(code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on a diff job's end event. It stores diff_download_code as 0 on success or 120000
         * plus the downloader code otherwise, so code 5 becomes 120005. It then reports the
         * outcome and either starts matching or records the failure and asks the user what to do.
         */
        private void onDiffDownloadFinish(int code) {
            Logger2.logDebug(TAG, "downLoad diff finish request code = " + code);
            long time = (System.currentTimeMillis() - downloadStartTime);
            Logger2.logDebug(TAG, "downLoad diff speed time = " + time);
            int finalCode = code == 0 ? code : 120000 + code;
            ShareFunc.setPropInt("diff_download_code", finalCode);

            // The second argument true marks a diff download; the full-apk finish passes false.
            TimeStatistics.downloadFinished(code == 0, true);
            // Success reports 100 and failure reports -1 with the final code in the message; the
            // progress handlers never send these values for an apk download.
            if (code == 0) {
                StepProgressReporter.reportStep("apk", "download", 100F, null);
            } else {
                StepProgressReporter.reportStep("apk", "download", -1F, "download error code=" + finalCode);
            }
            if (code == 0) {
                // With an activity, the bar is reused for matching. It is filled to max under the
                // success text, the match is queued with the activity's patchHandler as UI
                // handler, and the bar then resets to 0 under the matching text.
                if (activity != null) {
                    String matchInfo = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_download_success");
                    activity.progressUtil.updateContent(matchInfo);
                    activity.progressUtil.updateProgress(activity.progressUtil.maxProgress);
                    // The handler thread is a shared static, taken from getInstance only when it
                    // is not yet set; each use then runs start, setWorkerHandler and the match
                    // call in that order.
                    if (UniFixBase.mUniFixHandlerThread == null)
                        UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                    UniFixHandlerThread.setUiHandler(activity.patchHandler);
                    UniFixBase.mUniFixHandlerThread.start();
                    UniFixBase.mUniFixHandlerThread.setWorkerHandler();
                    // matchDiff gets the expected diff_md5, the diff_name that startDiffDownload
                    // cached and the same directory the download wrote to.
                    UniFixBase.mUniFixHandlerThread.matchDiff(ShareFunc.getPropStr("diff_md5"), ShareFunc.getPropStr("diff_name", ""), UniFixUtils.getDir(activity));
                    String matchingString = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_file_matching");
                    activity.progressUtil.updateContent(matchingString);
                    activity.progressUtil.updateProgress(0);
                } else if (contextRef != null && contextRef.get() != null) {
                    // Without an activity but with a live context, matching still runs;
                    // setUiHandler is called only when UniFixBase has a UI handler.
                    if (UniFixBase.mUniFixHandlerThread == null)
                        UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                    if (UniFixBase.getInstance().mUIHandler != null) {
                        UniFixHandlerThread.setUiHandler(UniFixBase.getInstance().mUIHandler);
                    }
                    UniFixBase.mUniFixHandlerThread.start();
                    UniFixBase.mUniFixHandlerThread.setWorkerHandler();
                    UniFixBase.mUniFixHandlerThread.matchDiff(ShareFunc.getPropStr("diff_md5"), ShareFunc.getPropStr("diff_name", ""), UniFixUtils.getDir(contextRef.get()));
                } else {
                    // With the context gone, no match can run, so the listener is told the update
                    // finished.
                    notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
                }
            } else {
                // Failure path: status 4 goes into the unifix info record, then two post requests
                // go out with codes 4 and 7, both tagged with new_apk_version_code (0 when unset).
                FileUtils.writeUnifixOtherInfo(UniFixUtils.getDir(contextRef.get()), "record_unifix_status", Integer.valueOf(4));
                PostRequestHelper.getInstance().sendPostRequest(contextRef.get(),
                        ShareFunc.getPropStr("post_url_path", ""),
                        4,
                        ShareFunc.getPropInt("new_apk_version_code", 0));
                PostRequestHelper.getInstance().sendPostRequest(contextRef.get(),
                        ShareFunc.getPropStr("post_url_path", ""),
                        7,
                        ShareFunc.getPropInt("new_apk_version_code", 0));
                // With an activity the user gets a dialog; without one, the query-update flag is
                // cleared and the listener gets UPDATE_FINISHED.
                if (activity != null) {
                    Logger2.logDebug(TAG, "downloadDiffFinish: 文件下载错误 code = " + code);
                    String text = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_file_download_failed") + code;
                    activity.progressBarText.setText(text);
                    // Code 5 selects the storage-error wording; every other code uses the generic
                    // text.
                    String info = (code == 5) ? ResourceUtil.getString(activity, "unifix_alert_dialog_info_download_fail_storage_error") : ResourceUtil.getString(activity, "unifix_alert_dialog_info_download_fail");
                    String right = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
                    String cancel = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_retry_download");
                    // fault_tolerance is read from the stored config string with a default of 0.
                    // Unless it is 1, or UniFixPatchActivity.unforcedUpdateInstantly is 1, the
                    // update is treated as forced: the secondary button offers to exit and the
                    // message switches to its exit variant. Otherwise the secondary button offers
                    // to download next time.
                    int faultTolerance = VerifyInfoUtils.getIntAttribute("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 0);
                    String confirm = "";
                    if (faultTolerance != 1 && UniFixPatchActivity.unforcedUpdateInstantly != 1) {
                        confirm = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_exit");
                        info = (code == 5) ? ResourceUtil.getString(activity, "unifix_alert_dialog_info_download_fail_exit_storage_error") : ResourceUtil.getString(activity, "unifix_alert_dialog_info_download_fail_exit");
                    } else {
                        confirm = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_next_download");
                    }
                    // A failure that arrives while the dialog is open returns here after the
                    // record and post requests above have already been sent; only the second
                    // dialog is suppressed.
                    if (dialogShowing) {
                        return;
                    } else {
                        dialogShowing = true;
                    }
                    // The retry text becomes the main button and the exit or next-time text the
                    // secondary button.
                    ReflectTipDialog.TipData tipData = new ReflectTipDialog.TipData();
                    tipData.title = right;
                    tipData.content = info;
                    tipData.mainString = cancel;
                    tipData.secondaryString = confirm;
                    // faultTolerance is captured when the dialog opens; handleDiffUpdateState
                    // treats canceled == true as a retry request.
                    new ReflectTipDialog(activity, tipData, (canceled) -> handleDiffUpdateState(faultTolerance, canceled)).show();
                } else {
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
                }
            }
        }

        /**
         * Clears dialogShowing first, so a later failure can open a new dialog. A retry restarts
         * with a null listener, which keeps the stored updateListener; startDiffDownload can still
         * divert to the full download if new_apk_address is now set. Otherwise a tolerant update
         * closes the activity, clears the query flag and reports UPDATE_FINISHED, while a forced
         * update exits the app.
         */
        private void handleDiffUpdateState(int faultTolerance, boolean canceled) {
            dialogShowing = false;
            if (canceled) {
                String downloadingString = ResourceUtil.getString(ApkDownloader.this.activity, "unifix_progress_bar_info_downloading");
                ApkDownloader.this.activity.progressBarText.setText(downloadingString);
                ApkDownloader.this.startDiffDownload((UniFixUpdateStateListener) null);
            } else {
                if (faultTolerance == 1 || UniFixPatchActivity.unforcedUpdateInstantly == 1) {
                    activity.finish();
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
                } else {
                    UniFixBase.getInstance().exitApp(ApkDownloader.this.activity);
                }
            }
        }

        /**
         * Turns one progress event into bar and reporter updates. 'size' and 'bytes' may arrive as
         * Long or Integer; any other type leaves the value at 0. With no so batch (downloadIds
         * null) the event belongs to the diff and is throttled; otherwise it belongs to an so
         * file.
         */
        private void handleProgressOnMain(final JSONObject obj) {
            Logger2.logDebug(TAG, "onProgress jsonObject : " + obj.toString() + "inc = " + lastDownloadedBytes);
            if (downloadIds == null) {
                //说明补丁的下载进度更新
                try {
                    long max = 0, inc = 0;
                    Object value = obj.get("size");
                    if (value instanceof Long) {
                        max = (long) value;
                    } else if (value instanceof Integer) {
                        max = (int) value;
                    }
                    value = obj.get("bytes");
                    if (value instanceof Long) {
                        inc = (long) value;
                    } else if (value instanceof Integer) {
                        inc = (int) value;
                    }
                    // An update passes only when bytes have advanced by more than progressStep
                    // since the last update that passed. Example: size 40,000,000 gives a step of
                    // 100,000, so at lastDownloadedBytes 5,000,000 an event at 5,080,000 is
                    // skipped and one at 5,120,000 passes.
                    if (inc - lastDownloadedBytes > progressStep) {
                        lastDownloadedBytes = inc;
                        Logger2.logDebug(TAG, "inc | max : " + lastDownloadedBytes + " | " + progressStep);
                        // A max of 0 gives 0 rather than a NaN or infinite float. Example:
                        // 25,000,000 of 40,000,000 gives 62.5, which the int cast turns into 62 on
                        // the bar.
                        float progress = (max == 0) ? 0F : (((float) inc / (float) max) * 100);

                        if (progress >= 0) {
                            // Only values strictly between 0 and 100 go to the reporter; the start
                            // and finish paths send 0, 100 and -1 themselves.
                            if (progress > 0 && progress < 100) {
                                StepProgressReporter.reportStep("apk", "download", progress, null);
                            }
                            // The bar is updated for 0 and 100 as well, but only when an activity
                            // exists.
                            if (activity != null) {
                                activity.progressUtil.updateProgress((int) progress);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logError(TAG, "downloadDiff$onProgress Exception : " + e.getMessage());
                }
            } else {
                // so branch: there is no throttle and lastDownloadedBytes is not updated; events
                // at 0 percent are dropped entirely.
                try {
                    long max = 0, inc = 0;
                    Object value = obj.get("size");
                    if (value instanceof Long) {
                        max = (long) value;
                    } else if (value instanceof Integer) {
                        max = (int) value;
                    }
                    value = obj.get("bytes");
                    if (value instanceof Long) {
                        inc = (long) value;
                    } else if (value instanceof Integer) {
                        inc = (int) value;
                    }
                    float progress = (max == 0) ? 0F : (((float) inc / (float) max) * 100);
                    if (progress > 0) {
                        if (progress < 100) {
                            StepProgressReporter.reportStep("so", "download", progress, null);
                        }
                        // showProgress gates the bar here in place of an activity check.
                        if (showProgress) {
                            activity.progressUtil.updateProgress((int) progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Dispatches a finish event by its downloadid. Ids starting with so_download_ belong to
         * the so batch; any other id belongs to the diff, where only the job event named
         * __DOWNLOAD_END__ matters. A missing code, filename or filepath key, or a code that is
         * not an Integer, throws, and the event is only printed.
         */
        private void handleFinishOnMain(final JSONObject obj) {
            Logger2.logDebug(TAG, "onFinish jsonObject : " + obj.toString());
            try {
                int code = (int) obj.get("code");
                String filename = (String) obj.get("filename");
                String filepath = (String) obj.get("filepath");
                String type = obj.optString("type");
                String downloadId = obj.optString("downloadid");

                if (downloadId.startsWith("so_download_")) {
                    //so下载回调
                    if (TextUtils.equals("task", type)) {
                        // A task counts as done only with code 0 and finished true, and its key
                        // leaves pendingKeys. Any other result marks the batch not ready, keeps
                        // the first error code, and adds the key back to pendingKeys, logged as
                        // needing renewal.
                        if (code == 0 && obj.optBoolean("finished")) {
                            //标记下载完成
                            SoFixUtils.pendingKeys.remove(downloadIds.get(filepath));
                        } else {
                            //未下载完成
                            downloadReady = false;
                            firstErrorCode = firstErrorCode == 0 ? code : firstErrorCode;
                            SoFixUtils.pendingKeys.add(downloadIds.get(filepath));
                            Logger2.logDebug(TAG, "need renew filepath: " + filepath);
                        }
                    }
                    // The listener gets the job's own code rather than firstErrorCode. The reset
                    // that follows returns progress events to the apk branch and clears the error
                    // state for the next batch.
                    if ("job".equals(type) && "__DOWNLOAD_END__".equals(filename)) {
                        downloadListener.downloadOver(code == 0, code);
                        downloadIds = null;
                        firstErrorCode = 0;
                        downloadReady = true;
                    }
                } else {
                    if ("job".equals(type) && "__DOWNLOAD_END__".equals(filename)) {
                        onDiffDownloadFinish(code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reposting to Worker's main instance runs every handler on that one thread, so the shared
         * outer fields, which have no locking, are only changed there.
         */
        @Override
        public final void onFinish(JSONObject obj) {
            Worker.getMainInstance().post(() -> handleFinishOnMain(obj));
        }

        /**
         * Progress events take the same route onto the main worker as finish events.
         */
        @Override
        public final void onProgress(JSONObject obj) {
            Worker.getMainInstance().post(() -> handleProgressOnMain(obj));
        }
    }

    /**
     * Callback for full-apk downloads. Its so-batch handling and progress throttling follow the
     * diff callback; only the apk finish path and its retry differ.
     */
    final class FullApkDownloadCallback implements DownloadJobCallback {
        private void handleProgress(final JSONObject obj) {
            Logger2.logDebug(TAG, "DLApk onProgress jsonObject : " + obj.toString());
            if (downloadIds == null) {
                //说明补丁的下载进度更新
                try {
                    long max = 0, inc = 0;
                    Object value = obj.get("size");
                    if (value instanceof Long) {
                        max = (long) value;
                    } else if (value instanceof Integer) {
                        max = (int) value;
                    }
                    value = obj.get("bytes");
                    if (value instanceof Long) {
                        inc = (long) value;
                    } else if (value instanceof Integer) {
                        inc = (int) value;
                    }
                    if (inc - lastDownloadedBytes > progressStep) {
                        lastDownloadedBytes = inc;
                        Logger2.logDebug(TAG, "inc | max : " + lastDownloadedBytes + " | " + progressStep);
                        float progress = (max == 0) ? 0F : (((float) inc / (float) max) * 100);

                        if (progress >= 0) {
                            if (progress > 0 && progress < 100) {
                                StepProgressReporter.reportStep("apk", "download", progress, null);
                            }
                            if (activity != null) {
                                activity.progressUtil.updateProgress((int) progress);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logError(TAG, "downloadFullApk$onProgress Exception : " + e.getMessage());
                }
            } else {
                try {
                    long max = 0, inc = 0;
                    Object value = obj.get("size");
                    if (value instanceof Long) {
                        max = (long) value;
                    } else if (value instanceof Integer) {
                        max = (int) value;
                    }
                    value = obj.get("bytes");
                    if (value instanceof Long) {
                        inc = (long) value;
                    } else if (value instanceof Integer) {
                        inc = (int) value;
                    }
                    float progress = (max == 0) ? 0F : (((float) inc / (float) max) * 100);
                    if (progress > 0) {
                        if (progress < 100) {
                            StepProgressReporter.reportStep("so", "download", progress, null);
                        }
                        if (showProgress) {
                            activity.progressUtil.updateProgress((int) progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void handleFinish(final JSONObject obj) {
            Logger2.logDebug(TAG, "DLApk onFinish jsonObject : " + obj.toString());
            try {
                int code = (int) obj.get("code");
                String filename = (String) obj.get("filename");
                String filepath = (String) obj.get("filepath");
                String type = obj.optString("type");
                String downloadId = obj.optString("downloadid");

                if (downloadId.startsWith("so_download_")) {
                    //so下载回调
                    if (TextUtils.equals("task", type)) {
                        if (code == 0 && obj.optBoolean("finished")) {
                            //标记下载完成
                            SoFixUtils.pendingKeys.remove(downloadIds.get(filepath));
                        } else {
                            //未下载完成
                            downloadReady = false;
                            firstErrorCode = firstErrorCode == 0 ? code : firstErrorCode;
                            SoFixUtils.pendingKeys.add(downloadIds.get(filepath));
                            Logger2.logDebug(TAG, "need renew filepath: " + filepath);
                        }
                    }
                    if ("job".equals(type) && "__DOWNLOAD_END__".equals(filename)) {
                        downloadListener.downloadOver(code == 0, code);
                        downloadIds = null;
                        firstErrorCode = 0;
                        downloadReady = true;
                    }
                } else {
                    if ("job".equals(type) && "__DOWNLOAD_END__".equals(filename)) {
                        onFullApkDownloadFinish(code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores diff_download_code the same way as the diff finish (0, or 120000 plus the code),
         * and also sets download_full_apk_flag to 1 whatever the outcome.
         */
        private void onFullApkDownloadFinish(int code) {
            Logger2.logDebug(TAG, "downloadFullApkFinish code : " + code);
            long time = (System.currentTimeMillis() - downloadStartTime);
            Logger2.logDebug(TAG, "downloadFullApkFinish speed time = " + time);
            int finalCode = code == 0 ? code : 120000 + code;
            ShareFunc.setPropInt("diff_download_code", finalCode);

            ShareFunc.setPropInt("download_full_apk_flag", 1);
            TimeStatistics.downloadFinished(code == 0, false);

            if (code == 0) {
                StepProgressReporter.reportStep("apk", "download", 100F, null);
            } else {
                StepProgressReporter.reportStep("apk", "download", -1F, "download error code=" + finalCode);
            }
            // Success with an activity: the apk at unifix dir / md5Str(new_apk_md5) / new_apk_name
            // is matched against new_apk_md5. Results go to the activity's patchHandler, and the
            // bar is reused for the matching phase.
            if (activity != null && code == 0) {
                String matchInfo = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_download_success");
                activity.progressUtil.updateContent(matchInfo);
                activity.progressUtil.updateProgress(activity.progressUtil.maxProgress);
                if (UniFixBase.mUniFixHandlerThread == null)
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                UniFixHandlerThread.setUiHandler(activity.patchHandler);
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.setWorkerHandler();
                String newApkMd5 = ShareFunc.getPropStr("new_apk_md5");
                String newApkPath = UniFixUtils.getDir(activity) + File.separator +
                        DataInfoUtil.md5Str(ShareFunc.getPropStr("new_apk_md5")) + File.separator + ShareFunc.getPropStr("new_apk_name");
                UniFixBase.mUniFixHandlerThread.matchApk(newApkMd5, newApkPath);
                String matchingString = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_file_matching");
                activity.progressUtil.updateContent(matchingString);
                activity.progressUtil.updateProgress(0);
            } else if (code == 0 && UniFixBase.getInstance().mUIHandler != null) {
                // Success without an activity runs the same match only when UniFixBase has a UI
                // handler, and builds the path from unifixDir rather than from a live context.
                if (UniFixBase.mUniFixHandlerThread == null)
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                UniFixHandlerThread.setUiHandler(UniFixBase.getInstance().mUIHandler);
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.setWorkerHandler();
                String newApkMd5 = ShareFunc.getPropStr("new_apk_md5");
                String newApkPath = unifixDir + File.separator +
                        DataInfoUtil.md5Str(ShareFunc.getPropStr("new_apk_md5")) + File.separator + ShareFunc.getPropStr("new_apk_name");
                UniFixBase.mUniFixHandlerThread.matchApk(newApkMd5, newApkPath);
            } else {
                // Every other outcome lands here. The reported version code falls back to
                // new_full_apk_version_code when new_apk_version_code is 0.
                int newVersionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
                if (newVersionCode == 0) {
                    newVersionCode = ShareFunc.getPropInt("new_full_apk_version_code", 0);
                }
                Logger2.logInfo(TAG, "downloadFullApkFinish: newApkVersionCode: " + newVersionCode);
                // Writes the same status record and sends the same post requests (4, then 7) as
                // the diff failure, but with the fallback version code.
                FileUtils.writeUnifixOtherInfo(UniFixUtils.getDir(contextRef.get()), "record_unifix_status", Integer.valueOf(4));
                PostRequestHelper.getInstance().sendPostRequest(contextRef.get(),
                        ShareFunc.getPropStr("post_url_path", ""),
                        4, newVersionCode);
                PostRequestHelper.getInstance().sendPostRequest(contextRef.get(),
                        ShareFunc.getPropStr("post_url_path", ""),
                        7, newVersionCode);
                if (activity != null) {
                    Logger2.logDebug(TAG, "downloadFullApkFinish: 文件下载错误 code = " + code);
                    String text = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_file_download_failed") + code;
                    activity.progressBarText.setText(text);
                    String info = (code == 5) ? ResourceUtil.getString(activity, "unifix_alert_dialog_info_download_fail_storage_error") : ResourceUtil.getString(activity, "unifix_alert_dialog_info_download_fail");
                    String right = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
                    String cancel = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_retry_download");
                    int faultTolerance = VerifyInfoUtils.getIntAttribute("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 0);
                    String confirm = "";
                    if (faultTolerance != 1 && UniFixPatchActivity.unforcedUpdateInstantly != 1) {
                        confirm = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_exit");
                        info = (code == 5) ? ResourceUtil.getString(activity, "unifix_alert_dialog_info_download_fail_exit_storage_error") : ResourceUtil.getString(activity, "unifix_alert_dialog_info_download_fail_exit");
                    } else {
                        confirm = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_next_download");
                    }
                    // A repeated failure while the dialog is up returns here, after the record and
                    // requests above have been sent.
                    if (dialogShowing) {
                        return;
                    }
                    dialogShowing = true;

                    ReflectTipDialog.TipData tipData = new ReflectTipDialog.TipData();
                    tipData.title = right;
                    tipData.content = info;
                    tipData.mainString = cancel;
                    tipData.secondaryString = confirm;
                    // handleFullUpdateState receives the faultTolerance value read at this point
                    // and the dialog's canceled flag.
                    new ReflectTipDialog(activity, tipData, (canceled) -> handleFullUpdateState(faultTolerance, canceled)).show();
                } else {
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
                }
            }
        }

        /**
         * Clears dialogShowing, then does one of three things: retries by calling
         * startFullApkDownload directly with the stored listener, which skips the diversion check
         * the diff retry goes through; closes the activity and reports UPDATE_FINISHED when the
         * update is tolerant; or exits the app when it is forced.
         */
        private void handleFullUpdateState(int faultTolerance, boolean canceled) {
            dialogShowing = false;
            if (canceled) {
                String downloadingString = ResourceUtil.getString(ApkDownloader.this.activity, "unifix_progress_bar_info_downloading");
                activity.progressBarText.setText(downloadingString);
                startFullApkDownload(updateListener);
            } else {
                if (faultTolerance == 1 || UniFixPatchActivity.unforcedUpdateInstantly == 1) {
                    activity.finish();
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
                } else {
                    UniFixBase.getInstance().exitApp(activity);
                }
            }
        }

        /**
         * Uses the same parsing, throttle and reporting as the diff callback's handler.
         * progressStep comes from apk_size, even when the request was redirected to the new apk.
         */
        private void handleProgressOnMain(final JSONObject obj) {
            Logger2.logDebug(TAG, "DLApk onProgress jsonObject : " + obj.toString());
            if (downloadIds == null) {
                //说明补丁的下载进度更新
                try {
                    long max = 0, inc = 0;
                    Object value = obj.get("size");
                    if (value instanceof Long) {
                        max = (long) value;
                    } else if (value instanceof Integer) {
                        max = (int) value;
                    }
                    value = obj.get("bytes");
                    if (value instanceof Long) {
                        inc = (long) value;
                    } else if (value instanceof Integer) {
                        inc = (int) value;
                    }
                    // Example: an apk_size of 80,000,000 gives a step of 200,000, so fewer than
                    // 400 updates can pass across the whole file.
                    if (inc - lastDownloadedBytes > progressStep) {
                        lastDownloadedBytes = inc;
                        Logger2.logDebug(TAG, "inc | max : " + lastDownloadedBytes + " | " + progressStep);
                        float progress = (max == 0) ? 0F : (((float) inc / (float) max) * 100);

                        if (progress >= 0) {
                            if (progress > 0 && progress < 100) {
                                StepProgressReporter.reportStep("apk", "download", progress, null);
                            }
                            if (activity != null) {
                                activity.progressUtil.updateProgress((int) progress);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logError(TAG, "downloadFullApk$onProgress Exception : " + e.getMessage());
                }
            } else {
                try {
                    long max = 0, inc = 0;
                    Object value = obj.get("size");
                    if (value instanceof Long) {
                        max = (long) value;
                    } else if (value instanceof Integer) {
                        max = (int) value;
                    }
                    value = obj.get("bytes");
                    if (value instanceof Long) {
                        inc = (long) value;
                    } else if (value instanceof Integer) {
                        inc = (int) value;
                    }
                    float progress = (max == 0) ? 0F : (((float) inc / (float) max) * 100);
                    // so events update the reporter and, when showProgress is set, the bar, for
                    // any percentage above 0.
                    if (progress > 0) {
                        if (progress < 100) {
                            StepProgressReporter.reportStep("so", "download", progress, null);
                        }
                        if (showProgress) {
                            activity.progressUtil.updateProgress((int) progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same dispatch as the diff callback: so_download_ ids update the so batch, and any other
         * id reaches onFullApkDownloadFinish only on the __DOWNLOAD_END__ job event.
         */
        private void handleFinishOnMain(final JSONObject obj) {
            Logger2.logDebug(TAG, "DLApk onFinish jsonObject : " + obj.toString());
            try {
                int code = (int) obj.get("code");
                String filename = (String) obj.get("filename");
                String filepath = (String) obj.get("filepath");
                String type = obj.optString("type");
                String downloadId = obj.optString("downloadid");

                if (downloadId.startsWith("so_download_")) {
                    //so下载回调
                    if (TextUtils.equals("task", type)) {
                        // Success needs both code 0 and finished true; anything else puts the
                        // file's key back into pendingKeys.
                        if (code == 0 && obj.optBoolean("finished")) {
                            //标记下载完成
                            SoFixUtils.pendingKeys.remove(downloadIds.get(filepath));
                        } else {
                            //未下载完成
                            downloadReady = false;
                            firstErrorCode = firstErrorCode == 0 ? code : firstErrorCode;
                            SoFixUtils.pendingKeys.add(downloadIds.get(filepath));
                            Logger2.logDebug(TAG, "need renew filepath: " + filepath);
                        }
                    }
                    // Ends the so batch: the listener is notified and downloadIds, firstErrorCode
                    // and downloadReady are reset.
                    if ("job".equals(type) && "__DOWNLOAD_END__".equals(filename)) {
                        downloadListener.downloadOver(code == 0, code);
                        downloadIds = null;
                        firstErrorCode = 0;
                        downloadReady = true;
                    }
                } else {
                    if ("job".equals(type) && "__DOWNLOAD_END__".equals(filename)) {
                        onFullApkDownloadFinish(code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onFinish(JSONObject obj) {
            Worker.getMainInstance().post(() -> handleFinishOnMain(obj));
        }

        @Override
        public final void onProgress(JSONObject obj) {
            Worker.getMainInstance().post(() -> handleProgressOnMain(obj));
        }
    }

    /**
     * Seconds since the epoch as a string, used as the apk request's downloadid; for example,
     * 1,234,567 ms gives 1234. These ids never start with so_download_, which is what routes their
     * events to the apk finish path.
     */
    private static String getTimestampSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    private static long setLastDownloadedBytes(ApkDownloader receiver, long value) { receiver.lastDownloadedBytes = value; return value; }
    private static HashMap getDownloadIds(ApkDownloader receiver) { return receiver.downloadIds; }
    private static boolean setDownloadReady(ApkDownloader receiver, boolean value) { receiver.downloadReady = value; return value; }

    /**
     * Forwards a status to the stored listener with a null second argument; without a listener it
     * does nothing.
     */
    private void notifyUpdateFinish(int code) {
        if (updateListener != null) updateListener.onUniFixUpdateFinish(code, null);
    }

    private static int getProgressStep(ApkDownloader receiver) { return receiver.progressStep; }
    private static long getLastDownloadedBytes(ApkDownloader receiver) { return receiver.lastDownloadedBytes; }
    private static int setFirstErrorCode(ApkDownloader receiver, int value) { receiver.firstErrorCode = value; return value; }
    private static SoFixUpdater.LocalDownloadListener getDownloadListener(ApkDownloader receiver) { return receiver.downloadListener; }
    private static boolean isShowProgress(ApkDownloader receiver) { return receiver.showProgress; }
    private static HashMap clearDownloadIds(ApkDownloader receiver) { receiver.downloadIds = null; return null; }
    private static int getFirstErrorCode(ApkDownloader receiver) { return receiver.firstErrorCode; }
    private static UniFixPatchActivity getActivity(ApkDownloader receiver) { return receiver.activity; }

    /**
     * A non-empty new_apk_address starts the full download and returns true, so the caller skips
     * the diff.
     */
    private boolean tryFullApkDownload(UniFixUpdateStateListener listener) {
        String apkUrl = ShareFunc.getPropStr("new_apk_address", "");
        if (!"".equals(apkUrl)) {
            startFullApkDownload(listener);
            return true;
        }
        return false;
    }

    /**
     * Starts the diff download unless a new-apk address is stored, in which case the full download
     * takes over and nothing below runs. The sequence is: report step 0, keep the first listener,
     * send it UPDATING_APK, post code 5, start TimeStatistics, build the request, set the speed
     * limit, then submit.
     */
    public final void startDiffDownload(UniFixUpdateStateListener listener) {
        if (tryFullApkDownload(listener)) {
            return;
        }
        StepProgressReporter.reportStep("apk", "download", 0F, null);
        if (updateListener == null && listener != null) {
            updateListener = listener;
        }
        notifyUpdateFinish(ShareCallbackCode.UPDATING_APK);
        // Code 5 marks the download start; the finish handlers send 4 and 7 on failure.
        PostRequestHelper.getInstance().sendPostRequest(contextRef.get(),
                ShareFunc.getPropStr("post_url_path", ""),
                5, ShareFunc.getPropInt("new_apk_version_code", 0));

        TimeStatistics.downloadStart(ShareFunc.getPropInt("new_apk_version_code", 0), ShareFunc.getPropStr("new_apk_version_name"));
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt("methodId", "download");
            obj.putOpt("projectid", "unifix");
            // network_limitation 0 gives wifionly "true"; the default 1 and any other value give
            // "false".
            obj.putOpt("wifionly", (ShareFunc.getPropInt("network_limitation", 1) == 0 ? "true" : "false"));
            obj.putOpt("logopen", (Logger2.DEBUG_ENABLED) ? "true" : "false");
            // "2" when EbChecker.ebEnabled is set, "0" otherwise.
            obj.putOpt("oversea", (EbChecker.ebEnabled) ? "2" : "0");
            obj.putOpt("downloadid", getTimestampSeconds());
            int netType = NetworkCallbackImpl.netType;
            Logger2.logDebug(TAG, "netType : " + netType);
            String limit;
            String threadNum;
            // netType 1 reads download_net_limit (default "1572864") and download_thread_num; any
            // other value reads the _wifi variants, whose limit defaults to "0". The thread count
            // is sent as a string here but as a number in the full request.
            if (netType == 1) {
                limit = ShareFunc.getPropStr("download_net_limit", "1572864");
                threadNum = String.valueOf(ShareFunc.getPropInt("download_thread_num", 1));
            } else {
                limit = ShareFunc.getPropStr("download_net_limit_wifi", "0");
                threadNum = String.valueOf(ShareFunc.getPropInt("download_thread_num_wifi", 1));
            }
            obj.putOpt("threadnum", threadNum);
            obj.putOpt("netlimit", limit);

            // The limit is also applied through a separate downloadsetoptions request before this
            // download is submitted.
            limitDownloadSpeed(limit);
            obj.putOpt("client", "unifix");
            JSONObject header = new JSONObject();
            header.putOpt("User-Agent", "okhttp/3.12.13");
            obj.putOpt("http_header", header);
            obj.putOpt("type", "patch");
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // The single downfile entry takes its URL from diff_address, has its hash fixed to
            // NotMD5 and takes its md5 from diff_md5; its path is built the same way as
            // getDiffApkDownloadPath.
            String url = ShareFunc.getPropStr("diff_address", "");
            jsonObject.putOpt("targeturl", url);
            jsonObject.putOpt("hash", "NotMD5");

            String dir = UniFixUtils.getDir(contextRef.get());
            String name = ShareFunc.getPropStr("diff_name");
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                try {
                    URL diffUrl = new URL(url);
                    name = diffUrl.getFile().substring(diffUrl.getFile().lastIndexOf(File.separatorChar) + 1);
                    ShareFunc.setPropStr("diff_name", name);
                } catch (MalformedURLException e) {
                    Logger2.logError(TAG, "MalformedURLException downloadDiff: " + e.getMessage());
                }
            }
            jsonObject.putOpt("filepath", dir + File.separator + name);
            String size = String.valueOf(ShareFunc.getPropInt("diff_size", 0));
            jsonObject.putOpt("size", size);
            if (activity != null) {
                activity.progressBar.setMax(100);
                // Integer division: 40,000,000 / 400 = 100,000. A size under 400, including the
                // default 0, gives 0, so every advance passes the throttle.
                progressStep = Integer.parseInt(size) / 400;
            }
            String md5 = ShareFunc.getPropStr("diff_md5", "");
            jsonObject.putOpt("md5", md5);
            array.put(jsonObject);
            obj.putOpt("downfile", array);
            Logger2.logDebug(TAG, "downloadDiff : " + obj);
            // Submission needs a live context; if the context has been collected, nothing is
            // submitted and no callback follows.
            if (contextRef != null && contextRef.get() != null) {
                Logger2.logDebug(TAG, "downloadDiff: start download");
                // The start time and the throttle baseline are reset just before submission, so
                // the first progress event is measured from zero.
                downloadStartTime = System.currentTimeMillis();
                lastDownloadedBytes = 0;
                // Recording the callback lets beginDownload reuse this instance for a later so
                // batch.
                callback = diffCallback;
                DownloadManager.process(obj.toString(), diffCallback);
                // The name, md5 and size also go into the unifix info record in the same
                // directory, after the request has been handed to DownloadManager.
                FileUtils.writeUnifixOtherInfo(dir, "diff_name", (Object) name);
                FileUtils.writeUnifixOtherInfo(dir, "diff_md5", (Object) md5);
                FileUtils.writeUnifixOtherInfo(dir, "diff_size", (Object) size);
            }
        } catch (Exception e) {
            Logger2.logError(TAG, "downloadDiff Exception : " + e.getMessage());
        }
    }

    // Prepares state for an so download batch and returns the callback to hand to the downloader.
    private DownloadJobCallback beginDownload(HashMap<String, String> ids, SoFixUpdater.LocalDownloadListener listener, boolean hasActivity) {
        linkIndex = 0;
        downloadIds = ids;
        downloadListener = listener;
        showProgress = hasActivity;
        firstErrorCode = 0;
        SoFixUtils.pendingKeys.add("link_start");
        return callback != null ? callback : fullApkCallback;
    }

    /**
     * Starts a full-apk download with the same start sequence as the diff path. The post request
     * uses new_apk_version_code, falling back to new_full_apk_version_code, while TimeStatistics
     * is given new_full_apk_version_code and its version name.
     */
    public final void startFullApkDownload(UniFixUpdateStateListener listener) {
        StepProgressReporter.reportStep("apk", "download", 0F, null);
        if (updateListener == null && listener != null) {
            updateListener = listener;
        }
        notifyUpdateFinish(ShareCallbackCode.UPDATING_APK);
        int newApkVersionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
        if (newApkVersionCode == 0) {
            newApkVersionCode = ShareFunc.getPropInt("new_full_apk_version_code", 0);
        }
        Logger2.logInfo(TAG, "downloadFullApk: newApkVersionCode: " + newApkVersionCode);
        PostRequestHelper.getInstance().sendPostRequest(contextRef.get(),
                ShareFunc.getPropStr("post_url_path", ""),
                5, newApkVersionCode);

        TimeStatistics.downloadStart(ShareFunc.getPropInt("new_full_apk_version_code", 0), ShareFunc.getPropStr("new_full_apk_version_name"));
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt("methodId", "download");
            // projectid comes from StringMapUtil with a default of unifix, and is overwritten with
            // unifix when a new-apk address is stored.
            obj.putOpt("projectid", StringMapUtil.getOrDefault("projectid", "unifix"));
            obj.putOpt("wifionly", (ShareFunc.getPropInt("network_limitation", 1) == 0 ? "true" : "false"));
            obj.putOpt("logopen", (Logger2.DEBUG_ENABLED) ? "true" : "false");
            obj.putOpt("oversea", (EbChecker.ebEnabled) ? "2" : "0");
            obj.putOpt("downloadid", getTimestampSeconds());
            int netType = NetworkCallbackImpl.netType;
            Logger2.logDebug(TAG, "netType : " + netType);
            String limit;
            int threadNum;
            if (netType == 1) {
                limit = ShareFunc.getPropStr("download_net_limit", "1572864");
                threadNum = ShareFunc.getPropInt("download_thread_num", 1);
            } else {
                limit = ShareFunc.getPropStr("download_net_limit_wifi", "0");
                threadNum = ShareFunc.getPropInt("download_thread_num_wifi", 1);
            }
            obj.putOpt("threadnum", threadNum);
            obj.putOpt("netlimit", limit);

            limitDownloadSpeed(limit);
            obj.putOpt("client", "unifix");
            JSONObject header = new JSONObject();
            header.putOpt("User-Agent", "okhttp/3.12.13");
            obj.putOpt("http_header", header);
            obj.putOpt("type", "patch");
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // Default target: apk_download_address to dir / md5Str(apk_md5) / apk_name, the path
            // getLatestApkDownloadPath returns. An empty apk_name is derived from the URL and
            // cached.
            String url = ShareFunc.getPropStr("apk_download_address", "");
            jsonObject.putOpt("targeturl", url);
            jsonObject.putOpt("hash", "NotMD5");

            String dir = UniFixUtils.getDir(contextRef.get());
            String name = ShareFunc.getPropStr("apk_name", "");

            if (TextUtils.isEmpty(name)) {
                try {
                    URL diffUrl = new URL(url);
                    name = diffUrl.getFile().substring(diffUrl.getFile().lastIndexOf(File.separatorChar) + 1);
                    ShareFunc.setPropStr("apk_name", name);
                } catch (MalformedURLException e) {
                    Logger2.logError(TAG, "MalformedURLException downloadDiff: " + e.getMessage());
                }
            }
            String md5 = ShareFunc.getPropStr("apk_md5", "");
            jsonObject.putOpt("md5", md5);
            jsonObject.putOpt("filepath", dir + File.separator + DataInfoUtil.md5Str(md5) + File.separator + name);
            String size = String.valueOf(ShareFunc.getPropInt("apk_size", 0));
            jsonObject.putOpt("size", size);
            String newApkAddress = ShareFunc.getPropStr("new_apk_address", "");

            // A stored new_apk_address redirects the entry. The URL, md5 and size switch to the
            // new_apk values, and the path becomes the new-apk directory plus new_apk_name, as
            // getNewApkPath returns.
            if (!TextUtils.isEmpty(newApkAddress)) {
                obj.putOpt("projectid", "unifix");
                jsonObject.putOpt("targeturl", newApkAddress);
                jsonObject.putOpt("hash", "NotMD5");

                String newApkName = ShareFunc.getPropStr("new_apk_name", "");
                jsonObject.putOpt("md5", ShareFunc.getPropStr("new_apk_md5", ""));
                jsonObject.putOpt("filepath", UniFixUtils.getNewApkDir(contextRef.get()) + File.separator + newApkName);
                jsonObject.putOpt("size", String.valueOf(ShareFunc.getPropInt("new_apk_size", 0)));
            }
            if (activity != null) {
                activity.progressBar.setMax(100);
                // progressStep is computed from apk_size read above, even when the entry was
                // redirected to new_apk_size.
                progressStep = Integer.parseInt(size) / 400;
            }
            array.put(jsonObject);
            obj.putOpt("downfile", array);
            Logger2.logDebug(TAG, "downloadFullApk : " + obj);
            if (contextRef != null && contextRef.get() != null) {
                Logger2.logDebug(TAG, "downloadFullApk: start download");
                downloadStartTime = System.currentTimeMillis();
                // As in the diff path, lastDownloadedBytes is reset here.
                lastDownloadedBytes = 0;
                // Unlike the diff path, no info record is written after a full download is
                // submitted.
                callback = fullApkCallback;
                DownloadManager.process(obj.toString(), fullApkCallback);
            }
        } catch (Exception e) {
            Logger2.logError(TAG, "downloadFullApk Exception : " + e.getMessage());
        }
    }

    /**
     * Sends a downloadsetoptions request carrying only netlimit to DownloadManager, with no
     * callback. Any exception is swallowed, and its stack trace is printed only when
     * Logger2.DEBUG_ENABLED is set.
     */
    private static void limitDownloadSpeed(String netlimit) {
        try {
            Logger2.logInfo(TAG, "limitDownloadSpeed -> netLimit: " + netlimit);
            JSONObject options = new JSONObject();
            options.put("netlimit", netlimit);
            JSONObject request = new JSONObject();
            request.put("methodId", "downloadsetoptions");
            request.put("options", options);
            request.put("client", "unifix");
            DownloadManager.process(request.toString(), null);
        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
        }
    }
}
