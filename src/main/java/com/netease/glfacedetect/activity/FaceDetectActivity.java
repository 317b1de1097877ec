/*
 * Runs a camera-based face liveness screen as a small state machine kept in the volatile state
 * field. Creation checks the camera permission, and initAll only runs once it is granted; initAll
 * then builds the window, the handlers, the views, the InitData model and the VideoRecorder. In
 * AIM, processFrame hands each preview frame to the lazily created FaceRecognizeHelper, together
 * with the current state and background colour, and posts the returned code to the UI thread.
 * FACE_AIM plays the model's colour steps on the background while a progress bar fills and, if
 * enabled, records video; FACE_DETECT shows a wait dialog, and COMPLETE clears all pending work
 * and returns to AIM. Lifecycle callbacks capture a frame and release the tracker and session on
 * pause, return to AIM on resume and tear everything down on destroy.
 */
package com.netease.glfacedetect.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.R;
import com.netease.glfacedetect.activity.api.InitData;
import com.netease.glfacedetect.bean.ColorStep;
import com.netease.glfacedetect.dialog.ConfirmDialog;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.handler.SdkHandlerThread;
import com.netease.glfacedetect.utils.CacheFileUtils;
import com.netease.glfacedetect.utils.DisplayUtil;
import com.netease.glfacedetect.utils.FaceRecognizeHelper;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.utils.LastIntegerSelector;
import com.netease.glfacedetect.utils.PermissionUtils2;
import com.netease.glfacedetect.utils.PreviewRenderer;
import com.netease.glfacedetect.video.VideoInitializer;
import com.netease.glfacedetect.video.VideoRecorder;
import com.netease.glfacedetect.video.cameraview.CameraView;
import com.netease.glfacedetect.video.utils.DLog;
import com.netease.glfacedetect.video.views.facedetect.CoverageClearView;
import com.netease.glfacedetect.video.views.facedetect.CoverageMaskView;
import com.netease.glfacedetect.video.views.facedetect.ImageProgressView;

import java.util.List;

public class FaceDetectActivity extends BaseActivity {
    InitData viewModel;
    //常量 状态转移的方法
    private static final int AIM = 1;
    /**
     * handleState switches on these codes; any other value only overwrites state and has no other
     * effect.
     */
    private static final int HIT = 2;
    private static final int FACE_AIM = 3;
    private static final int FACE_DETECT = 4;
    private static final int COMPLETE = 5;

    private static final String TAG = "FaceDetectActivity";
    /**
     * Passed once to FaceDetectTimer when the field is initialised; the timer is started in
     * initDefault and stopped in onDestroy.
     */
    private static final int TIMER_INTERVAL = 1000; //计时器时间

    //需要使用的view
    FrameLayout backView;
    View measureView;
    TextView hintText;
    View backgroundView;
    private FrameLayout coverageLayout;
    CoverageMaskView coverageMask;
    ImageProgressView personProgress;
    private CoverageClearView coverageClear;
    /**
     * Zero means the size has not been recorded yet, and the getters then fall back to
     * DisplayUtil.minSide and maxSide.
     */
    private float cachedWidth = 0;
    float cachedHeight = 0;
    /**
     * While this is zero, adjustTopMargin leaves views untouched.
     */
    int topOffset;
    /**
     * Set in onPause only when a recorder exists. onResume clears it and returns to AIM, and
     * onDestroy skips captureFrame while it is true because onPause already captured.
     */
    boolean paused = false;

    //业务相关数据
    VideoRecorder faceDetector = null;
    PreviewRenderer faceTracker = null;
    String faceToken;
    /**
     * Becomes true only after startRecording returns without throwing; onDestroy cancels the
     * recording only when it is set.
     */
    volatile boolean detecting = false;


    FaceRecognizeHelper detectSession = null;
    /**
     * Set on every processFrame call; volatile so that a write from another thread is visible to
     * readers.
     */
    volatile boolean sessionActive = false;

