/*
 * ProgressBar that shows its progress as a percentage in an attached TextView and reports steps to
 * a UFProgressBarListener. Its accessors are synchronized so progress can be read and advanced
 * from different threads. setProgress and setMax refresh the percent text after each change.
 */
package com.netease.ntunisdk.unifix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.ntunisdk.unifix.listener.UFProgressBarListener;

import java.text.NumberFormat;

public class UniFixProgressBar extends ProgressBar {
    //百分比显示框
    private TextView percentView;
    //进度条监听器
    private UFProgressBarListener progressListener;

    public UniFixProgressBar(Context context) {
        super(context);
    }

    public UniFixProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public UniFixProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public UniFixProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Returns "0%" when either value is 0, which avoids dividing by zero. Otherwise the ratio is
     * formatted with no decimals in the default locale: 1 of 3 gives 33.33, shown as "33%", and 1
     * of 8 gives 12.5, shown as "12%" because NumberFormat rounds half to even.
     */
    private static String computePercent(int progress, int max) {
        if (progress == 0 || max == 0) {
            return "0%";
        }
        float ratio = ((float) progress) / ((float) max);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        return numberFormat.format(ratio * 100.0f) + "%";
    }

    private synchronized void advanceProgress(int step) {
        // A step of zero or less leaves progress unchanged, but the listener is still notified
        // with the current progress and max.
        if (step > 0) {
            setProgress(getProgress() + step);
        }
        if (this.progressListener != null) {
            this.progressListener.onProgressChange(getProgress(), getMax());
        }
    }

    @Override
    public synchronized int getMax() {
        return super.getMax();
    }

    /**
     * getMin and setMin are ProgressBar methods only from API 26.
     */
    @Override
    public synchronized int getMin() {
        return super.getMin();
    }

    /**
     * Same rule and rounding as computePercent, but read from the bar's current progress and max.
     */
    public synchronized String getPercent() {
        int progress = getProgress();
        int max = getMax();
        if (progress == 0 || max == 0) {
            return "0%";
        }
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        return numberFormat.format((((float) progress) / ((float) max)) * 100.0f) + "%";
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress();
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // percentView stays null until setTextView is called, so changes before that update no
        // text.
        if (this.percentView != null) {
            this.percentView.setText(getPercent());
        }
    }

    @Override
    public synchronized void setMin(int min) {
        super.setMin(min);
    }

    public void setOnProgressBarListener(UFProgressBarListener listener) {
        this.progressListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (this.percentView != null) {
            this.percentView.setText(getPercent());
        }
    }

    public void setTextView(TextView textView) {
        this.percentView = textView;
    }
}
