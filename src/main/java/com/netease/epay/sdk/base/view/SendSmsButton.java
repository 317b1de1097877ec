package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * The "send SMS" button: a click asks the listener to send and starts a 60 s cooldown that shows the seconds left.
 */
public class SendSmsButton extends Button {
    public interface ISendSmsListener {
        void sendSms();
    }

    private static final String TEXT = "获取验证码";
    private CountDownTimer timer;

    public SendSmsButton(Context context, ISendSmsListener listener) {
        super(context);
        setText(TEXT);
        setOnClickListener(v -> {
            startColdTime();
            listener.sendSms();
        });
    }

    private void startColdTime() {
        setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                setText(left / 1000 + "s");
            }

            @Override
            public void onFinish() {
                resetColdTime();
            }
        }.start();
    }

    /** Ends the cooldown: the button may send again. */
    public void resetColdTime() {
        if (timer != null) {
            timer.cancel();
        }
        setText(TEXT);
        setEnabled(true);
    }
}