    /**
     * Written by handleState and read by processFrame, nextColorStep and showTip; volatile because
     * those readers are not all on one thread.
     */
    volatile int state;

    private LastIntegerSelector timer = new FaceDetectTimer(this,TIMER_INTERVAL);   //计时器

    //颜色变换的步骤 动画使用
    private List colorSteps;
    private ObjectAnimator colorAnimator;
    private ValueAnimator progressAnimator;
    /**
     * Index of the colour step being shown; startColorSequence sets it to -1 so that the first
     * increment selects step 0.
     */
    private int tipIndex;
    private CameraView cameraView;

    /**
     * Set at the end of initAll; after that onRequestPermissionsResult ignores further results, so
     * setup cannot run twice.
     */
    private boolean initialized;
    /**
     * Filled lazily by processFrame and cleared on every onResume, so the camera facing is read
     * again after the activity comes back.
     */
    private Camera.CameraInfo cameraInfo = null;
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;
    /**
     * When true, the next onResume asks for the camera permission again and runs initAll if it is
     * already granted.
     */
    boolean pendingResume = false;

    Handler mainHandler;
    /**
     * Runs on the SdkHandlerThread looper. resetAll clears it along with mainHandler, and
     * showWaitDialog posts its delayed task here.
     */
    private Handler workHandler;
    //活体检测超时刷新机制
    Runnable restartTask = new RestartTimeoutTask(this);

    //初始化和释放相关相关
    final void initAll() {
        // Order matters: the layout must be set before bindViews, the handlers must exist before
        // getDetectSession passes them to a new session, and cameraView must be bound before
        // initDetector attaches the camera to it.
        setContentView(R.layout.activity_gl_facedetect_face);
        setupWindow();
        createHandlers();
        bindViews();
        initExtra();
        initViewModel();
        initDetector();
        initDefault();
        initialized = true;
    }

    private void initViewModel() {
        // Any dialog still showing is dismissed first, because onActivityResult also calls this to
        // retry loading the model.
        DialogHelper.dismiss(this);
        viewModel = new InitData();
        viewModel.init(new ServerResultCallback(this));
    }

    private void initDefault() {
        timer.start(new UiThreadCallback(this));
    }

    private void setupWindow() {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置屏幕亮度
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // screenBrightness uses a 0 to 1 scale, so this fixes the window at 70 percent brightness.
        attributes.screenBrightness = (float) 0.7;
        getWindow().setAttributes(attributes);
        addXiaomiFlags();
    }

    private void initExtra() {
    }

