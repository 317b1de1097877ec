/*
 * Countdown hooks for the result screen. Each tick writes the seconds left onto actionView.
 * Finishing clears the activity's countdown field, resets the label, and leaves through
 * onBackPressed.
 */
package com.netease.glfacedetect.activity;

class ResultCloseCountdown extends CountdownTimer {
    final FaceDetectResultActivity resultActivity;

    ResultCloseCountdown(FaceDetectResultActivity resultActivity) {
        this.resultActivity = resultActivity;
    }

    @Override
    public void onTick() {
        String label = "立即关闭";
        // Adding 500 ms rounds to the nearest second: 2400 ms left shows 2s, and 2600 ms shows 3s.
        long millis = 500 + resultActivity.countdown.getRemainingMillis();
        long sec = millis / 1000;
        label += "（" + sec + "s" + "）";
        resultActivity.actionView.setText(label);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
        resultActivity.countdown = null;
        resultActivity.actionView.setText("立即关闭");
        resultActivity.onBackPressed();
    }
}
