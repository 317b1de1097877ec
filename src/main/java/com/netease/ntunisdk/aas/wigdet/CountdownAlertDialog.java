/*
 * Shows a non-cancelable dialog with a message, an optional tagged rule header, a live count of
 * remaining minutes and one confirm button. show constructs the object and calls buildDialog,
 * which displays the window, fills the content and starts a Timer running CountdownTask. On the
 * timer thread, that task lowers remainingSeconds and posts a CountdownTextUpdater, which reads
 * getCountdownText on the UI thread. Confirming, by tap or by performConfirmClick, dismisses the
 * dialog, stops the timer and tells the listener whether the URS realname link was clicked.
 */
package com.netease.ntunisdk.aas.wigdet;

import static com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.parseNtSdkTags;
import static com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.setNtSdkStrings2TextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.OnSpanClickListener;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.RichTextView;

import java.util.Timer;

/**
 * 游戏时的时间倒数弹窗
 */
public class CountdownAlertDialog {
    final Activity activity;
    private final String message;
    /**
     * Package-private because CountdownTask decrements it from the timer thread; it is read back
     * through getCountdownText.
     */
    long remainingSeconds;
    private final OnConfirmListener listener;
    private Timer countdownTimer;
    private final boolean showRule;
    private final String ruleText;
    private final View.OnClickListener onRealnameClick;
    private final View.OnClickListener onUrsRealnameClick;
    private Button confirmButton;
    /**
     * Set when the URS realname span is clicked and a handler exists; passed to the listener on
     * confirm.
     */
    private boolean realnameClicked = false;
    /**
     * Default tracking names, used for the page switch logged on show and for the confirm click
     * event.
     */
    private String pageName = "aas_login_rule";
    private String buttonName = "confirm";
    /**
     * @param message           弹窗内容
     * @param remainingSeconds  剩余游戏时间（秒）
     * @param showRule 是否展示防沉迷规则
     * @param ruleText 防沉迷规则
     * @param onRealnameClick 防沉迷规则中实名认证按钮
     * @param onUrsRealnameClick 防沉迷规则中 URS 实名认证按钮
     */
    public CountdownAlertDialog(Activity activity, String message, long remainingSeconds, OnConfirmListener listener,
                                boolean showRule, String ruleText, View.OnClickListener onRealnameClick, View.OnClickListener onUrsRealnameClick) {
        this.activity = activity;
        this.message = message;
        this.remainingSeconds = remainingSeconds;
        this.listener = listener;
        this.showRule = showRule;
        this.ruleText = ruleText;
        this.onRealnameClick = onRealnameClick;
        this.onUrsRealnameClick = onUrsRealnameClick;
    }