    /**
     * Both listeners are created only once and are reused by every PermissionUtils2 call in this
     * class; setup itself waits for checkCameraPermission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (positiveClickListener == null) {
            positiveClickListener = new AgreeClickListener(this);
        }
        if (negativeClickListener == null) {
            negativeClickListener = new ExitClickListener(this);
        }
        checkCameraPermission();
    }

    private void createHandlers() {
        mainHandler = new Handler(Looper.getMainLooper());
        workHandler = new Handler(SdkHandlerThread.getInstance().getLooper());
    }

    private void initDetector() {
        VideoInitializer initializer = new VideoInitializer();
        initializer.initialize(getApplicationContext());
        faceDetector = new VideoRecorder(initializer);
        // The camera is attached before the frame processor and callback are installed.
        startPreview();
        faceDetector.setFrameProcessor(new PreviewFrameProcessor(this));
        faceDetector.setCallback(new CameraListener(this));
        // A session created before the recorder existed could not register itself in
        // getDetectSession, so it is attached here. A session created later registers itself.
        if (detectSession != null) {
            faceDetector.setFrameListener(detectSession);
        }
    }

    private void bindViews() {
        backView = (FrameLayout) findViewById(R.id.fl_back);
        coverageLayout = (FrameLayout) findViewById(R.id.fl_coverage);
        measureView = findViewById(R.id.v_measure_screenHeight);
        hintText = (TextView) findViewById(R.id.tv_hint_light);
        backgroundView = findViewById(R.id.view_bg);
        coverageMask = (CoverageMaskView) findViewById(R.id.view_coverage_mask);
        cameraView = (CameraView) findViewById(R.id.camera);
        personProgress = (ImageProgressView) findViewById(R.id.ipv_person);
        coverageClear = (CoverageClearView) findViewById(R.id.view_coverage_clear);

        backView.setOnClickListener(new ActivityFinishClickListener(this));
        // Layout changes on measureView are reported to LayoutListener.
        measureView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
    }

    //当不需要 当前activity的时候就释放资源
    private void stopSessionTasks() {
        // Release work is queued on the recorder's camera queue rather than run here, and nothing
        // is queued if either object is missing.
        if (faceDetector != null && detectSession != null) {
            faceDetector.postToCamera(new ReleaseDetectorTask(this));
        }
    }

    private void stopTracking() {
        if (faceDetector != null && faceTracker != null) {
            faceDetector.postToCamera(new ReleaseFaceTask(this));
        }
    }

    //改变背景动画的效果 一色一色的无级渐变
    // 得到列表的第一色 然后改变背景色
    // 动画渐变  渐变结束后递归调用  改变下一个颜色的背景
    private void startColorSequence() {
        // Mask and person progress restart from zero each time the hold-still phase begins.
        coverageMask.setProgress(0);
        coverageMask.setVisibility(View.VISIBLE);
        personProgress.setProgress(0f);
        personProgress.setVisibility(View.VISIBLE);

        tipIndex = -1;
        colorSteps = viewModel.getItems();
        nextColorStep();
    }

    /**
     * Returns at once unless state is still FACE_AIM, so leaving that state stops the sequence.
     * Past the last step it turns the hint green and moves to FACE_DETECT. Step 0 is applied
     * directly. For a later step, a previous step with duration > 0 animates from its colour to
     * the current one over that duration, so a step's duration is the fade into the next step. A
     * null step is skipped recursively. Example with A(duration 0), B(duration 300), C: A is
     * applied, then B is applied directly, then B fades to C over 300 ms.
     */
    final void nextColorStep() {
        if (state != FACE_AIM) {
            return;
        }
        tipIndex++;
        //到结尾了
        if (tipIndex < 0 || tipIndex >= colorSteps.size()) {
            setHintColor(true);
            handleState(FACE_DETECT);
            return;
        }
        ColorStep item = null;
        if (tipIndex == 0) {
            item = (ColorStep) colorSteps.get(tipIndex);
        } else {

            ColorStep preItem = (ColorStep) colorSteps.get(tipIndex - 1);
            ColorStep curItem = (ColorStep) colorSteps.get(tipIndex);

            //如果前序有动画
            if (preItem != null && preItem.duration > 0 && curItem != null) {
                Log.d("人脸识别_动画", "分支1");
                //开始过度动画
                colorAnimator = ObjectAnimator.ofInt(backgroundView, "backgroundColor", preItem.getColor(), curItem.getColor());
                colorAnimator.setEvaluator(new ArgbEvaluator());
                colorAnimator.addListener(new FadeAnimationListener(this, curItem));
                colorAnimator.addUpdateListener(new BackgroundColorListener(this));
                // The duration comes from the previous step, not the current one.
                colorAnimator.setDuration(preItem.duration);
                Log.d("人脸识别_动画", "过度动画开始，," + "item=" + preItem.getColor() + "," + preItem.duration);
                colorAnimator.start();
                return;
            }
            // 有后继
            //开启本次延迟计时
            if (curItem == null) {
                Log.d("人脸识别_动画", "分支3");
                nextColorStep();
                return;
            } else {
                Log.d("人脸识别_动画", "分支2");
                item = (ColorStep) colorSteps.get(tipIndex);
            }
        }
        applyColorStep(item);
    }

