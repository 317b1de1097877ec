/*
 * Runs a scan-code payment inside a FragmentActivity: onCreate shows a spinning loading layout,
 * checks the QrPayData taken from the launching intent and builds a ScanCodePayManager, and the
 * first time the window gains focus startPayFlow runs. startPayFlow pays with the stored account
 * record for the pay id, or asks the user to log in first and then runs itself again. PayCallback2
 * turns the pay result code into the way the activity finishes. The resources, started and
 * loginManager fields are shared state, so onCreate must run before the focus or pay callbacks use
 * them.
 */
package com.netease.mpay.codescanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.BasePage;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainCloseIntent;
import com.netease.mpay.intent.PlainStartIntent;
import com.netease.mpay.intent.QrPayData;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.server.response.QrPayResponse;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ViewUtils;

public class ScanCodeLoginController extends BasePage {

    /**
     * Assigned in onCreate; startPayFlow and PayCallback2 read every alert and error string from
     * it.
     */
    private Resources resources;
    /**
     * Turns true on the first focus gain so later focus changes, such as returning from a dialog
     * or the login page, do not start a second pay flow.
     */
    private boolean started;
    /**
     * Built in onCreate from the intent's config, game id and user type, after the pay action has
     * passed validation.
     */
    private ScanCodePayManager loginManager;