    /**
     * Whole minutes are truncated: 125 s gives 125 / 60 = 2. Between zero and a minute, the short
     * text shows 1 instead of 0, as with 30 s. At zero or below, the timer is cancelled and the
     * count shows 0, so no further ticks follow.
     */
    final String getCountdownText() {
        long remainingMinutes = remainingSeconds / 60;
        if (remainingSeconds <= 0) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            remainingMinutes = 0;
        } else if (remainingMinutes < 1) {
            return activity.getString(R.string.noah_game__aas_countdown_float_left_time_short, String.valueOf(1L));
        }
        return AntiAddictionPlugin.getPluginManager().getString(activity,
                R.string.noah_game__aas_countdown_float_left_time, String.valueOf(remainingMinutes)
        );
    }

    private void buildDialog() {
        // The builder only creates the dialog; the content view is set after a successful show.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.NoahGameAAS_Dialog);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        try {
            // The window is shown while not focusable, made focusable again right after, and then
            // given the full-screen flags.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            dialog.show();
            Tracker.getInstance().logPageSwitch(activity, pageName);
            AntiAddictionPlugin.getPluginManager().playSound(2);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            applyWindowFlags(window, true);
        } catch (WindowManager.BadTokenException e) {
            AasLog.logException(e);
            return;
        } catch (Throwable t) {
            AasLog.logException(t);
            return;
        }

        final View view = activity.getLayoutInflater().inflate(R.layout.noah_game__aas_measure_dialog, null, false);
        // The content gets a fixed width and height from resources, while the window uses that
        // width with a height that wraps the content.
        int width = activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_width);
        int height = activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_height);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // 顶部防沉迷规则
        final TextView header = view.findViewById(R.id.noah_game__verify_fail_rule_header);
        // The header stays hidden unless the rule is requested and its text is non-empty.
        if (showRule && !TextUtils.isEmpty(ruleText)) {
            header.setVisibility(View.VISIBLE);
            RichTextView ruleTextView = new RichTextView(header, new OnSpanClickListener() {
                @Override
                public void onRealnameClicked() {
                    if (onRealnameClick != null) {
                        onRealnameClick.onClick(header);
                    }
                }

                @Override
                public void onUrsRealnameClicked(String token) {
                    // realnameClicked is recorded only when a URS handler exists, so otherwise the
                    // confirm result stays false.
                    if (onUrsRealnameClick != null) {
                        realnameClicked = true;
                        onUrsRealnameClick.onClick(header);
                    }
                }

                @Override
                public void onFFRulesClicked(String rulesUrl) {

                }
            });
            setNtSdkStrings2TextView(parseNtSdkTags(this.ruleText), NtSdkColorReplaceFactory.replace2H22(activity), ruleTextView);
        }

        // 弹窗内容
        TextView alertMessage = view.findViewById(R.id.noah_game__aas_alert_message);
        // The message uses the same tag parsing and color mapping as the header, but goes to a
        // plain TextView rather than a RichTextView.
        setNtSdkStrings2TextView(parseNtSdkTags(this.message), NtSdkColorReplaceFactory.replace2H22(activity), alertMessage);
        // 倒计时
        TextView leftTime = view.findViewById(R.id.noah_game__aas_left_time);
        leftTime.setText(getCountdownText());
        countdownTimer = new Timer();
        // The first tick comes one second past the next whole-minute boundary, then ticks repeat
        // every 10 s. For example, 125 s left gives (125 % 60 + 1) * 1000 = 6000 ms, when about
        // 119 s remain and the text drops from 2 to 1.
        countdownTimer.schedule(new CountdownTask(this, leftTime), (remainingSeconds % 60 + 1) * 1000, 10 * 1000);

        // 确定按钮
        confirmButton = view.findViewById(R.id.noah_game__aas_confirm);
        // Clearing the tint list leaves the button's background untinted.
        confirmButton.setBackgroundTintList(null);
        confirmButton.setOnClickListener(new SoundClickListener() {
            @Override
            void onClicked(View v) {
                Tracker.getInstance().logViewClickedEvent(activity, pageName, buttonName);
                dialog.dismiss();
                // Stopping the timer here keeps later ticks from updating a dismissed dialog.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                if (listener != null) {
                    listener.onConfirm(realnameClicked);
                }
            }
        });
    }

    /**
     * Returns the instance even when showing failed, in which case performConfirmClick does
     * nothing.
     */
    public static CountdownAlertDialog show(Activity activity, String msg, long remainingSeconds, OnConfirmListener listener,
                                            boolean showRule, String ruleText, View.OnClickListener onRealnameClick, View.OnClickListener onUrsRealnameClick) {

        CountdownAlertDialog dialog = new CountdownAlertDialog(activity, msg, remainingSeconds, listener,
                showRule, ruleText, onRealnameClick, onUrsRealnameClick);
        dialog.buildDialog();
        return dialog;
    }

    /**
     * Clicks the confirm button on the UI thread, which runs the same tracking, dismissal, timer
     * stop and listener call as a tap. Does nothing before the button exists or once the activity
     * is destroyed.
     */
    public void performConfirmClick() {
        if (confirmButton != null && !AasUtils.isActivityDestroyed(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        confirmButton.performClick();
                    } catch (Exception e) {
                        AasLog.logException(e);
                    }
                }
            });
        }
    }

    /**
     * 设置全面屏属性
     * @param enable true 为设置；false为清除
     */
    public static void applyWindowFlags(Window w, boolean enable) {
        // Enabling lets the window extend into short-edge display cutouts on API 28+ and hides
        // system UI. Disabling restores the default cutout mode and makes system UI visible again.
        if (w == null) return;
        if (enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                w.setAttributes(lp);
            }
            AasUtils.hideSystemUi(w);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                w.setAttributes(lp);
            }
            resetSystemUi(w);
        }
    }

    /**
     * Clears every system UI visibility flag on the decor view, which brings back bars hidden
     * earlier.
     */
    public static void resetSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Receives whether the URS realname link was clicked while the dialog was open.
     */
    public interface OnConfirmListener {
        void onConfirm(boolean realnameClicked);
    }
}