    /**
     * Sets the background and mask to the step colour and restarts the session's time window, then
     * posts ResetTask after the step's delay. A null step simply moves on to the next one.
     */
    private void applyColorStep(ColorStep item) {
        if (item != null) {
            final int color = item.getColor();
            backgroundView.setBackgroundColor(color);
            FaceRecognizeHelper session = detectSession;
            if (session != null) {
                session.startTimeWindow();
            }

            coverageMask.setMaskColor(color);

            mainHandler.postDelayed(new ResetTask(this), item.delay);
        } else {
            nextColorStep();
            return;
        }
    }

    //动画效果
    private void startProgressAnimation(final long total) {
        // Goes from 0 to 1 over total milliseconds; startHoldStill passes the sum from
        // totalDuration, so the bar matches the whole colour sequence.
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.addUpdateListener(new AnimationUpdateListener(this));
        progressAnimator.setDuration(total);
        progressAnimator.start();
    }
    //初始化相关结束

    //获取配置参数相关
    private float getCachedWidth() {
        // A cached value of zero falls back to the display's shorter side, and height to its
        // longer side.
        return cachedWidth == 0 ? DisplayUtil.minSide : cachedWidth;
    }

    private float getCachedHeight() {
        return cachedHeight == 0 ? DisplayUtil.maxSide : cachedHeight;
    }

    /**
     * Only views with RelativeLayout params are moved, to topOffset plus 5 dp; for example,
     * topOffset 120 at density 3 gives 120 + 15 = 135 px.
     */
    void adjustTopMargin(final View v) {
        if (topOffset == 0) {
            return;
        }
        if (v.getLayoutParams() == null || !(v.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams originParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        originParams.topMargin = topOffset + DisplayUtil.dpToPx(5.0F);
        v.setLayoutParams(originParams);
    }

    /**
     * Any queued restart is removed first, so only one is ever pending. The session value is
     * treated as seconds, so the default of 30 gives a 30000 ms delay.
     */
    public void scheduleRestart() {
        mainHandler.removeCallbacks(restartTask);
        FaceRecognizeHelper session = detectSession;
        int frameRate;
        if (session != null) {
            frameRate = session.getFrameRate();
        } else {
            frameRate = 30;
        }
        CLog.i("FaceDetectLog", "FaceDetectActivity restartTask post=%s", frameRate);
        mainHandler.postDelayed(restartTask, frameRate * 1000);
    }

    /**
     * Each call overwrites faceToken with a new path from CacheFileUtils, and that path becomes
     * the recording target.
     */
    private String fetchFaceToken() {
        faceToken = CacheFileUtils.createVideoFilePath();
        return faceToken;
    }

    /**
     * Returns the left, top, right and bottom edges of coverageLayout as fractions of the cached
     * screen size. Entries 2 and 3 are edges, not sizes. Example: left 60, top 200, size 600x600
     * on 720x1280 gives about 0.083, 0.156, 0.917 and 0.625.
     */
    private float[] computeCoverageRect(final int width, final int height) {
        float cx;
        float cy;
        float cw;
        float ch;
        float[] coverageRect;
        coverageRect = new float[4];
        float cachedWidth = getCachedWidth();
        float cachedHeight = getCachedHeight();
        cx = coverageLayout.getLeft() * 1f / cachedWidth;
        cy = coverageLayout.getTop() * 1f / cachedHeight;
        cw = (coverageLayout.getWidth() + coverageLayout.getLeft()) * 1f / cachedWidth;
        // cy * cachedHeight gives back the layout's top, so this is (height + top) / screen
        // height.
        ch = (coverageLayout.getHeight() + cy * cachedHeight) * 1f / cachedHeight;
        coverageRect[0] = cx;
        coverageRect[1] = cy;
        coverageRect[2] = cw;
        coverageRect[3] = ch;
        return coverageRect;
    }

    //结果和状态数据提交
    private void postStateOnUi(final int newState) {
        runOnUiThread(new DelayedStepTask(this, newState));
    }

    /**
     * The camera is treated as front-facing unless the info shows otherwise: it counts as front
     * only when it faces front and its orientation is not 90. It also defaults to front when the
     * info cannot be read. On a failed read cameraInfo is reset to null, so the next frame tries
     * again. The session's return code is posted to the UI thread.
     */
    final void processFrame(final int width, final int height, final int cw, final int ch,
                            final boolean mirror) {
        sessionActive = true;
        boolean isCameraFront = true;
        if (cameraInfo == null && cameraView.getCameraId() != -1) {
            try {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraView.getCameraId(), cameraInfo);
            } catch (Exception e) {
                cameraInfo = null;
                e.printStackTrace();
            }
        }
        if (cameraInfo != null) {
            isCameraFront = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation != 90;
        }
        FaceRecognizeHelper session = getDetectSession();
        session.setPreviewSize(cw, height);
        int r = getDetectSession().detectFace(width, height,
                cw, ch, isCameraFront,
                computeCoverageRect(cw, ch), mirror, state, currentColorStep());

        postStateOnUi(r);
    }
    //结果和状态数据提交 结束

    //动画效果开始
    final ColorStep currentColorStep() {
        Drawable background = backgroundView.getBackground();
        int color = Color.WHITE;
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
        }
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return new ColorStep(r, g, b);
    }

