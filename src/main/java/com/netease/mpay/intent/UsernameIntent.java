/*
 * Auth request for a username login, carrying uid, client username and a force-SMS flag under the
 * base auth keys. showRetryDialog lets a screen ask before giving up; its cancel path goes through
 * finishAuth, so the usual token check and callback reporting apply.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.Alerter2;

public class UsernameIntent extends AuthIntent {
    public String uid;
    public String clientUsername;
    public boolean forceSms;

    public UsernameIntent(AuthIntent authIntent, String uid, String clientUsername, boolean forceSms) {
        super(authIntent);
        this.uid = uid;
        this.clientUsername = clientUsername;
        this.forceSms = forceSms;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.CLIENT_USERNAME, clientUsername);
        putString(bundle, IntentKey.UID, uid);
        putBoolean(bundle, IntentKey.FORCE_SMS, forceSms);
    }
    public UsernameIntent(Intent intent) {
        super(intent);
        clientUsername = getString(intent, IntentKey.CLIENT_USERNAME);
        uid = getString(intent, IntentKey.UID);
        forceSms = getBoolean(intent, IntentKey.FORCE_SMS);
    }

    /** Asks whether to try the SMS verification again: retry stays on the page, cancel ends the login with result. */
    public void showRetryDialog(final Activity activity, final ActivityResult2 result) {
        // The retry button gets a null listener, so only the cancel button runs code here.
        new Alerter2(activity).createDialog(PluginFacade.getText(activity, R.string.netease_mpay__related_login_need_verify_tips),
                PluginFacade.getText(activity, R.string.netease_mpay__retry), null,
                PluginFacade.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAuth(activity, result);
                    }
                }, false);
    }
}
