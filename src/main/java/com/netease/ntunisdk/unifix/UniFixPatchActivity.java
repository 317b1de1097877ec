/*
 * Runs the update screen that downloads, checks, rebuilds and installs a new APK and its
 * native-library fix, and shows progress throughout. onCreate sets up a full-screen window and
 * initView picks one of three start paths from an intent extra: diff download, full APK download,
 * or native-library fix only. Background work in UniFixHandlerThread reports back through
 * PatchHandler messages. The usual chain runs through diff check, patch, APK check, split, dex
 * optimisation and native fix, ending in restart, exit or overlay install. Static fields carry the
 * unforced-update flag and the external finish listener across these steps. Failures lead to retry
 * or exit dialogs, and their wording depends on fault-tolerance settings.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.CpsChannelHelper;
import com.netease.ntunisdk.unifix.listener.UFProgressBarListener;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.ApkDownloader;
import com.netease.ntunisdk.unifix.util.DynamicBgImageUtil;
import com.netease.ntunisdk.unifix.util.ReflectProgressDialog;
import com.netease.ntunisdk.unifix.util.ReflectTipDialog;
import com.netease.ntunisdk.unifix.util.ResourceUtil;
import com.netease.ntunisdk.unifix.util.SoFixUpdater;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.StepProgressReporter;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix.view.UniFixProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;
import com.netease.ntunisdk.unifix.util.SoFixSupport;

/**
 * Full-screen update activity that also listens to progress-bar changes, so it can stop the
 * timer-driven progress once a patch nears completion.
 */
public class UniFixPatchActivity extends Activity implements UFProgressBarListener {
    private static final String TAG = "UniFixPatchActivity";
    /**
     * Public view fields are filled by initView from resource names looked up at run time, and
     * PatchHandler reads progressBar when it is constructed.
     */
    public UniFixProgressBar progressBar;
    public TextView progressBarText;
    public TextView progressText;
    public ImageView imageView;

    /**
     * Timer and task that post timed messages to patchHandler; onProgressChange, splitApkFinish,
     * matchUniFix and onDestroy cancel both of them.
     */
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Set to "patchTag" by advanceProgressBar; onProgressChange stops the timers only while this
     * tag is set.
     */
    private String progressTag;

    private LinearLayout progressBarTextLayout;
    public static final String UNFORCED_UPDATE_INSTANTLY_KEY= "unforcedUpdateInstantly";
    /**
     * Static, so it outlives this instance. initView sets it from the intent and onDestroy resets
     * it to 0. A value of 1 turns several failure exits into a plain finish.
     */
    public static int unforcedUpdateInstantly = 0;
    /**
     * Static listener told of the final update status through notifyUpdateFinish; when it is null
     * the status is only logged.
     */
    public static UniFixUpdateStateListener updateStateListener;

    /**
     * Created in initView after progressUtil, because the PatchHandler constructor copies
     * progressUtil and progressBar from this activity.
     */
    public PatchHandler patchHandler;
    /**
     * Wraps either a UiKit progress dialog or the layout's own bar and text; every progress and
     * status update in this file goes through it.
     */
    public ReflectProgressDialog progressUtil;

    /**
     * Wires the views, reads the start mode from the intent, creates the downloader, progress
     * wrapper and handler, then picks a UiKit or default progress display and starts the work
     * straight away through the listener.
     */
    private void initView() {

        Logger2.logInfo(TAG, "init...");
        // 动态背景
        BitmapDrawable dynamicDrawable = DynamicBgImageUtil.createBackgroundDrawable(this);
        // Uses the dynamic background when one can be built, otherwise decodes the bundled asset;
        // if the asset fails to load, loadAssetBitmap returns null and the drawable has no bitmap.
        final BitmapDrawable bitmapDrawable = dynamicDrawable == null
                ? new BitmapDrawable(this.getResources(), loadAssetBitmap("unifix_background_picture.png")) : dynamicDrawable;

        imageView = (ImageView) this.findViewById(ResourceUtil.getResourceId(this, "unifixImageView", "id"));

        progressBarTextLayout = (LinearLayout)this.findViewById(ResourceUtil.getResourceId(this, "progressBarTextLayout", "id"));

        progressBar = (UniFixProgressBar) this.findViewById(ResourceUtil.getResourceId(this, "numberProgressBar", "id"));
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setOnProgressBarListener(this);
        progressBarText = (TextView) this.findViewById(ResourceUtil.getResourceId(this, "progressBarTextView", "id"));
        String updContent = ResourceUtil.getString(this, "unifix_progress_bar_info_downloading");
        progressBarText.setText(updContent);

        progressText = (TextView) this.findViewById(ResourceUtil.getResourceId(this, "progressText", "id"));
        String scheduleText = ResourceUtil.getString(this, "unifix_progress_bar_info_schedule_text");
        progressText.setText(scheduleText);
        progressBar.setTextView(progressText);

        String dirPath = UniFixUtils.getDir(this);
        // Clears the retry flag in the info store at each start; onPatchMatchFail sets it back to
        // 1 when fault tolerance is 0.
        FileUtils.writeUnifixOtherInfo(dirPath, "IS_RETRY_PATCH", 0);
        Intent intent = getIntent();

        unforcedUpdateInstantly =  intent.getIntExtra(UNFORCED_UPDATE_INSTANTLY_KEY, 0);
        // Selects the path in onProgressReady: 0 for diff download, 11 for native-library fix
        // only, anything else for full APK download.
        int unconVerForce = intent.getIntExtra("uncontrollable_ver_force", 0);
        Logger2.logInfo("UniFixPatchActivity", "unconVerForce = " + unconVerForce);

        // The downloader must be initialised before the ApkDownloader here, or the retry in
        // onDownloadDiffDone, starts a download.
        DownloadManager.init(getApplicationContext());
        final ApkDownloader apkDownloader = new ApkDownloader(this);

        progressUtil = new ReflectProgressDialog(this, progressBar, progressBarText);
        patchHandler = new PatchHandler(this);
        // Mode 11 shows a fixed literal in place of the downloading text, because that path parses
        // and fixes native libraries instead of downloading an APK.
        String progressContent = unconVerForce == 11 ? "解析中…" : updContent;
        UniFixPatchActivity self = this;
        // The listener only forwards to onProgressReady with the values captured here; it is
        // called straight away below, not by the dialog.
        ReflectProgressDialog.FixStartListener startFixListener = new ReflectProgressDialog.FixStartListener() {
            @Override
            public void startFix(boolean isDefault) {
                onProgressReady(bitmapDrawable, unconVerForce, apkDownloader, self, isDefault);
            }
        };
        Logger2.logInfo("ReflectUiKitProgress", "showProgress");
        progressUtil.listener = startFixListener;
        boolean isDefault;
        // 优先使用UiKit进度框，失败时使用默认进度条
        if (SoFixSupport.isUiKitSupported() && progressUtil.showUiKit(progressContent)) {
            isDefault = false;
        } else {
            isDefault = true;
            Logger2.logInfo("ReflectUiKitProgress", "showDefault");
            ReflectProgressDialog.showViewWithValue(progressUtil.progressBar, 0);
            ReflectProgressDialog.showViewWithValue(progressUtil.textView, progressContent);
        }
        // The listener was assigned just above, so the start call always runs here and the error
        // log below is not reached.
        if (progressUtil.listener != null) {
            progressUtil.listener.startFix(isDefault);
            return;
        }
        Logger2.logError("ReflectUiKitProgress", "showProgressListener is null");
    }

