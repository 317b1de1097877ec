/*
 * Wires the SMS code field and its send button inside a box view, and the caller's click listener
 * decides when to call send. send shows loading and asks the server to text a code for the scene's
 * key. On success it disables the button and starts an SmsCountdownTimer on it; on failure
 * ErrorHandler deals with the error.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mobile.link.widget.editor.ExpandEditText;

/** The SMS code's field and its send button, which counts down once a code is sent. */
public final class SmsCodeBox {
    public final Activity context;
    public final ExpandEditText editText;
    public final TextView getSmsButton;
    public SmsCountdownTimer countdownTimer;

    public SmsCodeBox(Activity activity, View box, View.OnClickListener sendClick, ExpandEditText.OnInputListener inputListener) {
        this.context = activity;
        this.editText = (ExpandEditText) box.findViewById(R.id.mobile_link__sms);
        this.getSmsButton = (TextView) box.findViewById(R.id.mobile_link__get_sms);
        getSmsButton.setOnClickListener(sendClick);
        editText.setOnInputListener(inputListener);
    }

    public String getText() {
        return editText.getText();
    }

    /** Asks the server to send a code to the phone for the scene, then counts down. */
    public void send(String mobile, LoginScene scene) {
        LoadingManager.getInstance().show(context);
        // userInfo must already be set by the running flow, or this throws NullPointerException.
        new ApiTask<ResultInfo>(new SendSmsRequest(MobileLinkManager.getInstance().userInfo.getCredentials(), mobile, scene.key),
                new DebugLog<ResultInfo>() {
                    @Override
                    public void onResult(ApiResult<ResultInfo> result) {
                        // Loading is hidden before either branch, so the dialog never outlives the
                        // request.
                        LoadingManager.getInstance().hide();
                        if (result.success) {
                            startCountdown();
                        } else {
                            ErrorHandler.handle(context, result.error);
                        }
                    }
                }).start();
    }

    public void startCountdown() {
        // The button is made unclickable and recolored before the countdown starts, so a second
        // tap cannot send another code.
        getSmsButton.setClickable(false);
        ResourceHelper.getInstance(context).setTextColor(getSmsButton, R.color.mobile_link__font_h4);
        countdownTimer = new SmsCountdownTimer(context, getSmsButton, new CountdownListener(this, context));
        countdownTimer.start();
    }

    /**
     * Gives the countdown a way back to this box and its activity.
     */
    public static final class CountdownListener implements SmsCountdownTimer.CountdownCallback {
        public final SmsCodeBox page;
        public final Activity activity;

        public CountdownListener(SmsCodeBox page, Activity activity) {
            this.page = page;
            this.activity = activity;
        }
    }
}
