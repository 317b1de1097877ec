/*
 * Runs a staged network diagnosis behind an animated progress screen and, when it is done, lets
 * the user view, copy or save the report. An AsyncTask started on the first resume checks local
 * time against NTP, then DNS, then HTTP. Each probe runs on BackgroundExecutor while the task
 * publishes progress from 0.01 to 0.6. onPostExecute then hands over to main-thread ProgressTicker
 * chains that drive progress on to 1 while they poll the item's trace and finish flags.
 * onProgressUpdate turns each value into the percent label, the ring arc, the step-view swaps and,
 * at 1, the result buttons and the stats upload. Cancel or back stops the task and reports a
 * failed login to the callback if one was passed.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.task.SaveImageTask;
import com.netease.mpay.task.core.TaskBase;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.BackgroundExecutor;
import com.netease.mpay.widget.BitmapUtils;
import com.netease.mpay.widget.ClipboardHelper;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.NetInfo;
import com.netease.mpay.widget.NetTestLogger;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.net.NetworkManager;

public class NetTestPage extends BasePage {
    private ProgressRing progressRing;
    private Alerter2 messageDialog;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    /**
     * Created only in startTicker, so it stays null until the background steps finish; cancelTest
     * checks for that.
     */
    private NetTestLogger logger;
    /**
     * One task instance serves the whole page; an AsyncTask can run only once, so onResume starts
     * it only while it is still pending.
     */
    private NetTestTask testTask;
    private int colorGreen;
    private int colorRed;
    /**
     * Chooses the ring's filled-arc color, green when true and red otherwise; nothing in this
     * class assigns it after initialization.
     */
    private boolean testPassed = true;

    public NetTestPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthCallbackIntent parseIntentData(Intent intent) {
        return new AuthCallbackIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors are resolved once here and read by ProgressRing on every draw.
        colorGreen = ViewUtils.getColorCompat(activity.getResources(), R.color.netease_mpay__color_green);
        colorRed = ViewUtils.getColorCompat(activity.getResources(), R.color.netease_mpay__color_red);
        activity.setContentView(R.layout.netease_mpay__net_test);
        FrameLayout progressLayout = (FrameLayout)activity.findViewById(R.id.netease_mpay__login_nettest_progress_layout);
        // The ring fills the frame in both dimensions, and ProgressRing centers its arc on the
        // view's measured size.
        progressLayout.addView(progressRing = new ProgressRing(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Created here but not executed until onResume, so the layout and ring already exist when
        // onPreExecute looks them up.
        testTask = new NetTestTask();
        // Cancel stops the test, tells the login callback that the login failed if a callback was
        // supplied, then closes the activity.
        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                cancelTest();
                if (((AuthCallbackIntent) intentData).callback != null) {
                    SdkContext.getInstance().callbackLoginFailed(((AuthCallbackIntent) intentData).callback);
                }
                activity.finish();
            }
        }.build());

        messageDialog = new Alerter2(activity);
        messageDialog.disable();
        // Both animations are shared by every switchStep call.
        slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_in_from_right);
        slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_out_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because AsyncTask.execute throws if the task was already started, and a later
        // resume must not run the test again.
        if (testTask.getStatus() == AsyncTask.Status.PENDING) {
            testTask.execute();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Follows the same path as the cancel button before the base class handles the back press.
        cancelTest();
        if (((AuthCallbackIntent) intentData).callback != null) {
            SdkContext.getInstance().callbackLoginFailed(((AuthCallbackIntent) intentData).callback);
        }
        return super.handleBackPressed();
    }

    /**
     * cancel(true) may interrupt the background thread, and ProgressTicker chains stop on their
     * next run because they check isCancelled. The logger is reset only if startTicker has already
     * created it.
     */
    private void cancelTest(){
        testTask.cancel(true);
        if (logger != null) {
            logger.reset();
        }
    }

    /**
     * Shows the full result text in a titled text dialog.
     */
    private void showNetTestDialog(NetTestItem netItem) {
        String content = netItem.getResult();
        messageDialog.showTextDialog(PluginFacade.getText(activity, R.string.netease_mpay__login_nettest_title), new String[]{content});
    }
    private void showResultMenu(final NetTestItem netItem) {
        String[] menu = new String[]{
                PluginFacade.getText(activity, R.string.netease_mpay__save_photo_album),
                PluginFacade.getText(activity, R.string.netease_mpay__copy_clipboard)
        };
        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null item yields an empty string, which both branches treat as an error
                // instead of saving or copying nothing.
                String text = netItem != null ?
                        netItem.getResult() : "";
                // which is the index into menu: 0 saves the report as an image and 1 copies it.
                switch (which) {
                    case 0:
                        if (TextUtils.isEmpty(text)) {
                            messageDialog.showToast(PluginFacade.getText(activity, R.string.netease_mpay__net_test_error));
                            return;
                        }

                        // Game id, user type and config come from the launching intent; the
                        // listener only reports the outcome as a toast.
                        SaveImageTask task = new SaveImageTask(
                                activity,
                                ((AuthCallbackIntent) intentData).getGameId(),
                                ((AuthCallbackIntent) intentData).getUserType(),
                                ((AuthCallbackIntent) intentData).getMpayConfig(),
                                new SaveImageTask.SaveListener() {
                                @Override
                                public void onSuccess() {
                                    messageDialog.showToast(PluginFacade.getText(activity, R.string.netease_mpay__save_photo_album_done));
                                }

                                @Override
                                public void onFailure() {
                                    messageDialog.showToast(PluginFacade.getText(activity, R.string.netease_mpay__save_photo_album_fail));
                                }
                            });
                        // The report text is rendered into a bitmap, which the task then saves.
                        task.setBitmap(BitmapUtils.textToBitmap(text));
                        task.checkPermissionAndSave();
                        break;
                    case 1:
                        if (TextUtils.isEmpty(text)) {
                            messageDialog.showToast(PluginFacade.getText(activity, R.string.netease_mpay__net_test_error));
                            return;
                        }
                        ClipboardHelper.copyText(activity, text);
                        messageDialog.showToast(PluginFacade.getText(activity, R.string.netease_mpay__copy_clipboard_done));
                        break;
                }
            }
        };
        this.messageDialog.showListDialog(menu, callback);
    }

    /**
     * doInBackground runs the first three probes, covering progress 0.01 to 0.6, and onPostExecute
     * starts the main-thread tickers for 0.61 to 1. All UI changes are driven by progress values,
     * so onProgressUpdate is the one place where views change.
     */
    private class NetTestTask extends TaskBase<Void, Float, Boolean> {
        private TextView percentText;
        private TextView exportButton;
        private TextView checkButton;
        private NetTestItem netItem;

        /**
         * Runs on the UI thread before doInBackground, so view lookups happen here. The ring
         * starts at 1% rather than empty, and a fresh NetTestItem collects this run's results.
         */
        @Override
        protected void onPreExecute() {
            percentText = (TextView) activity.findViewById(R.id.netease_mpay__login_nettest_progress_percent);
            percentText.setText("1%");
            progressRing.setProgress(0.01f);
            netItem = new NetTestItem(activity);
            exportButton = (TextView) activity.findViewById(R.id.netease_mpay__export_report);
            checkButton = (TextView) activity.findViewById(R.id.netease_mpay__check_report);
        }

        /**
         * A cancellation check precedes each step, so a cancelled task returns before starting the
         * next probe. The result is always null and onPostExecute ignores it; if the task is
         * cancelled, AsyncTask skips onPostExecute and the tickers never start.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            // Local time versus NTP time: progress 0.01 to 0.2, over at most 10 s.
            runStep(0.2f, 0.2f, 10, new StepAction() {
                @Override
                public boolean isDone() {
                    return netItem.localTimeDone;
                }

                @Override
                public void perform() {
                    netItem.setLocalTimeResult(NetInfo.getLocalTimeInfo(),NetworkManager.getInstance().getNtpTime());
                }
            });
            if (isCancelled()) {
                return null;
            }
            // DNS check: progress 0.21 to 0.4.
            runStep(0.4f, 0.2f, 10, new StepAction() {
                @Override
                public boolean isDone() {
                    return netItem.dnsDone;
                }

                @Override
                public void perform() {
                    netItem.setDnsResult(NetInfo.getDnsInfo());
                }
            });
            if (isCancelled()) {
                return null;
            }
            // HTTP check: progress 0.41 to 0.6.
            runStep(0.6f, 0.20000002f, 10, new StepAction() {
                @Override
                public boolean isDone() {
                    return netItem.httpDone;
                }

                @Override
                public void perform() {
                    netItem.setHttpResult(NetInfo.getHttpInfo());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            startTicker();
        }

        @Override
        protected void onProgressUpdate(Float... value) {
            super.onProgressUpdate(value);
            if (value == null || value.length == 0) {
                return;
            }
            float progress = value[0];
            // The cast truncates; for example, 0.01 shows 1% and 0.2 shows 20%.
            int percent = (int) (progress * 100);
            percentText.setText(percent + "%");
            progressRing.setProgress(progress);
            // Exact matches on the step boundaries pick which step view slides out and which
            // slides in; values between boundaries only move the ring and the label.
            if (0.2f == progress) {
                switchStep(R.id.netease_mpay__login_nettest_check_localtime, R.id.netease_mpay__login_nettest_check_dns);
            } else if (0.4f == progress) {
                switchStep(R.id.netease_mpay__login_nettest_check_dns, R.id.netease_mpay__login_nettest_check_http);
            } else if (0.6f == progress) {
                switchStep(R.id.netease_mpay__login_nettest_check_http, R.id.netease_mpay__login_nettest_check_traceroute);
            } else if (0.8f == progress) {
                switchStep(R.id.netease_mpay__login_nettest_check_traceroute, R.id.netease_mpay__login_nettest_check_ping);
            } else if (1f == progress) {
                switchStep(R.id.netease_mpay__login_nettest_check_ping, R.id.netease_mpay__login_nettest_check_finish);
                TextView checkStatus = (TextView)activity.findViewById(R.id.netease_mpay__nettest_checking_status);
                checkStatus.setText(R.string.netease_mpay__login_nettest_status_finish);
                exportButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        showResultMenu(netItem);
                    }
                }.build());
                checkButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        showNetTestDialog(netItem);
                    }
                });

                ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.netease_mpay__login_nettest_progressbar);
                int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_inner_size);
                Drawable d = ViewUtils.getDrawableCompat(activity.getResources(), R.drawable.netease_mpay__img_src_ic_nettest_progress_circular);
                // The drawable gets explicit square bounds of the inner-size dimension before it
                // replaces the indeterminate drawable.
                d.setBounds(0, 0, size, size);
                progressBar.setIndeterminateDrawable(d);
                // Stats record the game id, the network type and the full result text, and then
                // the log is uploaded.
                if (netItem != null) {
                    StatsTracker.getInstance().trackNetworkTest(activity, ((AuthCallbackIntent) intentData).getGameId(), ConnectionChecker.getNetworkType(activity), netItem.getResult(), "5.19.0");
                    StatsTracker.getInstance().uploadLog(activity);
                }
            }
        }

        /**
         * Publishes 20 evenly spaced values ending at endProgress while perform runs on
         * BackgroundExecutor. For example, endProgress 0.2, rate 0.2 and 10 s give 0.01, 0.02 …
         * 0.2 with 500 ms sleeps. Once isDone is true, the remaining ticks sleep 100 ms, so the
         * step still takes 20 ticks but ends sooner. The loop never waits for perform to return,
         * and a cancellation returns early.
         */
        private void runStep(final float endProgress, float progressFinishRate, final int timeFinishInS, final StepAction runnable) {
            if (runnable == null) {
                return;
            }
            // Spreads timeFinishInS across 20 ticks, so 10 s gives 500 ms per tick.
            final int sleepInMs = 1000 * timeFinishInS / 20;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    runnable.perform();
                }
            });
            for (int i = 1; i <= 20; ++i) {
                if (isCancelled()) {
                    return;
                }
                float progress = endProgress - progressFinishRate
                        + i * progressFinishRate / 20;
                publishProgress(progress);
                BackgroundExecutor.sleep(runnable.isDone() ? 100 : sleepInMs);
            }
        }

        /**
         * Missing views are skipped, so either id may be absent from the layout.
         */
        private void switchStep(int out, int in) {
            View outView = activity.findViewById(out);
            if (outView != null) {
                outView.setVisibility(View.GONE);
                outView.startAnimation(slideOutAnim);
            }

            View inView = activity.findViewById(in);
            if (inView != null) {
                inView.setVisibility(View.VISIBLE);
                inView.startAnimation(slideInAnim);
            }
        }

        /**
         * Called from the first ticker's onFinish on the main thread. It builds the report in the
         * background and runs a second 20-tick chain whose 500 ms pace drops to 100 ms once the
         * item's finish flag is set. Its values climb from about 0.81 to 1 at tick 20, which
         * triggers the finish branch in onProgressUpdate.
         */
        private void onTestFinished() {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    netItem.setReport(NetInfo.buildReport(activity));
                }
            });
            // The Handler is created on the main thread here, so its ticks run there.
            Handler handler = new Handler();
            handler.post(new ProgressTicker(1, 1, 0.19999999f, 500, new FinishCallback() {
                @Override
                public boolean isDelayed() {
                    return netItem.finishDone;
                }

                @Override
                public void onFinish() {
                }
            }));
        }

        /**
         * Each run publishes one value and posts a fresh ticker for step + 1, until step 21 calls
         * onFinish. The value is startValue - stepSize + step * stepSize / 20; with 0.8 and 0.2,
         * step 1 gives 0.61 and step 20 gives 0.8.
         */
        private class ProgressTicker implements Runnable {
            private float startValue;
            private float stepSize;
            private int delay;
            private FinishCallback callback;
            private int step;
            public ProgressTicker(int step, float startValue, float stepSize, int delay, FinishCallback callback) {
                this.step = step;
                this.startValue = startValue;
                this.stepSize = stepSize;
                this.delay = delay;
                this.callback = callback;
            }

            @Override
            public void run() {
                // Cancellation ends the chain without calling onFinish.
                if (isCancelled()) {
                    return;
                }
                if (step > 20) {
                    callback.onFinish();
                    return;
                }
                publishProgress(startValue - stepSize + step * stepSize / 20);
                Handler handler = new Handler();
                // When isDelayed returns true the pace switches to 100 ms; otherwise the
                // configured delay applies.
                handler.postDelayed(new ProgressTicker(this.step + 1, startValue, stepSize, delay, callback), callback.isDelayed() ? 100 : this.delay);
            }
        }

        /**
         * Runs on the main thread from onPostExecute. The logger feeds each record into the result
         * item. The ticker covers 0.61 to 0.8 at 750 ms per tick, or 100 ms once the trace flag is
         * set, and then calls onTestFinished.
         */
        private void startTicker() {
            logger = new NetTestLogger();
            logger.setListener(new NetTestLogger.LogListener() {
                @Override
                public void onLog(String record) {
                    netItem.appendLog(record);
                }
            });
            Handler handler = new Handler();
            handler.post(new ProgressTicker(1, 0.8f, 0.19999999f, 750, new FinishCallback() {
                @Override
                public boolean isDelayed() {
                    return netItem.traceDone;
                }

                @Override
                public void onFinish() {
                    onTestFinished();
                }
            }));

        }
    }

    /**
     * Draws a grey track arc that starts at 95 degrees and sweeps 265 degrees. Over it goes a
     * colored arc whose sweep is 265 times the progress clamped to 0–1.
     */
    private class ProgressRing extends View {
        private float progress = 0.0f;
        private int strokeWidth;
        private int radius;
        private RectF arcRect;
        private Paint paint;
        private int centerX;
        private int centerY;

        public ProgressRing(Context context) {
            super(context);
            strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_stroke_size);
            // radius is the outer size minus one stroke width, and onDraw places half of it on
            // each side of the center.
            radius = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_out_size) - strokeWidth;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND); //style use for rounded corner
        }

        /**
         * Only stores the value; the view redraws because onDraw calls invalidate on every frame.
         */
        public void setProgress(float value) {
            progress = value;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Center and arc bounds are computed on the first draw with a nonzero size and then
            // reused.
            if (0 == centerX || 0 == centerY) {
                centerX = getWidth() >> 1;
                centerY = getHeight() >> 1;
                int halfRadius = radius / 2;
                arcRect = new RectF(centerX - halfRadius, centerY - halfRadius, centerX + halfRadius, centerY +  halfRadius);
            }
            paint.setColor(0xFFDDDDDD);
            canvas.drawArc(arcRect, 95, 265, false, paint);
            paint.setColor(testPassed ? colorGreen : colorRed);
            // For example, progress 0.5 sweeps 132.5 degrees; values above 1 or below 0 are
            // clamped.
            canvas.drawArc(arcRect, 95, 265 * Math.max(0, Math.min(progress, 1)), false, paint);
            // Requests another draw at once, so the ring keeps up with progress even though
            // setProgress does not invalidate.
            invalidate();
        }
    }
    /**
     * isDelayed is polled before each reschedule, and onFinish runs once after tick 20.
     */
    private interface FinishCallback {
        boolean isDelayed();
        void onFinish();
    }

    /**
     * perform runs once on a background thread, and isDone is polled from the task thread on each
     * tick.
     */
    private interface StepAction {
        boolean isDone();
        void perform();
    }
}
