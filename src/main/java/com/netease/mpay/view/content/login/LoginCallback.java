/*
 * Declares the callbacks that the login content view and its pages use to reach the hosting
 * screen. They cover showing messages and dialogs, opening pages, URLs and activities, binding
 * account views, and reporting privacy agreement and login outcomes.
 */
package com.netease.mpay.view.content.login;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.login.activity.QrLoginActivity;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.view.subview.UrsLoginSubView;

public interface LoginCallback extends ContentListener {

    /**
     * Called when the privacy rule link in the agreement text is tapped.
     */
    void showPrivacyRule();

    /**
     * Called from the service-rule link when no retry listener was supplied.
     */
    void navigateToRegister();

    void setPageIndex(int index);

    void bindAccountView(View channelView, TextView messageView, LoginEntrance lh);

    void bindAccountItem(View itemView, LoginEntrance lh);

    void setAvatarImage(ImageView view, int resId);

    /**
     * The content view passes a CancelActivityResult here when back navigation reaches the
     * LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK entry.
     */
    void startActivityIntent(ActivityResult2 intent);

    void onLoginResult(QrLoginActivity.QrLoginHandler handler);

    void onAccountSelected(AccountRecord h);

    void showMessage(String message);

    void showDialog(String title, String message, DialogInterface.OnClickListener confirmListener, String cancelText, DialogInterface.OnClickListener cancelListener, boolean showUrsBtn);

    void showDialogWithCallback(String title, String message, UrsLoginSubView.LoginFailureCallback callback);

    /**
     * Receives each new checkbox state, whether it came from a row tap, a direct toggle of the
     * checkbox views or agreement in the privacy dialog.
     */
    void setPrivacyChecked(boolean isPrivacyChecked);

    void bindAccountRow(View v, TextView title, LoginEntrance lh);

    void onAccountRemoved(AccountRecord account);

    void showAlertMessage(String msg);

    boolean isPrivacyAgreed();

    void finishPage();

    void onLoginSuccess();

    void showWarning(String msg);

    void clearAccounts();

    void openUrl(String thirdServiceUrl);

    void onLoginFailed();

    void retryQrLogin();

    void restoreState();

    boolean isActive();
}
