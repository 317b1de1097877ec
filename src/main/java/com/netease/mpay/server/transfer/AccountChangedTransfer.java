/*
 * Asks the user on the UI thread whether to continue after the server reports an account change.
 * The answer goes back as a Boolean through setResult, so BaseTransfer.execute returns it to the
 * waiting caller. process expects an Integer change type, and a null type continues without
 * showing a dialog. The static showAccountChangedDialog can also be used on its own with any
 * ResultCallback2.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.Alerter2;

/**
 * Server返回账号发生变化需要处理时使用的转换站
 */
public class AccountChangedTransfer extends BaseTransfer {

    public AccountChangedTransfer(Activity act, String account, String session) {
        super(act, account, session);
    }

    /**
     * The answer comes from a dialog click on the UI thread, so the thread blocked in execute must
     * not be the UI thread or the click can never arrive.
     */
    protected void handleAccountChanged(Integer type) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showAccountChangedDialog(activity, account, type, new ResultCallback2() {

                    @Override
                    public void onResult(boolean sessionContinue) {
                        setResult(sessionContinue);
                    }
                });
            }
        });
    }

    @Override
    protected void process(Object data) {
        handleAccountChanged((Integer) data);
    }

    public interface ResultCallback2 {
        void onResult(boolean sessionContinue);
    }

    /**
     * OK reports true and Cancel reports false; the type number is passed into the localized
     * warning text for the given account.
     */
    public static void showAccountChangedDialog(Activity activity, String account, Integer type, final ResultCallback2 callback) {
        if (type == null) {
            callback.onResult(true);
            return;
        }
        Alerter2 alerter = new Alerter2(activity);
        alerter.setStatsKeys("account_changed_alert", "login", "cancel");
        alerter.createDialog(AccountUtils.getGameString(activity, account, R.string.netease_mpay__login_account_changed_warning, type.intValue()), PluginFacade.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(true);
            }
        }, PluginFacade.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(false);
            }
        }, false);
    }
}
