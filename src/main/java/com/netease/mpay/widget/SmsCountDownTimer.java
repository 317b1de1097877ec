/*
 * Counts down on a TextView for an SMS resend wait, showing the remaining seconds with a suffix
 * and calling a listener when time runs out. Each tick and the finish first check that the
 * activity still exists and is not finishing. If it is gone, the timer stops updating and drops
 * its references to the activity, view and listener.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

public class SmsCountDownTimer extends CountDownTimer {
    private TextView textView;
    private String unitSuffix;
    private Activity activity;
    private CountDownFinishListener finishListener;

    public interface CountDownFinishListener {
        void onFinished();
    }


    /**
     * @param millisInFuture    countdown total time
     * @param countDownInterval count down interval
     */
    public SmsCountDownTimer(Activity activity, TextView textView, int millisInFuture, int countDownInterval, CountDownFinishListener finishListener) {
        this(activity, textView, "s", millisInFuture, countDownInterval, finishListener);
    }

    private SmsCountDownTimer(Activity activity, TextView textView, String unitSuffix, int millisInFuture, int countDownInterval, CountDownFinishListener finishListener) {
        // Both arguments are in seconds. The interval is shortened by 10 ms, so arguments of 60
        // and 1 give a 60000 ms timer that ticks every 990 ms.
        super(millisInFuture * 1000, countDownInterval * 1000 - 10);
        this.activity = activity;
        this.textView = textView;
        this.unitSuffix = unitSuffix;
        this.finishListener = finishListener;
    }

    private boolean isActivityAlive() {
        return null != activity && !activity.isFinishing();
    }

    private void clearReferences() {
        activity = null;
        textView = null;
        finishListener = null;
    }

    @Override
    public void onFinish() {
        if (isActivityAlive()) {
            this.textView.setText("");
            if (null != finishListener) {
                finishListener.onFinished();
            }
        } else {
            clearReferences();
        }

    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (isActivityAlive()) {
            if (TextUtils.isEmpty(unitSuffix)) {
                // Adding 15 ms before dividing rounds readings just under a whole second up: 59990
                // ms shows 60, while 59000 ms shows 59.
                textView.setText(""+(millisUntilFinished + 15) / 1000);
            } else {
                textView.setText(String.format((millisUntilFinished + 15) / 1000 + "%s", unitSuffix));
            }
        } else {
            cancel();
            clearReferences();
        }

    }
}