    /**
     * Shows the layout's background image and text row only for the default display, because the
     * UiKit dialog draws its own UI. It then starts the download or fix chosen by unconVerForce.
     */
    private void onProgressReady(BitmapDrawable bitmapDrawable, int unconVerForce, ApkDownloader apkDownloader, Context context, boolean isDefault) {

        Logger2.logInfo("UniFixPatchActivity", "isDefault: " + isDefault);
        if (isDefault) {
            progressBarTextLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(bitmapDrawable);
        }

        if (unconVerForce == 0) {
            // Diff mode: the download and its check end in a MSG_MATCH_DIFF_DONE message that
            // reaches matchDiffFinish.
            apkDownloader.startDiffDownload(updateStateListener);
        } else if (unconVerForce == 11) {
            // Fix-only mode: patchHandler is the finish listener, so onFinished runs afterwards
            // with soFixFlag still 0 and the success branch shows the force-update dialog.
            progressUtil.updateProgress(0);
            SoFixUpdater soFixUpdater = new SoFixUpdater(context);
            soFixUpdater.startSoFix(null, null, patchHandler, updateStateListener);
        } else {
            // Any other non-zero mode downloads the full APK; its check result comes back as
            // MSG_MATCH_APK_DONE.
            apkDownloader.startFullApkDownload(updateStateListener);
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed in every case
     * and close errors are only printed.
     */
    private Bitmap loadAssetBitmap(String unifix_background_picture) {
        AssetManager am = getAssets();
        Bitmap bm = null;
        InputStream isr = null;
        try {
            isr = am.open(unifix_background_picture);
            bm = BitmapFactory.decodeStream(isr);
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(isr!=null){
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * The window flags and title removal come before setContentView and initView so the layout is
     * inflated into the final full-screen window.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // (1)使用WindowManager使LayoutParams.FLAG_FULLSCREEN生效，隐藏状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // (2)5.0及以上透明状态栏
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // On 5.0 and above the layout draws under a transparent status bar.
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // (3)move to full screen while need and SDK > P
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the cutout mode by reflection so it also compiles for older SDKs; where the field
        // does not exist the error is swallowed. setFullScreen then sets the same mode directly on
        // P and above.
        try {
            Field cutoutModeField = lp.getClass().getField("layoutInDisplayCutoutMode");
            cutoutModeField.setInt(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            window.setAttributes(lp);
        } catch (Throwable t) {
        }
        setFullScreen(getWindow());

        // Keeps the screen on so long downloads and patches are not cut off by the display
        // sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Marks the native-library fix as ready while this screen exists; onDestroy sets it back
        // to false.
        SoFixUtils.setSoFixReady(true);

        // The layout is looked up by name at run time, so renaming the resource breaks this
        // screen.
        setContentView(ResourceUtil.getResourceId(this, "unifix_patch_activity", "layout"));

        initView();
    }

    /**
     * Applies full-screen and immersive system UI flags chosen by API level; any exception is
     * logged and the window is left as it is.
     */
    private static void setFullScreen(Window window) {
        try {

            // On P and above the content also spreads into the cutout area. The
            // setSystemUiVisibility call below replaces the flags set in this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // 设置页面延伸到刘海区显示
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
                // 设置页面全屏显示
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // KitKat and above get sticky-free immersive mode that hides the navigation bar; Jelly
            // Bean gets the same flags without immersive; older devices get 0, which clears all
            // flags.
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) :
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0);
            window.getDecorView().setSystemUiVisibility(flag);
        } catch (Exception e) {
            Logger2.logError("UniFixPatchActivity", "setFullScreen -> e: " + e);
        }
    }

    protected void onStart() {
        Logger2.logInfo(TAG, "onStart...");
        super.onStart();
    }

    protected void onRestart() {
        Logger2.logInfo(TAG, "onRestart...");
        super.onRestart();
    }

    protected void onResume() {
        Logger2.logInfo(TAG, "onResume...");
        super.onResume();

        // Forwards resume to the shared UniFixBase instance so it can act on this activity.
        UniFixBase.getInstance().unifixOnResume(this);
    }

    protected void onPause() {
        Logger2.logInfo(TAG, "onPause...");
        super.onPause();
    }

    protected void onStop() {
        Logger2.logInfo(TAG, "onStop...");
        super.onStop();
    }

    protected void onNewIntent(Intent intent) {
        Logger2.logInfo(TAG, "onNewIntent...");
        super.onNewIntent(intent);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes results to UniFixBase, which owns whatever activity this screen may have
        // launched.
        UniFixBase.getInstance().unifixOnActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Left empty so the Back key cannot leave the screen during an update; it ends only through
     * the finish or exit calls in PatchHandler.
     */
    public void onBackPressed()
    {
    }

    /**
     * Called by the progress bar on each change; once a tagged patch reaches 95% of max (95 for a
     * max of 100) the timers are cancelled so timed steps stop pushing the bar.
     */
    @Override
    public void onProgressChange(int current, int max) {
        Logger2.logInfo(TAG, "onProgressChange current | max : " + current + " | " + max);
        if ("patchTag".equals(progressTag) && current >= max * 0.95) {
            //进度条增长的Timer停止
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
    }

    /**
     * No-op callback, because cancelDownload needs no progress or result.
     */
    static final class EmptyDownloadCallback implements DownloadJobCallback {
        private EmptyDownloadCallback() {
        }

        @Override
        public void onProgress(JSONObject progressInfo) {

        }

        @Override
        public void onFinish(JSONObject result) {

        }
    }

    /**
     * Sends a "downloadcancel" command for the "unifix" client through the download manager;
     * failures are logged and never thrown.
     */
    private static void cancelDownload() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("methodId", "downloadcancel");
            obj.put("client", "unifix");
            DownloadManager.process(obj.toString(), new EmptyDownloadCallback());
        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(TAG, "cancelDownload -> " + e.getMessage());
        }
    }

    /**
     * Teardown is wrapped in one try so that a failure in any step still reaches super.onDestroy.
     * Steps after the failing one are skipped.
     */
    @Override
    protected void onDestroy() {
        try{
            // Resets the static flag so a later screen does not inherit the unforced-update mode.
            UniFixPatchActivity.unforcedUpdateInstantly = 0;
            cancelDownload();
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }

            // The outer class can read PatchHandler's private dialog fields because it is a nested
            // class.
            if (patchHandler.tipDialog != null) {
                patchHandler.tipDialog.dismiss();
            }

            if (progressUtil != null) {
                // The UiKit dialog is dismissed through a reflected method, and only when both the
                // dialog and the method were found.
                if (progressUtil.dialog != null &&
                        progressUtil.callDismissMethod != null) {
                    try {
                        progressUtil.callDismissMethod.invoke(progressUtil.dialog);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (patchHandler.failDialog != null) {
                patchHandler.failDialog.dismiss();
            }
            SoFixUtils.setSoFixReady(false);
        }catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(TAG, "onDestroy -> " + e);
        }
        super.onDestroy();
    }


    /**
     * Runs on the looper of the thread that created it, which is the main thread in initView. It
     * turns step messages into the next step or a dialog, and it also receives the native-library
     * fix result.
     */
    public static final class PatchHandler extends Handler implements SoFixUpdater.SoFixFinishListener {
        /**
         * Both the weak reference and the plain activity field point at the same instance set in
         * the constructor; the methods below use one or the other.
         */
        private WeakReference<UniFixPatchActivity> activityRef;
        String statusText;
        /**
         * Also read from background threads in splitApkFinish and onPatchMatchFail for paths and
         * finishing.
         */
        UniFixPatchActivity activity;
        private UniFixProgressBar progressBar;
        private ReflectTipDialog tipDialog; // 提示框
        private ReflectTipDialog failDialog;
        /**
         * Set to 1 only on the overlay-install path, so that a successful or retried native fix
         * continues with the new APK path and ends in finishOverlayInstall.
         */
        private int soFixFlag;
        /**
         * Copied from the activity at construction, so the activity's progressUtil must be set
         * first.
         */
        ReflectProgressDialog progressUtil;

        PatchHandler(UniFixPatchActivity instance) {
            activityRef = new WeakReference<>(instance);
            progressBar = activityRef.get().progressBar;
            activity = activityRef.get();
            progressUtil = instance.progressUtil;
        }

        /**
         * Routes each message by its what code. Progress codes pass arg1 through as the new value,
         * and done codes move to the next step. Any Throwable is logged so one bad message cannot
         * crash the main thread.
         */
        @Override
        public void handleMessage(final Message msg) {
            try {
                Logger2.logInfo(TAG, "FHandler handleMessage...");
                switch (msg.what) {
                    case UniFixHandlerThread.MSG_MATCH_DIFF_PROGRESS:
                    case UniFixHandlerThread.MSG_PATCH_PROGRESS: {
                        progressUtil.updateProgress(msg.arg1);
                        break;
                    }
                    case UniFixHandlerThread.MSG_MATCH_DIFF_DONE: {
                        matchDiffFinish(msg);
                        break;
                    }
                    case UniFixHandlerThread.MSG_MATCH_APK_PROGRESS:
                    case UniFixHandlerThread.MSG_SPLIT_APK_PROGRESS: {
                        progressUtil.updateProgress(msg.arg1);
                        break;
                    }
                    case UniFixHandlerThread.MSG_SPLIT_APK_DONE: {
                        splitApkFinish(msg);
                        break;
                    }
                    case UniFixHandlerThread.MSG_MATCH_APK_DONE: {
                        matchApkFinish(msg);
                        break;
                    }
                    case UniFixHandlerThread.MSG_PATCH_DONE: {
                        matchUniFix(msg);
                        break;
                    }
                    default: {
                        Logger2.logInfo(TAG, "Not the right message");
                    }
                }
            } catch (Throwable t) {
                if (Logger2.DEBUG_ENABLED) {
                    t.printStackTrace();
                }
                Logger2.logError(TAG, "handleMessage -> t: " + t);
            }
        }

        private void showForceUpdateDialog() {
            // Reads the ready action only when is_so_fix_flag is 1; otherwise the action is 0 and
            // the app restarts without a dialog.
            int forceUpdateReadyAction = ShareFunc.getPropInt("is_so_fix_flag", -1) == 1 ? ShareFunc.getPropInt("force_update_ready_action", 0) : 0 ;
            if (forceUpdateReadyAction == 0) {
                UniFixUtils.restartApplication(activity);
                return;
            }

            // Action 1 means restart and any other non-zero value means exit. A non-empty text in
            // the shared props takes the place of the bundled string.
            final int action = forceUpdateReadyAction;
            String title = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
            String positiveKey = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_confirm");

            String confirmContent = "";
            if (action == 1) {
                confirmContent = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_INFO_FORCE_UPDATE_RESTART_TIP");
                if (TextUtils.isEmpty(confirmContent)) {
                    confirmContent = ResourceUtil.getString(activity, "unifix_alert_dialog_force_update_ready_action_content_restart");
                }
            } else {
                confirmContent = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_INFO_FORCE_UPDATE_EXIT_TIP");
                if (TextUtils.isEmpty(confirmContent)) {
                    confirmContent = ResourceUtil.getString(activity, "unifix_alert_dialog_force_update_ready_action_content_exit");
                }
            }


            ReflectTipDialog.TipData tipData = new ReflectTipDialog.TipData();
            tipData.title = title;
            tipData.content = confirmContent;
            tipData.mainString = positiveKey;

            // Single-button dialog; the button result is ignored and only the action decides
            // between restart and exit.
            ReflectTipDialog forceUpdateDialog = new ReflectTipDialog(activity, tipData, (result) -> {
                onForceUpdateDialogResult(action, result);
            });
            forceUpdateDialog.show();
        }

        /**
         * Static, so it can run off the main thread; the status goes to the listener with no extra
         * data.
         */
        public static void notifyUpdateFinish(int status) {
            if (updateStateListener != null) {
                updateStateListener.onUniFixUpdateFinish(status, null);
            } else {
                Logger2.logError(TAG, "uniFixUpdateStateListener null");
            }
        }

        /**
         * Exceptions from restart or exit are only printed, so the dialog result leaves no error
         * behind.
         */
        private void onForceUpdateDialogResult(int action, boolean mainResult) {
            try {
                if (action == 1) {
                    UniFixUtils.restartApplication(activity);
                } else {
                    UniFixBase.getInstance().exitApp(activity);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        
        /**
         * Stores the max and resets the bar. progressMax is kept on the handler, while other steps
         * use progressUtil's own maxProgress.
         */
        private void setProgressMax(Message msg) {
            Logger2.logInfo(TAG, "setMax...");
            int max = msg.arg1;
            progressMax = max;
            progressBar.setProgress(0);
            progressBar.setMax(max);
        }
        
        /**
         * Replaces any running timer with one that sends timerMessage to patchHandler straight
         * away and then every max(1000, arg1) ms. For example, arg1 = 400 gives 1000 ms and arg1 =
         * 2500 gives 2500 ms.
         */
        private void startTimerProgress(Message msg, final int timerMessage) {
            Logger2.logInfo(TAG, "timerChangeProgressBar...");
            if (activity.timer != null) {
                activity.timer.cancel();
            }
            if (activity.timerTask != null) {
                activity.timerTask.cancel();
            }
            activity.timer = new Timer();
            activity.timerTask = new TimerTask() {
                public void run() {
                    // The task runs on the Timer thread, so it only posts a message and leaves UI
                    // work to handleMessage on the main thread.
                    activity.patchHandler.sendEmptyMessage(timerMessage);
                }
            };
            int delayMillis = msg.arg1;
            int period = Math.max(1000, delayMillis);
            activity.timer.schedule(activity.timerTask, 0, period);
        }
        private int progressMax;

        /**
         * Adds a random step from progressDelta to 2 × progressDelta − 1 (for example 5 to 9 for
         * 5). It also sets progressTag so onProgressChange can stop the timers near 95%.
         * Random.nextInt throws when progressDelta is not positive.
         */
        private void advanceProgressBar(int progressDelta) {
            Logger2.logInfo(TAG, "changeProgressBar...");
            Random random = new Random();
            int progressIncrement = random.nextInt(progressDelta) + progressDelta;
            activity.progressTag = "patchTag";
            progressUtil.currentProgress += progressIncrement;
            progressUtil.updateProgress(progressUtil.currentProgress);
        }

        /**
         * Common end of the split path whether dex optimisation succeeded or failed. Success is
         * reported and recorded off the main thread, and the UI update and next step run on the
         * main thread.
         */
        private void handlerDex2OatSucOrFail(final String dirPath) {
            try {
                Logger2.logInfo(TAG, "handlerDex2OatSucOrFail... " + Thread.currentThread().getName());

                notifyUpdateFinish(ShareCallbackCode.UPDATE_SUCCESS_APK);

                StepProgressReporter.reportStep("apk"
                        , "success"
                        , 100.0F
                        , null);

                // Marks the update as done in the info store; finishOverlayInstall writes the same
                // two keys for the overlay path.
                FileUtils.writeUnifixOtherInfo(dirPath, "record_unifix_status", 1);
                FileUtils.writeUnifixOtherInfo(dirPath, "unifix_status", 1);
                // Flag 0 means a diff update, which sends completion code 1 to the post URL; a
                // full-APK update skips this report here.
                int downloadFullApkFlag = ShareFunc.getPropInt("download_full_apk_flag", 0);
                if (downloadFullApkFlag == 0) {//差分包
                    String path = ShareFunc.getPropStr("post_url_path", "");
                    int versionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
                    PostRequestHelper postRequestHelper = PostRequestHelper.getInstance();
                    postRequestHelper.sendPostRequest(activity, path, 1, versionCode);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
                            Logger2.logInfo(TAG, "isSoFixFlag: " + isSoFixFlag);

                            statusText = ResourceUtil.getString(activity, "unifix_ufActivity_split_success");
                            String waitText = ResourceUtil.getString(activity, "unifix_ufActivity_split_success_wait");
                            progressUtil.updateProgress(progressUtil.maxProgress);
                            // With a native fix still to come, the wait text is shown instead of
                            // the plain success text.
                            progressUtil.updateContent(isSoFixFlag != 1 ? statusText : waitText);
                            // Saves the current config string next to the update files before the
                            // next step starts.
                            FileUtils.createFile(dirPath, "unifixApkConfig.info", ShareFunc.getPropStr("config_info_str", ""));

                            // Continues with the native-library fix, passing the update dir, or
                            // ends with the force-update dialog or restart.
                            if (isSoFixFlag == 1) {
                                startSoFixUpdate(dirPath, null);
                            } else {
                                showForceUpdateDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles the diff check. On a match it starts patching the diff into a new APK in the
         * background. On a mismatch it deletes the diff and offers a retry or an exit.
         */
        private void matchDiffFinish(Message msg) {
            Logger2.logInfo(TAG, "matchDiffFinish...");
            if (activity == null) {
                Logger2.logError(TAG, "matchDiffFinish: context instance is null");
            }

            boolean isEqualsDiffMd5 = msg.getData().getBoolean("isEqualsDiffMd5");
            Logger2.logInfo(TAG, "matchDiffFinish: isEqualsDiffMd5 = " + isEqualsDiffMd5);

            String unifixSoFileDirPath = UniFixUtils.getDir(activity);
            // The check result comes from the "isEqualsDiffMd5" boolean in the message bundle; a
            // missing key reads as false and takes the failure branch.
            if (isEqualsDiffMd5) {

                // Records status 0 and sends code 0 to the post URL before patching starts.
                FileUtils.writeUnifixOtherInfo(unifixSoFileDirPath, "record_unifix_status", 0);
                String path = ShareFunc.getPropStr("post_url_path", "");
                int versionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
                PostRequestHelper postRequestHelper = PostRequestHelper.getInstance();
                postRequestHelper.sendPostRequest(activity, path, 0, versionCode);

                //合成原有文件
                statusText = ResourceUtil.getString(activity, "unifix_ufActivity_check_success");
                if (progressUtil == null) {
                    Logger2.logError(TAG, "showProgressUtil is null");
                }
                progressUtil.updateProgress(progressUtil.maxProgress);
                progressUtil.updateContent(statusText);
                // Creates the shared worker thread on first use and points its results at this
                // handler; the same start sequence comes back in matchApkFinish, matchUniFix and
                // startHandlerThread.
                if (UniFixBase.mUniFixHandlerThread == null) {
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                }
                UniFixHandlerThread.setUiHandler(activity.patchHandler);

                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.setWorkerHandler();

                String apkFileName = ShareFunc.getPropStr("diff_name");
                String diffPatchFilePath = unifixSoFileDirPath + File.separator + apkFileName;
                // The patch result arrives later as MSG_PATCH_DONE and is handled by matchUniFix.
                UniFixBase.mUniFixHandlerThread.patchApk(activity, diffPatchFilePath);

                // The bar is set to full to show the check passed, then reset to 0 for the patch
                // step that has just started.
                statusText = ResourceUtil.getString(activity, "unifix_ufActivity_synthesis_of_file");
                progressUtil.updateProgress(0);
                progressUtil.updateContent(statusText);
            } else {
                // Mismatch: sets diff_download_code to 101 and records status 4, then sends codes
                // 4 and 7 to the post URL.
                ShareFunc.setPropInt("diff_download_code", 101);
                FileUtils.writeUnifixOtherInfo(unifixSoFileDirPath, "record_unifix_status", 4);
                String path = ShareFunc.getPropStr("post_url_path", "");
                int versionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
                PostRequestHelper postRequestHelper = PostRequestHelper.getInstance();
                postRequestHelper.sendPostRequest(activity, path, 4, versionCode);
                postRequestHelper.sendPostRequest(activity, path, 7, versionCode);
                String apkFileName = ShareFunc.getPropStr("diff_name", "");
                File apkFile = new File(unifixSoFileDirPath, apkFileName);
                // Deletes the mismatched diff so a retry downloads it again; a failed delete is
                // only logged.
                if (FileUtils.safeDeleteFile(apkFile)) {
                    Logger2.logInfo(TAG, "matchDiffFinish: delete diff file success");
                } else {
                    Logger2.logError(TAG, "matchDiffFinish: delete diff file fail, execute deleteOnExit");
                }

                Logger2.logInfo(TAG, "downloadDiffFinish: 补丁校验错误");
                String updContent = ResourceUtil.getString(activity, "unifix_progress_bar_info_file_match_failed");
                progressUtil.updateContent(updContent);
                String tipsText = ResourceUtil.getString(activity, "unifix_progress_bar_info_file_match_failed");
                String tips = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
                String retryText = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_retry_download");
                String config = ShareFunc.getPropStr("config_info_str", "");
                // Cancel reads "next download" when fault_tolerance in the config is 1 or the
                // update is unforced, and "exit" otherwise, matching what onDownloadDiffDone does.
                int faultTolerance = VerifyInfoUtils.getIntAttribute("fault_tolerance", config, 0);
                String cancelText = ResourceUtil.getString(activity,
                        faultTolerance == 1 || UniFixPatchActivity.unforcedUpdateInstantly == 1 ? "unifix_alert_dialog_cancel_next_download" : "unifix_alert_dialog_cancel_exit");
                ReflectTipDialog.TipData tipData = new ReflectTipDialog.TipData();
                tipData.title = tips;
                tipData.content = tipsText;
                tipData.mainString = retryText;
                tipData.secondaryString = cancelText;
                // Kept in failDialog so onDestroy can dismiss it.
                failDialog = new ReflectTipDialog(activity, tipData, (result) -> {
                    onDownloadDiffDone(faultTolerance, result);
                });
                failDialog.show();
            }

        }

        /**
         * Main button: downloads the diff again with a new downloader. Cancel: closes only this
         * screen and reports UPDATE_FINISHED when tolerant or unforced, otherwise exits the app.
         */
        private void onDownloadDiffDone(int faultTolerance, boolean result) {
            if (result) {
                String downlodTip = ResourceUtil.getString(activity, "unifix_progress_bar_info_downloading");
                progressUtil.updateContent(downlodTip);
                ApkDownloader apkDownloader = new ApkDownloader(activity);
                apkDownloader.startDiffDownload(updateStateListener);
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
         * Handles the new-APK check. On a match it writes the channel when needed, then either
         * splits the APK or goes straight to overlay install. On a mismatch it goes to
         * onPatchMatchFail.
         */
        private void matchApkFinish(Message msg) {

            Logger2.logInfo(TAG, "matchApkFinish...");
            if (activity == null) {
                Logger2.logError(TAG, "matchApkFinish: context instance is null");
            }
            boolean  isEqualsApkMd5 = msg.getData().getBoolean("isEqualsApkMd5");
            Logger2.logInfo(TAG, "matchApkFinish: isEqualsApkMd5 = " + isEqualsApkMd5);

            String unifixSoFileDirPath = UniFixUtils.getDir(activity);
            String newApkDirPath = UniFixUtils.getNewApkDir(activity);
            String newApkFilePath = newApkDirPath + File.separator + ShareFunc.getPropStr("new_apk_name", "");

            if (isEqualsApkMd5) {
                // The diff path stores the version in new_apk_version_code; when that is 0 the
                // full-APK key is used instead.
                int newApkVersionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
                if (newApkVersionCode == 0) {
                    newApkVersionCode = ShareFunc.getPropInt("new_full_apk_version_code", 0);
                }
                Logger2.logDebug(TAG, "matchApkFinish: newApkVersionCode: " + newApkVersionCode);
                int downloadFullApkFlag = ShareFunc.getPropInt("download_full_apk_flag", 0);
                // A full-APK download reports code 0 here, because it never went through
                // matchDiffFinish where diff updates report it.
                if (downloadFullApkFlag == 1) {//全量包
                    String path = ShareFunc.getPropStr("post_url_path", "");
                    int versionCode = newApkVersionCode;
                    PostRequestHelper postRequestHelper = PostRequestHelper.getInstance();
                    postRequestHelper.sendPostRequest(activity, path, 0, versionCode);
                }
                statusText = ResourceUtil.getString(activity, "unifix_ufActivity_check_success");
                progressUtil.updateProgress(progressUtil.maxProgress);
                progressUtil.updateContent(statusText);

                String channelStr = ShareFunc.getPropStr("cps_channel", "");
                int isCpsApk = ShareFunc.getPropInt("is_cps_apk", 0);
                // Writes the channel into the APK only when it is flagged as such and a channel
                // string exists. Any error counts as a failed check, because the file may be
                // partly written.
                if (isCpsApk == 1 && !TextUtils.isEmpty(channelStr)) {
                    try {
                        CpsChannelHelper.writeChannel(new File(newApkFilePath), channelStr);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logger2.logError(TAG, "matchApkFinish cps IOException : " + e.getMessage());
                        onPatchMatchFail(unifixSoFileDirPath);
                        return;
                    }
                }

                // Both overlay flags 0 means the split path, whose result returns as
                // MSG_SPLIT_APK_DONE.
                int overlayInstallation = ShareFunc.getPropInt("overlay_installation", 0);
                if (overlayInstallation == 0 && ShareFunc.getPropInt("is_overlay_update", 0) == 0) {
                    if (UniFixBase.mUniFixHandlerThread == null) {
                        UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                    }
                    UniFixHandlerThread.setUiHandler(activity.patchHandler);
                    UniFixBase.mUniFixHandlerThread.start();
                    UniFixBase.mUniFixHandlerThread.setWorkerHandler();
                    UniFixBase.mUniFixHandlerThread.splitApk(activity, newApkFilePath, newApkDirPath);

                    statusText = ResourceUtil.getString(activity, "unifix_ufActivity_split_file");
                    progressUtil.updateProgress(0);
                    progressUtil.updateContent(statusText);
                } else {
                    // Overlay path: success is reported before the native fix and the overlay
                    // install run.
                    notifyUpdateFinish(ShareCallbackCode.UPDATE_SUCCESS_APK);

                    StepProgressReporter.reportStep("apk"
                            , "success"
                            , 100.0F
                            , null);

                    int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
                    Logger2.logInfo(TAG, "isSoFixFlag: " + isSoFixFlag);
                    if (isSoFixFlag == 1) {
                        // Remembered so onFinished and onSoFixDialogResult carry on with the
                        // overlay install and the APK path.
                        soFixFlag = 1;
                        String path = UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", "");
                        startSoFixUpdate(null, path);
                    } else {
                        finishOverlayInstall(unifixSoFileDirPath, activity);
                    }
                }
            } else {
                //校验失败
                onPatchMatchFail(unifixSoFileDirPath);
            }
        }

        /**
         * Handles the split result. arg1 of 0 means success and starts dex optimisation on a new
         * thread; any other value fills the bar, shows the split-failure text and goes to
         * onPatchMatchFail.
         */
        private void splitApkFinish(Message msg) {

            Logger2.logInfo(TAG, "splitApkFinish: " );

            if (activity.timer != null) {
                activity.timer.cancel();
            }
            if (activity.timerTask != null) {
                activity.timerTask.cancel();
            }
            if (activity == null) {
                Logger2.logError(TAG, "splitApkFinish: context instance is null");
            }
            int result = msg.arg1;
            String unifixSoFileDirPath = UniFixUtils.getDir(activity);
            if (result == 0) {
                // Fires patch event 2 with the new version code (default 1) and name before
                // optimisation starts.
                UniFixUtils.callbackPatchEvent(2
                        , ShareFunc.getPropInt("new_apk_version_code", 1)
                        , ShareFunc.getPropStr("new_apk_version_name")
                        , true);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String newApkPath = UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name");

                            // Optimised output goes to "optimize_dex" under the app's files dir,
                            // which is created if missing.
                            String dir = activity.getFilesDir().getAbsolutePath() + File.separator + "optimize_dex";
                            File dexDir = new File(dir);
                            if (!dexDir.exists()) {
                                dexDir.mkdirs();
                            }
                            // Both the success and failure callbacks end in
                            // handlerDex2OatSucOrFail, so a failed optimisation does not stop the
                            // update.
                            DexOptimizer.optimizeDex(activity, new File(newApkPath), dexDir, new DexOptimizer.DexOptCallback() {
                                private long startTime;

                                @Override
                                public void onDexStart(File oriDex) {
                                    startTime = System.currentTimeMillis();
                                    Logger2.logInfo(TAG, "onStart : start to parallel optimize dex | size : " + oriDex.getPath() + " | " + oriDex.length());
                                }

                                @Override
                                public void onDexOptimized(File oriDex, File optDex) {
                                    try {
                                        Logger2.logInfo(TAG, "success to parallel optimize dex | opt file | opt file size | use time : " + oriDex.getPath() + " | " +
                                                optDex.getPath() + " | " + optDex.length() + " | " +
                                                (System.currentTimeMillis() - startTime));
                                        String optPath = optDex.getPath();
                                        // Keeps only the newest optimised file in its folder, and
                                        // only when the output really is under "optimize_dex".
                                        if (optPath.contains("optimize_dex")) {
                                            String fileName = optDex.getName();
                                            Logger2.logInfo(TAG, "onSuccess fileName : " + fileName);
                                            List<String> list = new ArrayList<>();
                                            list.add(fileName);
                                            FileUtils.deleteFilesExcept(optDex.getParent(), list);
                                        }
                                        StepProgressReporter.reportStep("apk"
                                                , "split_optimize"
                                                , 100.0F
                                                , null);
                                        handlerDex2OatSucOrFail(unifixSoFileDirPath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onDexFailed(File oriDex) {
                                    try {
                                        Logger2.logInfo(TAG, "fail to parallel optimize dex | " +
                                                " use time : " + oriDex.getPath() + " | " + (System.currentTimeMillis() - startTime));
                                        handlerDex2OatSucOrFail(unifixSoFileDirPath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger2.logError(TAG, "splitApkFinish startDex2Oat IOException : " + e.getMessage());

                            // Reached when the optimiser throws before any callback; the update is
                            // reported as finished, without success.
                            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
                        }
                    }
                }).start();

            } else {
                statusText = ResourceUtil.getString(activity, "unifix_ufActivity_split_fail");
                progressUtil.updateProgress(progressUtil.maxProgress);
                progressUtil.updateContent(statusText);
                onPatchMatchFail(unifixSoFileDirPath);
            }

        }

        /**
         * Handles the patch result. The diff file is deleted in every case. When patching
         * succeeded and an expected APK md5 is set, the new APK is checked in the background;
         * otherwise the flow goes to onPatchMatchFail.
         */
        private void matchUniFix(Message msg) {

            Logger2.logInfo(TAG, "matchUniFix...");
            if (activity.timer != null) {
                activity.timer.cancel();
            }
            if (activity.timerTask != null) {
                activity.timerTask.cancel();
            }
            if (activity == null) {
                Logger2.logError(TAG, "patchApkFinish: context instance is null");
            }
            boolean isPatchSuccess = msg.getData().getBoolean("isPatchSuccess");
            Logger2.logInfo(TAG, "patchApkFinish: isPatchSuccess = " + isPatchSuccess);

            String unifixSoFileDirPath = UniFixUtils.getDir(activity);
            String apkFileName = ShareFunc.getPropStr("diff_name", "");
            File apkFile = new File(unifixSoFileDirPath, apkFileName);
            if (FileUtils.safeDeleteFile(apkFile)) {
                Logger2.logInfo(TAG, "patchApkFinish: delete diff file success");
            } else {
                Logger2.logError(TAG, "patchApkFinish: delete diff file fail, execute delete on exit");
            }

            String newApkMd5 = ShareFunc.getPropStr("new_apk_md5");
            // An empty expected md5 counts as failure, because matchApk would have nothing to
            // compare against.
            if (isPatchSuccess && !TextUtils.isEmpty(newApkMd5)) {
                statusText = ResourceUtil.getString(activity, "unifix_ufActivity_synthesis_of_success");
                progressUtil.updateProgress(progressUtil.maxProgress);
                progressUtil.updateContent(statusText);

                if (UniFixBase.mUniFixHandlerThread == null) {
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                }
                UniFixHandlerThread.setUiHandler(activity.patchHandler);
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.setWorkerHandler();

                String newApkDirPath = UniFixUtils.getNewApkDir(activity);
                String newApkPath = newApkDirPath + File.separator + ShareFunc.getPropStr("new_apk_name", "");

                // The check result comes back as MSG_MATCH_APK_DONE and is handled by
                // matchApkFinish.
                UniFixBase.mUniFixHandlerThread.matchApk(ShareFunc.getPropStr("new_apk_md5"), newApkPath);
                statusText = ResourceUtil.getString(activity, "unifix_progress_bar_info_file_matching");
                progressUtil.updateProgress(0);
                progressUtil.updateContent(statusText);
            } else {
                onPatchMatchFail(unifixSoFileDirPath);
            }
        }

        /**
         * Shared failure path for patch, check, channel write and split errors. It deletes the
         * folder named by the md5 of the expected APK md5 on a background thread, records the
         * failure, then closes the screen or shows an exit-only dialog.
         */
        private void onPatchMatchFail(String unifixSoFileDirPath) {
            try {

                Logger2.logInfo(TAG, "patchAndMatchFail Thread : " + Thread.currentThread().getName());

                final String dir = unifixSoFileDirPath;
                Logger2.logInfo(TAG, "patchAndMatchFail dir : " + dir);
                // The folder is the update dir joined with the md5 of the stored expected-APK md5,
                // computed here on the calling thread.
                String newApkFileDir = dir + File.separator + DataInfoUtil.md5Str(ShareFunc.getPropStr("new_apk_md5", ""));

                Logger2.logInfo(TAG, "patchAndMatchFail newApkFile : " + newApkFileDir);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //合成/校验失败，删除合成失败的文件
                            String newApkFileName = DataInfoUtil.md5Str("new_apk_md5");
                            if (FileUtils.deleteRecursively(newApkFileDir)) {
                                Logger2.logInfo(TAG, "patchAndMatchFail: delete " + newApkFileName + " dir success");
                            } else {
                                Logger2.logError(TAG, "patchAndMatchFail: delete" + newApkFileName + "dir fail, execute delete on exit");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                String configInfoStr = ShareFunc.getPropStr("config_info_str", "");
                Logger2.logInfo(TAG, "patchAndMatchFail configInfoStr = " + configInfoStr);
                int faultTolerance = VerifyInfoUtils.getIntAttribute("fault_tolerance", configInfoStr, 0);
                // A stored latest fault tolerance, when it is not −1, overrides the value in the
                // config.
                int latestFaultTolerance = ShareFunc.getPropInt("latest_download_fault_tolerance", -1);
                if (latestFaultTolerance != -1) {
                    faultTolerance = latestFaultTolerance;
                }
                Logger2.logInfo(TAG, "patchAndMatchFail faultTolerance = " + faultTolerance);
                // Tolerance 0 sets the retry flag, so the patch can be attempted again; initView
                // clears the flag on the next start.
                if (faultTolerance == 0) {
                    FileUtils.writeUnifixOtherInfo(dir, "IS_RETRY_PATCH", 1);
                }
                // Reports and records the failure through UniFixBase before the screen closes or
                // the dialog appears.
                UniFixBase.postAndWriteOtherInfo(dir, activity.getApplicationContext());
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);

                // Tolerant or unforced updates close the screen quietly; the worker thread is
                // first pointed back at UniFixBase's UI handler so later results are not sent to
                // this closing screen.
                if (faultTolerance == 1 || UniFixPatchActivity.unforcedUpdateInstantly == 1) {
                    startHandlerThread();
                    activity.finish();
                    return;
                }
                String patchOrMatchFil = ResourceUtil.getString(activity, "unifix_ufActivity_patch_or_match_failed");
                String title = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
                String negative = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_exit");
                ReflectTipDialog.TipData tipData = new ReflectTipDialog.TipData();
                tipData.title = title;
                tipData.content = patchOrMatchFil;
                tipData.mainString = negative;

                ReflectTipDialog reflectTipDialog = new ReflectTipDialog(activity, tipData, (result) -> {
                    exitOnDialogCancel(result);
                });
                reflectTipDialog.show();
            } catch (Exception e) {
                // If building the dialog fails, the screen still closes after handing the worker
                // thread back.
                try {
                    startHandlerThread();
                    if (activity != null) {
                        activity.finish();
                    }
                } catch (Exception ex) {

                }
            }
        }

        /**
         * Creates and starts the shared worker thread if needed and points its results at
         * UniFixBase's UI handler rather than this activity's handler.
         */
        private static void startHandlerThread() {
            try {
                if (UniFixBase.mUniFixHandlerThread == null) {
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                }
                UniFixHandlerThread.setUiHandler(UniFixBase.getInstance().mUIHandler);
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.setWorkerHandler();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The dialog's only button exits the app, whatever the result.
         */
        private void exitOnDialogCancel(boolean result) {
            try {
                UniFixBase.getInstance().exitApp(activity);
            } catch (Exception e) {

            }
        }

        /**
         * Resets the bar and starts the native fix with this handler as finish listener. dirPath
         * is given after dex optimisation, path on the overlay path, and both are null for a
         * fix-only retry.
         */
        public void startSoFixUpdate(String dirPath, String path) {
            progressUtil.updateProgress(0);
            SoFixUpdater soFixUpdater = new SoFixUpdater(activityRef.get());
            soFixUpdater.startSoFix(dirPath, path, this, updateStateListener);
        }

        /**
         * Called by SoFixUpdater, possibly off the main thread, so all UI work is posted to the
         * main thread. Success continues the flow; failure builds a reason text and a retry
         * dialog.
         */
        @Override
        public void onFinished(final boolean success, final int errorCode) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (success) {
                            SoFixUtils.showSoUpdatePrompt(activityRef.get());
                            statusText = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_complete");
                            progressUtil.updateProgress(100);
                            progressUtil.updateContent(statusText);
                            // soFixFlag 1 finishes the overlay install; otherwise the force-update
                            // dialog decides between restart and exit.
                            if (soFixFlag == 1) {
                                String dirPath = UniFixUtils.getDir(activity);
                                finishOverlayInstall(dirPath, activity);
                            } else {
                                showForceUpdateDialog();
                            }

                            return;
                        }

                        String failInfo = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_because_of");
                        String defaultReason = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_unknown");
                        String reason = defaultReason;
                        // Codes of 120000 and above are download errors keyed by the last four
                        // digits: 120005 gives the storage reason and 120015 gives the network
                        // reason.
                        int errorBase = errorCode / 1000;
                        if (errorCode >= 120000) {
                            switch (errorCode % 10000) {
                                case 5: {
                                    reason = ResourceUtil.getString(activityRef.get(), "unifix_download_failed_storage_error");
                                    break;
                                }
                                case 15: {
                                    reason = ResourceUtil.getString(activityRef.get(), "unifix_download_failed_network_lost");
                                    break;
                                }
                                default: {
                                    reason = ResourceUtil.getString(activityRef.get(), "unifix_download_failed_exception");
                                    break;
                                }
                            }
                        } else {

                            // Lower codes are grouped by thousands. For example, 13002 / 1000 = 13
                            // gives the fix-error reason, 11 gives parse, and 10 gives
                            // not-enough-ROM; other groups keep the unknown reason.
                            switch (errorBase) {
                                case 13: {
                                    reason = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_fix_error");
                                    break;
                                }
                                case 11: {
                                    reason = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_parse_error");
                                    break;
                                }
                                case 10: {
                                    reason = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_rom_not_enough");
                                    break;
                                }
                            }
                        }
                        reason = failInfo + reason + ResourceUtil.getString(activity, "unifix_ufActivity_so_fix_update_failed");
                        String title = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
                        String positive = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_retry_download");
                        // The native-fix tolerance defaults to 2. The full-update tolerance also
                        // defaults to 2 and is read from the config only when diff_size there is
                        // non-zero.
                        int faultTolerance = ShareFunc.getPropInt("so_fault_tolerance", 2);
                        int fullFaultTolerance = 2;
                        if (VerifyInfoUtils.getIntAttribute("diff_size", ShareFunc.getPropStr("config_info_str", ""), 0) != 0) {
                            fullFaultTolerance = VerifyInfoUtils.getIntAttribute("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 2);
                        }
                        Logger2.logInfo(TAG, "  faultTolerance: " + faultTolerance + "  fullFaultTolerance: " + fullFaultTolerance);
                        // Cancel reads "exit" only for a forced update where either tolerance is
                        // 0, which matches the branch onSoFixDialogResult takes.
                        String negative = ResourceUtil.getString(activity,
                                UniFixPatchActivity.unforcedUpdateInstantly == 0 && (faultTolerance == 0 || fullFaultTolerance == 0) ? "unifix_alert_dialog_cancel_exit" : "unifix_alert_dialog_cancel_next_download");

                        ReflectTipDialog.TipData tipData = new ReflectTipDialog.TipData();
                        tipData.title = title;
                        tipData.content = reason;
                        tipData.mainString = positive;
                        tipData.secondaryString = negative;

                        // The lambda needs an effectively final copy because fullFaultTolerance
                        // may be reassigned above.
                        int finalFaultTolerance = fullFaultTolerance;
                        tipDialog = new ReflectTipDialog(activityRef.get(), tipData, (result) -> {
                            onSoFixDialogResult(faultTolerance, finalFaultTolerance, result);
                        });
                        tipDialog.show();

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }

        /**
         * Retry starts the fix again, with the new APK path on the overlay path. Cancel closes the
         * screen and records the native version code as tolerated when allowed; otherwise it exits
         * the app.
         */
        private void onSoFixDialogResult(int faultTolerance, int fullFaultTolerance, boolean result) {
            if (result) {
                if (soFixFlag == 1) {
                    String path = UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", "");
                    startSoFixUpdate(null, path);
                } else {
                    startSoFixUpdate(null, null);
                }
            } else {
                if ((faultTolerance != 0 && fullFaultTolerance != 0)
                        || UniFixPatchActivity.unforcedUpdateInstantly != 0) {
                    activity.finish();
                    int newSoVerCode = ShareFunc.getPropInt("new_so_version_code", 0);
                    SoFixUtils.putOtherConfigValue(activity, "so_fix_tolerance_version_code", newSoVerCode);
                    notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
                } else {
                    UniFixBase.getInstance().exitApp(activity);
                }
            }
        }

        /**
         * Records success in the info store, sends completion code 1 for diff updates, then has
         * UniFixBase install the new APK over the existing one.
         */
        private static void finishOverlayInstall(String dirPath, Activity context) {
            FileUtils.writeUnifixOtherInfo(dirPath, "record_unifix_status", 1);
            FileUtils.writeUnifixOtherInfo(dirPath, "unifix_status", 1);
            int downloadFullApkFlag = ShareFunc.getPropInt("download_full_apk_flag", 0);
            if (downloadFullApkFlag == 0) {//差分包
                PostRequestHelper postRequestHelper = PostRequestHelper.getInstance();
                postRequestHelper.sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 1, ShareFunc.getPropInt("new_apk_version_code", 0));
            }
            UniFixBase.getInstance().handlerOverlayInstallApkForce(dirPath, context);
        }
    }
}
