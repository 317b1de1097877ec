/*
 * Adds a send-code button with a countdown to a text input. Starting the countdown makes the
 * button unclickable and greys it. When the timer finishes, or resetCountdown is called, the
 * button becomes clickable again and is recoloured and relabelled for sending again.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.SmsCountDownTimer;

public class GetSmsCodeView extends TextInputHelper {
    private TextView getSmsButton;
    private SmsCountDownTimer countDownTimer;

    public GetSmsCodeView(Activity activity,
                          View groupView,
                          View.OnClickListener getSmsClickListener,
                          View.OnClickListener deleteClickListener) {

        super((EditText)groupView.findViewById(R.id.netease_mpay__login_sms),
                groupView.findViewById(R.id.netease_mpay__delete),
                deleteClickListener);

        getSmsButton = groupView.findViewById(R.id.netease_mpay__login_get_sms);
        getSmsButton.setClickable(true);
        // With no listener the button is still clickable but does nothing.
        if (getSmsClickListener != null) {
            getSmsButton.setOnClickListener(getSmsClickListener);
        }

        // While it runs, the timer is handed the button. Its finish callback makes the button
        // clickable again through resetCountdown.
        countDownTimer = new SmsCountDownTimer(activity, getSmsButton, 60, 1, new SmsCountDownTimer.CountDownFinishListener() {
            @Override
            public void onFinished() {
                resetCountdown(activity);
            }
        });
    }

    public void startCountdown(Context context) {
        countDownTimer.start();
        getSmsButton.setClickable(false);
        PluginFacade.setTextColor(getSmsButton, R.color.netease_mpay__font_h14);
    }

    public void resetCountdown(Context context) {
        // Cancelling first means this can be called while a countdown is still running.
        countDownTimer.cancel();
        getSmsButton.setClickable(true);
        PluginFacade.setTextColor(getSmsButton, R.color.netease_mpay__selector_font_h5);
        getSmsButton.setText(PluginFacade.getText(context, R.string.netease_mpay__send_again));
    }
}
