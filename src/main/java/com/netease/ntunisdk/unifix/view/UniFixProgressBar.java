package com.netease.ntunisdk.unifix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.ntunisdk.unifix.listener.UFProgressBarListener;

import java.text.NumberFormat;

/**
 * ProgressBar that can mirror its percentage into a TextView and report changes to a listener.
 * Reads and writes lock on the view itself.
 */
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

    public UniFixProgressBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public UniFixProgressBar(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    /**
     * Same formula as getPercent, applied to the arguments instead of the bar's own state.
     */
    private static String computePercent(int i, int i2) {
        if (i == 0 || i2 == 0) {
            return "0%";
        }
        float f = ((float) i) / ((float) i2);
        NumberFormat instance = NumberFormat.getInstance();
        instance.setMaximumFractionDigits(0);
        return instance.format(f * 100.0f) + "%";
    }

    /**
     * A zero or negative step leaves progress unchanged but still notifies the listener.
     * ProgressBar clamps the sum to max.
     */
    private synchronized void advanceProgress(int i) {
        if (i > 0) {
            setProgress(getProgress() + i);
        }
        if (this.progressListener != null) {
            this.progressListener.onProgressChange(getProgress(), getMax());
        }
    }

    @Override
    public synchronized int getMax() {
        return super.getMax();
    }

    @Override
    public synchronized int getMin() {
        return super.getMin();
    }

    /**
     * The zero checks avoid a float division by zero. The result is rounded to whole digits in the
     * default locale: 1 of 3 gives 33.33, shown as "33%"; 2 of 3 gives 66.67, shown as "67%".
     */
    public synchronized String getPercent() {
        int progress = getProgress();
        int max = getMax();
        if (progress == 0 || max == 0) {
            return "0%";
        }
        NumberFormat instance = NumberFormat.getInstance();
        instance.setMaximumFractionDigits(0);
        return instance.format((((float) progress) / ((float) max)) * 100.0f) + "%";
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress();
    }

    @Override
    public synchronized void setMax(int i) {
        // Changing max changes the ratio, so the text is refreshed here too.
        super.setMax(i);
        if (this.percentView != null) {
            this.percentView.setText(getPercent());
        }
    }

    @Override
    public synchronized void setMin(int i) {
        super.setMin(i);
    }

    public void setOnProgressBarListener(UFProgressBarListener uFProgressBarListener) {
        this.progressListener = uFProgressBarListener;
    }

    @Override
    public synchronized void setProgress(int i) {
        super.setProgress(i);
        if (this.percentView != null) {
            this.percentView.setText(getPercent());
        }
    }

    public void setTextView(TextView textView) {
        this.percentView = textView;
    }
}
