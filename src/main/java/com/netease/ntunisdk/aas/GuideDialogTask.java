/*
 * Builds the realname guide dialog on the UI thread, with the given message or, if that is empty,
 * the unverified-realname title. The two-button form (verify, close) is used when the task is not
 * forced and countdown dialogs are on, or when it is forced and forcedRealnameDialog is set. That
 * form is stored in guideDialog under the outer object's lock and does not dismiss itself on
 * click. Otherwise a one-button tip appears, guideDialog stays null and a later guide dialog is
 * not blocked.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.Alerter;

class GuideDialogTask implements java.lang.Runnable
{
    boolean forced;
    String message;
    AntiAddiction outer;

    GuideDialogTask(AntiAddiction outer, String message, boolean forced)
    {
        this.outer = outer;
        this.message = message;
        this.forced = forced;
        return;
    }

    @Override
    public void run()
    {
        String text;
        if (TextUtils.isEmpty(this.message)) {
            text = this.outer.config.unRealNameTitle;
        } else {
            text = this.message;
        }
        // forced comes from the controller's verified state at the time the task was posted.
        if ((!this.forced && this.outer.config.countDownEnabled) || (this.forced && this.outer.config.forcedRealnameDialog)) {
            synchronized (this.outer) {
                this.outer.guideDialog = Alerter.showDialog(this.outer.gameActivity, AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_friendly_tip), text, AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_verify), new GuideVerifyListener(this), AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_close), new GuideCloseListener(this)).setAutoDismissOnClick(false).obtainDialog();
            }
        } else {
            Alerter.showSimpleDialog(this.outer.gameActivity, AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_friendly_tip), text, AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_i_know), new GuideConfirmListener(this));
        }

        return;
    }
}
