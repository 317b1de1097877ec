/*
 * Shows a 60-second countdown in a TextView after an SMS code is requested, then re-enables that
 * page's get-code button. Each tick and the finish first check the Activity and, if it is gone or
 * finishing, drop all references and stop updating.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

public final class SmsCountdownTimer extends CountDownTimer {
    public Activity activity;
    public CountdownCallback listener;
    public final String suffix;
    public TextView textView;

    public interface CountdownCallback {
    }

    public SmsCountdownTimer(Activity activity, TextView textView, CountdownCallback listener) {
        this(activity, textView, "s", 60, 1, listener);
    }

    /**
     * Always counts 60000 ms with a tick about every 990 ms, and the suffix is always "s".
     */
    public SmsCountdownTimer(Activity activity, TextView textView, String suffix, int total, int interval, CountdownCallback listener) {
        super(60000, 990);
        this.activity = activity;
        this.textView = textView;
        this.suffix = "s";
        this.listener = listener;
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        // Cancelling and nulling the fields here stops later ticks from touching the views of a
        // closing Activity.
        if (this.activity == null || this.activity.isFinishing()) {
            cancel();
            this.activity = null;
            this.textView = null;
            this.listener = null;
            return;
        }
        // Adding 15 ms before the integer division rounds values just under a whole second up,
        // e.g. 44990 ms gives 45005 / 1000 = 45, shown as "45s".
        long all = ((millisUntilFinished + 15) / 1000) + 0;
        if (TextUtils.isEmpty(this.suffix)) {
            this.textView.setText(String.valueOf(all));
        } else {
            this.textView.setText(String.format("%s%s", String.valueOf(all), this.suffix));
        }
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        if (this.activity == null || this.activity.isFinishing()) {
            this.activity = null;
            this.textView = null;
            this.listener = null;
            return;
        }
        this.textView.setText("");
        // The listener must be an SmsCodeBox.CountdownListener, or the cast below throws.
        if (this.listener != null) {
            // Re-enable the captcha button so the code can be requested again
            SmsCodeBox.CountdownListener callback = (SmsCodeBox.CountdownListener) this.listener;
            SmsCodeBox page = callback.page;
            Activity callbackActivity = callback.activity;
            page.countdownTimer.cancel();
            page.getSmsButton.setClickable(true);
            ResourceHelper.getInstance(callbackActivity).setTextColor(page.getSmsButton, R.color.mobile_link__font_h9);
            page.getSmsButton.setText(page.context.getString(R.string.mobile_link__send_again));
        }
    }
}
