package com.netease.mpay.aas.origin;

import com.netease.ntunisdk.aas.wigdet.CountdownToastManager;

/**
 * Countdown tip buttons. Refill goes to the game, with a null check. Real-name opens the guide
 * dialog with config.unRealNameOptionalText as text, subject to the block checks.
 */
class RefillListener implements CountdownToastManager.OnToastRealnameListener {
    final CountdownTask countdownTask;

    RefillListener(CountdownTask countdownTask) {
        this.countdownTask = countdownTask;
    }

    public void onRefillClick() {
        if (countdownTask.antiAddiction.callback != null) {
            countdownTask.antiAddiction.callback.onRefillRealname(false, false);
        }
    }

    @Override
    public void onRealnameClicked() {
        countdownTask.antiAddiction.onRealName(false, countdownTask.antiAddiction.config.unRealNameOptionalText, true);
    }
}