    public ScanCodeLoginController(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Finishes with a CancelIntent; only the guest-account alert, a declined login and pay result
     * code 4 pass true.
     */
    private void showFailurePage(boolean exitToPay) {
        new CancelIntent().finishActivity(activity);
        if (exitToPay) {
            checkPayInfo();
        }
    }

    private void checkPayInfo() {
        QrPayData payInfo = (QrPayData) intentData;
        if (payInfo.payAction instanceof QrPayData.OrderPayAction) {
            QrPayData.OrderPayAction orderPayAction = (QrPayData.OrderPayAction) payInfo.payAction;
            QrPayResponse orderData = orderPayAction.response;
        }
    }

    /**
     * Storage is opened for the intent's game id; ar is the stored record for the action's pay id,
     * and only a record with a non-empty token lets the payment go ahead.
     */
    private void startPayFlow() {
        StorageManager2 sm = new StorageManager2(activity, ((QrPayData) intentData).getGameId());
        final AccountInfo2 ai = sm.getAccountInfoStore().getAccount();
        final AccountRecord ar = sm.getAccountStore().getAccount(((QrPayData) intentData).payAction.getPayId());
        // No record, or a record without a token, means there is no usable login for this payment.
        if (ar == null || TextUtils.isEmpty(ar.token)) {
            QrPayData payInfo = (QrPayData) intentData;
            if (payInfo.payAction instanceof QrPayData.OrderPayAction) {
                QrPayData.OrderPayAction orderPayAction = (QrPayData.OrderPayAction) payInfo.payAction;
                // When the order's pay type is 2 and storage already holds type-2 accounts, only
                // an OK alert is shown and the flow fails out; no login is offered.
                if (orderPayAction.response.payInfo.payType == 2 && sm.getAccountStore().getAccountsByType(2).size() > 0) {
                    new Alerter2(activity).showWithPositive(resources.getString(R.string.netease_mpay__scancode_err_no_pay_guest), resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showFailurePage(true);
                        }
                    });
                    // Returning here keeps the general no-account dialog from being stacked on top
                    // of the guest alert.
                    return;
                }
            }
            new Alerter2(activity).createDialog(resources.getString(R.string.netease_mpay__scancode_pay_no_account)
                    , resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens the login page with the scan-code action. onActivityResult
                            // treats request code 2 coming back without a LoginResult2 as a failed
                            // login.
                            ServiceLocator.getInstance().startLoginWithAction(activity, ((QrPayData) intentData).getCommonData(), ActionIntent.Action2.SCAN_CODE_OTHER_LOGIN, null, null, new BaseAuthenticationCallback() {
                                @Override
                                public void onLoginSuccess(User user) {
                                    // Re-entering the flow reads storage again, so the newly
                                    // logged-in record is found. If it still has no token, the
                                    // same dialog comes back.
                                    startPayFlow();
                                }
                            }, Integer.valueOf(2));
                        }
                    },
                    resources.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showFailurePage(true);
                        }
                    },
                    false);
            // No pay request is made until a login has produced a record.
            return;
        }

        QrPayData payInfo = (QrPayData) intentData;
        if (payInfo.payAction instanceof QrPayData.OrderPayAction) {
            QrPayData.OrderPayAction orderPayAction = (QrPayData.OrderPayAction) payInfo.payAction;
            // The game id comes from the order response, not from the intent; PayCallback2
            // receives the result.
            loginManager.pay(
                    orderPayAction.response.gameId,
                    ai.accountId,
                    ar,
                    null,
                    new PayCallback2(orderPayAction.response)
            );
        } else if (payInfo.payAction instanceof QrPayData.OrderIndexPayAction) {
            // An OrderIndexPayAction closes the activity without a pay request.
            new PlainCloseIntent().finishActivity(activity);
        }
    }

    private class PayCallback2 implements PaymentCallback {

        private final QrPayResponse order;

        public PayCallback2(QrPayResponse order) {
            this.order = order;
        }

        @Override
        public void onFinish(int resultCode, PaymentResult result, PaymentCallback.PayData payData) {
            // For example, code 0 finishes with a plain start result, code 1 finishes with the
            // pay-failure message, and code 4 cancels and also runs checkPayInfo. Any other code
            // only cancels.
            switch (resultCode) {
                case 0:
                    new PlainStartIntent().finishActivity(activity);
                    break;
                case 1:
                    showError(resources.getString(R.string.netease_mpay__scancode_pay_failure));
                    break;
                default:
                    showFailurePage(resultCode == 4);
                    break;
            }
        }
    }

    /**
     * setContentView inflates the layout again on each call. Calling it from
     * onConfigurationChanged therefore picks the layout for the new configuration, and the
     * rotation animation is restarted on the new view.
     */
    private void showLoadingView() {
        activity.setContentView(R.layout.netease_mpay__loading);
        View loadingView = activity.findViewById(R.id.netease_mpay__loading_background);
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__loading_rotate);
        loadingView.startAnimation(rotateAnimation);
    }

    /**
     * Finishes with a CancelActivityResult and then runs the same checkPayInfo step as a failed
     * pay.
     */
    private void showRetryPage() {
        new CancelActivityResult().finishActivity(activity);
        checkPayInfo();
    }


    @Override
    public void onPreCreate(Bundle bundle) {
        super.onPreCreate(bundle);
    }

    @Override
    protected QrPayData parseIntentData(Intent intent) {
        return new QrPayData(intent);
    }

    /**
     * Finishes the activity and carries the message back in a ReasonActivityResult.
     */
    private void showError(String msg) {
        new ReasonActivityResult(msg).finishActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.hideActionBar((Context) activity);
        showLoadingView();
        // Resources must be set before the validation below, because its error path reads a
        // string.
        resources = activity.getResources();

        QrPayData payInfo = (QrPayData) intentData;
        // A missing or invalid pay action ends the page here, before loginManager is built.
        if (null == payInfo.payAction || !payInfo.payAction.isValid()) {
            showError(resources.getString(R.string.netease_mpay__scancode_err_pay_no_user));
            return;
        }
        started = false;
        loginManager = new ScanCodePayManager(activity, ((QrPayData) intentData).getMpayConfig()
                , ((QrPayData) intentData).getGameId(), ((QrPayData) intentData).getUserType()
        );
        setActionBarVisible(false);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // The flow starts on focus rather than in onCreate, and only once.
        if (!started && hasFocus) {
            started = true;
            startPayFlow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // Request code 2 is the login started from the no-account dialog. Any result other than a
        // LoginResult2 means the user left login without success.
        if (requestCode == 2 && !(result instanceof LoginResult2)) {
            showRetryPage();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showLoadingView();
    }
}
