/*
 * Builds the login-limit dialog for check result codes 0 and 4 on the UI thread, with the text
 * falling back to unRealNameTitle. The two-button form follows the same rule as the guide dialog,
 * is stored in guideDialog and uses the limit listeners. In the unforced case, unless the login
 * channel is third-party, that dialog is hidden at once and DelayedRealnameTask opens the realname
 * dialog 500 ms later. showCurrentRealnameGuideDialog can bring the hidden dialog back; the
 * one-button tip reports status "0".
 */
package com.netease.ntunisdk.aas;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.Alerter;

class LimitDialogTask implements java.lang.Runnable
{
    boolean forced;
    String message;
    AntiAddiction outer;

    LimitDialogTask(AntiAddiction outer, String message, boolean forced)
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
        // forced is true only for code 4, so code 0 depends on countDownEnabled and code 4 on
        // forcedRealnameDialog.
        if ((!this.forced && this.outer.config.countDownEnabled) || (this.forced && this.outer.config.forcedRealnameDialog)) {
            synchronized (this.outer) {
                this.outer.guideDialog = Alerter.showDialog(this.outer.gameActivity, AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_friendly_tip), text, AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_verify), new LimitVerifyListener(this), AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_close), new LimitCloseListener(this)).setDialogTrackInfo("aas_login_limit_realname", "realname", "close").setAutoDismissOnClick(false).obtainDialog();
                // keep the dialog hidden and open the realname page shortly after
                if ((!this.forced && !this.outer.config.is3rdLoginChannel()) && this.outer.guideDialog != null) {
                    this.outer.guideDialog.hide();
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedRealnameTask(this), 500);
                }
            }
        } else {
            Alerter.showSimpleDialog(this.outer.gameActivity, AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_friendly_tip), text, AntiAddictionPlugin.getPluginManager().getString(this.outer.gameActivity, R.string.noah_game__aas_i_know), new LimitConfirmListener(this)).setDialogTrackInfo("aas_login_limit", "confirm", null);
        }

        return;
    }
}