    void setHintColor(final boolean isGreen) {
        if (isGreen) {
            final int color = this.getResources().getColor(R.color.gl_facedetect_short_video_face_detect_text_color);
            hintText.setTextColor(color);
        } else {
            hintText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Exceptions are swallowed so that resetAll and onDestroy keep going if cancelling fails.
     */
    final void releaseDetector() {
        try {
            faceDetector.cancelRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //动画效果结束


    private void startRecognition() {
        // detecting is set and the session start time stamped only when startRecording does not
        // throw. The length passed is the same total used by the progress animation.
        try {
            faceDetector.startRecording(fetchFaceToken(), 100 * 1000,
                    totalDuration(viewModel.getItems()), new CameraCallback(this));
            detecting = true;

            FaceRecognizeHelper session = detectSession;
            if (session != null) {
                session.setStartTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPreview() {
        faceDetector.attachCamera(cameraView, true, null);
    }

    public void setHintText(String text){
        hintText.setText(text);
    }

    /**
     * Adds delay plus duration for each non-null step, and a null list gives 0. Example: {delay
     * 500, duration 300}, null, {delay 400, duration 0} gives 1200 ms.
     */
    public long totalDuration(final List items) {
        if (items == null) {
            return 0;
        }
        long totalD = 0;
        for (int i = 0; i < items.size(); i++) {
            ColorStep item = (ColorStep) items.get(i);
            if (item == null) {
                continue;
            }
            totalD += item.delay + item.duration;
        }
        return totalD;
    }

    /**
     * Hints change only in the AIM state while the activity is alive and bound. Codes 10 and 15
     * choose between two strings based on the session's current face action, where 0 picks the
     * first. An unknown code leaves the text as it is.
     */
    final  void  showTip(int type) {
        if (isFinishing()) {
            return;
        }
        if (hintText == null) {
            return;
        }
        if (state != AIM) {
            return;
        }
        String hint;
        switch (type) {
            case 1:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_1);
                break;
            case 2:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_2);
                break;
            case 3:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_3);
                break;
            case 4:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_4);
                break;
            case 5:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_5);
                break;
            case 6:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_6);
                break;
            case 10:
            case 15:
                FaceRecognizeHelper session = getDetectSession();
                int code = session.getCurrentFaceAction();
                if (code == 0) {
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_10);
                } else {
                    hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_10_mouse);
                }
                break;
            case 30:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_30);
                break;
            case 60:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_60);
                break;
            case 70:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_70);
                break;
            case 80:
                hint = getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_80);
                break;
            default:
                return;
        }
        setHintText(hint);

    }
    //状态机函数
    void handleState(int s){
        // state is set before dispatch because the handlers read it; for example, startHoldStill
        // leads to nextColorStep, which runs only when state is already FACE_AIM.
        state = s;
        switch (s){
                case AIM:
                    showAimPrompt();
                    break;
                case FACE_AIM:
                    startHoldStill();
                    break;
                case FACE_DETECT:
                    // When the model is enabled, a cancellable dialog is shown; otherwise
                    // showWaitDialog also schedules DetectResetRunnable.
                    if (viewModel.isEnabled()) {
                        DialogHelper.show(FaceDetectActivity.this, "请等待...", true, false, new CancelListener(this));
                    } else {
                        showWaitDialog();
                    }
                    break;
                case COMPLETE:
                    resetAll();
                    break;
                case HIT:
                    showLightSoon();
                    break;
        }
    }
    private void showAimPrompt() {
        // Mirroring is turned off while aiming, and startHoldStill turns it back on.
        getDetectSession().setMirrored(false);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
        backgroundView.setBackgroundColor(Color.WHITE);
        coverageClear.setClearVisible(true);
        coverageMask.setVisibility(View.GONE);
        setHintColor(true);

        // Arms the restart timeout each time AIM is entered.
        scheduleRestart();
    }

    private void startHoldStill() {
        hintText.setText("请保持姿势不变");
        hintText.setVisibility(View.VISIBLE);
        getDetectSession().setMirrored(true);
        startColorSequence();
        startProgressAnimation(totalDuration(viewModel.getItems()));

        // The colour sequence and progress run either way, but video is recorded only when the
        // model is enabled.
        if (viewModel.isEnabled()) {
            startRecognition();
        }
    }

    private void showLightSoon() {
        setHintText(getString(R.string.gl_facedetect_serviceshortvideo_face_detect_light_soon));
        // ShowResultTask runs one second after the hint is shown.
        mainHandler.postDelayed(new ShowResultTask(this), 1000);
    }

    final void showWaitDialog() {
        // The reset runnable runs on the work thread 500 ms later, while the dialog is shown at
        // once.
        workHandler.postDelayed(new DetectResetRunnable(this), 500);
        DialogHelper.show(this, "请等待...");
    }

    /**
     * Both handlers are cleared before handleState(AIM). Clearing them afterwards would drop the
     * restartTask that showAimPrompt posts. Clearing them also removes any pending ResetTask and
     * restartTask from the previous round.
     */
    private void resetAll() {
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (progressAnimator != null) {
            if (progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
        }
        releaseDetector();
        stopSessionTasks();
        handleState(AIM);
    }

    /**
     * Synchronized so that concurrent callers share one session. The model config is applied only
     * when the session is created, and only if it is already loaded then. The session registers as
     * the recorder's frame listener when the recorder already exists.
     */
    final synchronized FaceRecognizeHelper getDetectSession() {
        if (detectSession == null) {
            detectSession = new FaceRecognizeHelper(this, mainHandler, workHandler);
            if (viewModel != null && viewModel.getConfig() != null) {
                detectSession.setFaceConfig(viewModel.getConfig());
            }
            if (faceDetector != null) {
                faceDetector.setFrameListener(detectSession);
            }
            detectSession.setCallback(new FaceInfoCallback(this));
        }
        return detectSession;
    }
    //状态机相关结束


    //兼容处理
    private void addXiaomiFlags() {
        // The hidden Window method is called through reflection on one manufacturer's devices
        // only; any failure, such as the method being absent, is logged and ignored.
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Xiaomi")) {
                Window.class.getMethod("addExtraFlags",
                        Integer.TYPE).invoke(getWindow(),
                        1792);
            }
        } catch (Exception e) {
            DLog.d(TAG, "addExtraFlags not found.");
        }
    }
    //兼容处理结束

    public void checkCameraPermission(){
        // The explanation dialog appears only when the permission is missing and the saved flag
        // shows no earlier check; otherwise the permission is requested directly. A null or empty
        // profile text falls back to the built-in message.
        boolean permission = false;
        //判断权限
        permission = PermissionUtils2.hasPermission(this, Manifest.permission.CAMERA);
        //判断是否已检查过相机权限
        SharedPreferences sp = this.getSharedPreferences("gl_face_detect_sdk", MODE_PRIVATE);
        boolean hasCheck = sp.getBoolean("gl_face_detect_sdk_has_check_camera", false);
        if(permission == false && hasCheck ==false){
            // 显示权限申请弹窗
            ConfirmDialog authDialog = new ConfirmDialog(this);
            String message = GLFaceDetectProfile.getCameraPermissionDesc();
            if (message == null || message.isEmpty()) {
                message = "人脸识别、扫码、问题反馈及其他上传材料功能需要使用相机权限";
            }
            // 初始化弹窗
            authDialog.setTitle("权限使用说明");
            authDialog.setMessage(message);
            authDialog.setNegativeButton("不同意", new DismissExitClickListener(this, authDialog));
            authDialog.setPositiveButton("同意", new CameraPermissionClickListener(this, authDialog));
            authDialog.setCancelable(false);
            authDialog.setCanceledOnTouchOutside(false);
            authDialog.show();
        }else{
            // 直接申请权限
            requestPermissions();
        }
    }

    public void requestPermissions(){
        final boolean hasPermissions = PermissionUtils2.requestCameraPermission(FaceDetectActivity.this, false, positiveClickListener, negativeClickListener);
        // initAll runs here only when the permission is already held; otherwise setup waits for
        // onRequestPermissionsResult.
        if (hasPermissions) {
            initAll();
        }
    }

    /**
     * A result code of -1000 keeps the screen open: request 100 returns to AIM and request 101
     * reloads the model. Any other result is passed back to the caller and the activity finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1000) {
            if (requestCode == 100) {
                handleState(AIM);
            } else if (requestCode == 101) {
                initViewModel();
            }
        } else {
            setResult(resultCode, data);
            finish();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isDestroy = isDestroyed();
        // Results arriving after setup, or while finishing or destroyed, are ignored; otherwise
        // they are handed to PermissionUtils2 along with FaceDetectActivityRunnable.
        if (!initialized && !isFinishing() && !isDestroy) {
            PermissionUtils2.onPermissionResult(this, requestCode, permissions, grantResults, new FaceDetectActivityRunnable(this), true, positiveClickListener, negativeClickListener);
        }
    }

    /**
     * Pending UI work, animators and the timer are stopped before the recorder is touched.
     * Recording is cancelled only if it started, and a frame is captured only when onPause has not
     * already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismiss();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        timer.stop();
        if (faceDetector != null) {
            try {
                if (detecting) {
                    releaseDetector();
                }
                if (paused == false) {
                    faceDetector.captureFrame();
                }
                faceDetector.postToCamera(new FaceDetectStartRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * paused is set even when capture or release throws, so onResume still returns to AIM.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (faceDetector != null) {
            try {
                faceDetector.captureFrame();
                stopTracking();
                stopSessionTasks();
            } catch (Exception e) {
                e.printStackTrace();
            }
            paused = true;
        }
    }
    /**
     * Any recording is stopped on every resume. Coming back from a pause restarts at AIM, and
     * cameraInfo is cleared so that processFrame reads the camera facing again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (faceDetector != null) {
            faceDetector.stopRecording();
        }
        if (faceDetector != null && paused == true) {
            paused = false;
            handleState(AIM);
        }
        if (pendingResume) {
            pendingResume = false;
            final boolean hasCameraPermission = PermissionUtils2.requestCameraPermission(this, false, positiveClickListener, negativeClickListener);
            if (hasCameraPermission) {
                initAll();
            }
        }
        cameraInfo = null;
    }

}
