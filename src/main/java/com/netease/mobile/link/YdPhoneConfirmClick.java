/*
 * On tap, checks that the protocol box is ticked, shows loading and asks the one-pass login for a
 * token. A token pair is sent as an OnePassLinkRequest run by SmsVerifyTask, so success updates
 * the manager the same way an SMS verification does. A token error hides loading and shows the
 * message on the main thread.
 */
package com.netease.mobile.link;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/** With the protocol agreed, links the device's own phone by the one-pass login's token. */
public final class YdPhoneConfirmClick extends ClickHandler {
    private final YdPhoneFragment page;
    private final ToggleButton checkBox;

    public YdPhoneConfirmClick(YdPhoneFragment page, ToggleButton checkBox) {
        this.page = page;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        // A null checkbox means the protocol is not checked at all.
        if (checkBox != null && !checkBox.isChecked()) {
            ToastHelper.show(page.activity, page.activity.getString(R.string.mobile_link__error_protocol_unchecked));
            return;
        }
        LoadingManager.getInstance().show(page.activity);
        // The no-argument getInstance is used here; YdAuthHelper.start is where the instance is
        // obtained with the activity and the one-pass id.
        QuickLogin.getInstance().onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(String token, String accessToken) {
                new SmsVerifyTask(new OnePassLinkRequest(MobileLinkManager.getInstance().userInfo.getCredentials(), token, accessToken,
                        page.pageInfo.scene.key), new LinkResultCallback(page)).start();
            }

            @Override
            public void onGetTokenError(String token, int error, final String msg) {
                // Posted to the main thread so that hiding the loading and showing the error
                // happen on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingManager.getInstance().hide();
                        ErrorHandler.handle(page.activity, msg);
                    }
                });
            }
        });
    }
}
