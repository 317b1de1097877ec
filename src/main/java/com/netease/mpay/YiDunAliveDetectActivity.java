/*
 * Runs a face liveness check with AliveDetector and returns its outcome to the caller as
 * "result_code" and "result_token" extras. onCreate reads a token from ChannelSupport and finishes
 * with code -1 if it is empty; otherwise it binds the detector to the camera preview and starts
 * detection. The listener drives the UI: the action sequence builds step indicators, tips update
 * text, readiness starts a 30-second countdown, and a pass finishes with RESULT_OK and the token.
 * Errors and timeouts pause detection and offer retry, which resumes, or return, which finishes
 * with the error code. onStart and onStop resume and pause detection, and onDestroy releases the
 * detector and timer only when finishing.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.DetectedListener;
import com.netease.nis.alivedetected.NISCameraPreview;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.Arrays;

public class YiDunAliveDetectActivity extends FragmentActivity {
    /**
     * Helper for callers to read this activity's result Intent back into a code and token.
     */
    public static final class DetectResult {
        // 结果码
        int resultCode = -1;
        // 活体检测得到的 token 值
        String resultToken = null;

        static DetectResult fromIntent(Intent intent) {
            final DetectResult result = new DetectResult();
            // A null Intent yields code -1 and a null token, the same as a result with missing
            // extras.
            if (intent == null) {
                return result;
            }
            result.resultCode = intent.getIntExtra(ACTION_RESULT_CODE, -1);
            result.resultToken = intent.getStringExtra(ACTION_RESULT_TOKEN);
            return result;
        }
    }

    private TextView errorTipView;
    private TextView countdownView;
    private TextView stepTipView;
    private ImageView stepGifView;
    private TextView[] stepViews;
    private NISCameraPreview cameraPreview;
    private AliveDetector detector;

    /**
     * 30,000 ms, used both as the detector timeout and as the countdown length, so the display
     * starts at 30s.
     */
    private static final int DETECT_TIMEOUT = 30 * 1000;
    private CountDownTimer countDownTimer;

    private ActionType[] actions;
    private String token = "";

    private static final String ACTION_RESULT_CODE = "result_code";
    private static final String ACTION_RESULT_TOKEN = "result_token";

    /**
     * currentAction and currentStep track progress through actions; resetState puts them back to
     * straight-ahead and step 0.
     */
    private ActionType currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
    private int currentStep = 0;

    private Alerter2 errorDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelDetect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before any layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String token = ChannelSupport.getStringParam(YiDunAliveDetectActivity.this, 20002);
        // Without a token detection cannot start, so the activity finishes with code -1 before any
        // view is created.
        if (TextUtils.isEmpty(token)) {
            cancelDetect();
            return;
        }
        this.token = token;
        setContentView(R.layout.netease_mpay__login_yidun_alive_detect);
        initViews();
        errorDialog = new Alerter2(this);
        detector = AliveDetector.getInstance();
        detector.setDebugMode(false);
        // The detector is bound to the preview and token, and the listener is set before
        // startDetect so no callback is missed.
        detector.init(this, cameraPreview, token);
        detector.setDetectedListener(new DetectedListener() {
            @Override
            public void onCheck() {
                Logger2.d("AliveDetect: onCheck");
            }

            @Override
            public void onActionCommands(ActionType[] actionCommands) {
                Logger2.d("AliveDetect: onActionCommands: " + Arrays.toString(actionCommands));
                setActionSequence(actionCommands);
            }

            @Override
            public void onStateTipChanged(ActionType actionType, String tips) {
                Logger2.d("AliveDetect: onStateTipChanged: " + actionType + " " + tips + " " + currentStep);
                // 动作序列下发前 actions 为 null
                if (actions == null) {
                    return;
                }
                // A passed signal advances only when it differs from the tracked action. Example:
                // 4 actions at step 0; a pass makes currentStep 1, updates the views and tracks
                // actions[1]. On the last pass the step moves past the end and the views stay as
                // they are.
                if (actionType == ActionType.ACTION_PASSED && actionType != currentAction) {
                    // 当前步骤检测通过
                    currentStep++;
                    // 下一步
                    if (currentStep < actions.length) {
                        updateStepViews();
                        currentAction = actions[currentStep];
                    }
                }
                // Movement prompts go to the step tip, which also hides the error tip;
                // ACTION_ERROR shows the error tip; any other type, including a pass, changes no
                // text.
                switch (actionType) {
                    case ACTION_STRAIGHT_AHEAD:
                    case ACTION_OPEN_MOUTH:
                    case ACTION_TURN_HEAD_TO_LEFT:
                    case ACTION_TURN_HEAD_TO_RIGHT:
                    case ACTION_BLINK_EYES:
                        showStepTip(tips);
                        break;
                    case ACTION_ERROR:
                        showTip(tips, true);
                        break;
                }
            }

            @Override
            public void onError(int code, String msg, String context) {
                Logger2.d("AliveDetect: onError: " + code + " " + msg + " " + context);
                showErrorDialog(code, msg);
            }

            @Override
            public void onOverTime() {
                Logger2.d("AliveDetect: onOverTime");
                // A timeout uses code -1, so choosing return finishes with -1.
                showErrorDialog(-1, getString(R.string.netease_mpay__yidun_alive_detect_timeout));
            }

            @Override
            public void onReady(boolean ready) {
                Logger2.d("AliveDetect: onReady: " + ready);
                // If the detector is not ready, the activity finishes with code -1 instead of
                // starting the countdown.
                if (!ready) {
                    cancelDetect();
                    return;
                }
                showCountdown(DETECT_TIMEOUT / 1000);
                countDownTimer = new CountDownTimer(DETECT_TIMEOUT, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the remainder, so 29,999 ms left shows as 29s.
                        showCountdown((int) (millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        showCountdown(0);
                    }
                };
                countDownTimer.start();
            }

            @Override
            public void onPassed(boolean passed, String token) {
                Logger2.d("AliveDetect: onPassed: " + passed + " " + !TextUtils.isEmpty(token));
                // Success needs both a pass and a non-empty token; anything else finishes with
                // code -1.
                if (!passed || TextUtils.isEmpty(token)) {
                    cancelDetect();
                    return;
                }
                finishWithToken(token);
            }
        });
        // Sensitivity and timeout are set before startDetect so they apply to this run.
        detector.setSensitivity(1);
        detector.setTimeOut(DETECT_TIMEOUT);
        detector.startDetect();
    }

    @Override
    protected void onDestroy() {
        // Resources are released only when the activity is really closing.
        if (isFinishing()) {
            Logger2.d("AliveDetect: onDestroy finishing");
            if (detector != null) {
                detector.stopDetect();
                detector.destroy();
                detector = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground restarts detection with progress cleared.
        resumeDetect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseDetect();
    }

    private void showCountdown(int seconds) {
        if (countdownView == null) {
            return;
        }
        // The number is followed by an "s", so 30 shows as "30s".
        countdownView.setText(String.format("%ss", seconds));
        countdownView.setVisibility(View.VISIBLE);
    }

    private void cancelDetect() {
        finishWithCode(-1);
    }

    private void resumeDetect() {
        if (countDownTimer != null) {
            // The old countdown is stopped; onReady creates a new one when the detector is ready
            // again.
            countDownTimer.cancel();
        }
        if (detector == null) {
            return;
        }
        // Clearing actions makes onStateTipChanged ignore tips until a new sequence arrives.
        resetState();
        detector.startDetect();
    }

    private void pauseDetect() {
        if (detector != null) {
            detector.stopDetect();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void updateStepViews() {
        if (stepViews == null) {
            return;
        }
        for (int i = 0; i < stepViews.length; i++) {
            // Steps before currentStep show as done; with currentStep 2, views 0 and 1 are enabled
            // and the rest disabled.
            stepViews[i].setEnabled(i < currentStep);
            stepViews[i].setVisibility(View.VISIBLE);
        }
        if (stepGifView == null) {
            return;
        }
        // Stays -1 for straight-ahead and any other action, and then the image is left unchanged.
        int id = -1;
        switch (actions[currentStep]) {
            case ACTION_OPEN_MOUTH:
                id = R.drawable.netease_mpay__ic_open_mouth;
                break;
            case ACTION_TURN_HEAD_TO_LEFT:
                id = R.drawable.netease_mpay__ic_turn_left;
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:
                id = R.drawable.netease_mpay__ic_turn_right;
                break;
            case ACTION_BLINK_EYES:
                id = R.drawable.netease_mpay__ic_open_eyes;
                break;

        }
        if (id >= 0) {
            Glide.with(this).asGif().load(id).into(stepGifView);
        }
    }

    private void initViews() {
        initTitleBar();
        cameraPreview = findViewById(R.id.netease_mpay__surface_view);
        if (cameraPreview.getHolder() != null) {
            // A translucent surface format is set on the preview's holder when the holder exists.
            cameraPreview.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        errorTipView = findViewById(R.id.netease_mpay__tv_error_tip);
        countdownView = findViewById(R.id.netease_mpay__tv_countdown);
        stepTipView = findViewById(R.id.netease_mpay__tv_step_tip);
        stepGifView = findViewById(R.id.netease_mpay__iv_step_gif_action);
    }

    private void resetState() {
        actions = null;
        currentStep = 0;
        currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
        showStepTip("");
        showTip("", true);
        if (stepGifView == null) {
            return;
        }
        // After a reset the image goes back to the front-facing picture.
        Glide.with(this).load(R.drawable.netease_mpay__img_src_icon_alive_front).into(stepGifView);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.netease_mpay__action_title)).setText(R.string.netease_mpay__yidun_alive_detect_title);
        findViewById(R.id.netease_mpay__action_back).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                cancelDetect();
            }
        });
    }

    private void setActionSequence(ActionType[] actions) {
        // A null or empty sequence is ignored, and the previous steps stay.
        if (actions == null || actions.length <= 0) {
            return;
        }
        this.actions = actions;
        // One indicator fewer than actions is built; for example, 4 actions give 3 step views.
        initStepViews(actions.length - 1);
    }

    private void showStepTip(String tip) {
        showTip(tip, false);
    }

    private void finishWithCode(int resultCode) {
        Intent intent = new Intent();
        // A code of 0 is sent as -1, so 0 only ever comes from finishWithToken.
        intent.putExtra(ACTION_RESULT_CODE, resultCode != 0 ? resultCode : -1);
        // Every code-only finish reports RESULT_CANCELED, whatever the code.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void initStepViews(int actionStepSize) {
        Logger2.d("AliveDetect: initActionStepSize: " + actionStepSize);
        // Views from an earlier sequence are hidden and disabled before the array is replaced.
        if (stepViews != null) {
            for (TextView stepView : stepViews) {
                stepView.setEnabled(false);
                stepView.setVisibility(View.GONE);
            }
        }
        stepViews = new TextView[actionStepSize];
        // 从最后一步向下贯穿，依次初始化每一步
        switch (actionStepSize) {
            case 4:
                initStepView(3, R.id.netease_mpay__tv_step_4, "4");
            case 3:
                initStepView(2, R.id.netease_mpay__tv_step_3, "3");
            case 2:
                initStepView(1, R.id.netease_mpay__tv_step_2, "2");
            case 1:
                initStepView(0, R.id.netease_mpay__tv_step_1, "1");
            default:
                break;
        }
    }

    private void initStepView(int index, int id, String text) {
        Logger2.d("AliveDetect: " + index + " " + id + " " + text);
        stepViews[index] = findViewById(id);
        stepViews[index].setText(text);
        stepViews[index].setVisibility(View.VISIBLE);
    }

    private void showTip(String tip, boolean isError) {
        // An error is shown next to the current step tip; a new step tip hides and clears the
        // error.
        if (isError) {
            errorTipView.setText(tip);
            errorTipView.setVisibility(View.VISIBLE);
        } else {
            stepTipView.setText(tip);
            errorTipView.setText("");
            errorTipView.setVisibility(View.GONE);
        }
    }

    private void finishWithToken(String resultToken) {
        Intent intent = new Intent();
        // Code 0 together with RESULT_OK marks success.
        intent.putExtra(ACTION_RESULT_CODE, 0);
        intent.putExtra(ACTION_RESULT_TOKEN, resultToken);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showErrorDialog(int code, String msg) {
        // Pausing first stops the detector and the countdown while the dialog is shown.
        pauseDetect();
        errorDialog.createDialog(msg,
                getString(R.string.netease_mpay__retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry restarts detection from a clean state.
                        resumeDetect();
                    }
                },
                getString(R.string.netease_mpay__return),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Return finishes with the error's code, and finishWithCode turns 0 into
                        // -1.
                        finishWithCode(code);
                    }
                },
                false);

    }
}
