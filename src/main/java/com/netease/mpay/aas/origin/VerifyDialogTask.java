/*
 * This builds the real-name verify dialog. Its verify button is VerifyClickListener and its close
 * button is CloseClickListener, and both share this task's fields. The stored dialog stays open
 * after a button press until code dismisses it.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.aas.origin.wigdet.TipDialogBuilder;

/**
 * Runs on the UI thread. An empty message falls back to config.unRealNameOptionalText. The dialog is kept in
 * antiAddiction.dialog so checkRealnameStatus can dismiss it.
 */
class VerifyDialogTask implements Runnable {
    final AntiAddiction antiAddiction;
    final String message;
    final boolean refill;

    /**
     * isLimited is true only for verifyType 4 and is stored as refill, which switches the verify
     * button to a forced refill request.
     */
    VerifyDialogTask(AntiAddiction antiAddiction, String message, boolean isLimited) {
        this.antiAddiction = antiAddiction;
        this.message = message;
        this.refill = isLimited;
    }

    @Override
    public void run() {

        final String notice = TextUtils.isEmpty(message) ? antiAddiction.config.unRealNameOptionalText : message;
        // The lock is this AntiAddiction object, the same one checkRealnameStatus holds when it
        // dismisses the dialog, so the assignment and the dismissal cannot interleave.
        synchronized (antiAddiction) {
            antiAddiction.dialog = TipDialogBuilder.create(antiAddiction.activity, PluginFacade.getText(antiAddiction.activity, R.string.netease_mpay__anti_addiction_friendly_tip), notice,
                    PluginFacade.getText(antiAddiction.activity, R.string.netease_mpay__anti_addiction_verify), new VerifyClickListener(this),
                    PluginFacade.getText(antiAddiction.activity, R.string.netease_mpay__anti_addiction_close), new CloseClickListener(this))
                    .setAutoDismiss(false)
                    .getDialog();
        }
    }
}
