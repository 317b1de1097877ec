/*
 * Collects an ecard number and password, checks that both are non-empty and submits them with
 * PayTask2 for the order. The screen shows the user name, the current balance and the amount the
 * order needs. EcardDepositCallback turns the returned StatusResp into a PayActivityData record
 * for startPayResult, while task errors pass through handleTaskErrorWithRetry to
 * EcardErrorListener. When the result screen returns, onActivityResult finishes this activity.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.UidIntent;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.StatusResp;
import com.netease.mpay.task.PayTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.view.widget.TextInputHelper;

public class EcardDepositActivity extends BasePayActivity<PayOrderIntent> {

    /**
     * Pressing the number field's action button moves focus to the password field; the password
     * field's action submits the form. Both fields are assigned in onCreate.
     */
    private TextInputHelper cardNumberView;
    private TextInputHelper cardPasswordView;

    public EcardDepositActivity(FragmentActivity context) {
        super(context);
    }

    /**
     * Checks the trimmed number first, then the trimmed password; the first empty value shows its
     * prompt toast and stops, so a field holding only "  " counts as empty and nothing is sent.
     */
    private void submitEcard() {
        String cardNumber = cardNumberView.getText().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__input_ecard_number));
            return;
        }
        String cardPassword = cardPasswordView.getText().trim();
        if (TextUtils.isEmpty(cardPassword)) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__input_ecard_password));
            return;
        }
        submitCard(cardNumber, cardPassword);
    }

    @Override
    void onBackClose() {
        // Closing counts as a user cancel and returns to the game.
        payHelper.onUserCancel(PayResultIntent.RedirectDestination.GAME);
    }

    @Override
    void onBackTitle() {
        // Title back reports a channel error with no message and redirects to continue depositing.
        payHelper.onChannelError(PayResultIntent.RedirectDestination.CONTINUE_DEPOSIT, null);
    }

    /**
     * Called only from submitEcard, once both values have passed the empty check.
     */
    private void submitCard(String cardNumber, String cardPassword) {
        // The card number and password go as PayTask2's game order and session; the task pays for the stored
        // account, so no token is passed.
        new PayTask2(activity, intentData.getGameId(), intentData.getUserType(),
                intentData.orderId, cardNumber, cardPassword, 0, null,
                new EcardDepositCallback(this)).execute();
    }

    @Override
    protected PayOrderIntent parseIntentData(Intent intent) {
        return new PayOrderIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__ecard_deposit);

        setCloseVisible(true);
        setBackVisible(intentData.prepay);
        setTitleText(PluginFacade.getText(activity, R.string.netease_mpay__ecard_pay));

        TextView userName = activity.findViewById(R.id.netease_mpay__username);
        userName.setText(channelInfo.userName);

        TextView userBalance = activity.findViewById(R.id.netease_mpay__user_balance_amount);
        TextView needBalance = activity.findViewById(R.id.netease_mpay__order_price_of_amount);

        // A null balance hides the view with INVISIBLE, which keeps its space; a balance of 50
        // shows "50" followed by the unit text.
        if (intentData.balance != null) {
            userBalance.setText("" + intentData.balance + PluginFacade.getText(activity, R.string.netease_mpay__price_unit_dian));
            userBalance.setVisibility(View.VISIBLE);
        } else {
            userBalance.setVisibility(View.INVISIBLE);
        }

        // The price string is converted with OrderInit.parseTenths and put into the template; an
        // empty price removes the view with GONE.
        if (!TextUtils.isEmpty(intentData.price)) {
            needBalance.setText(PluginFacade.getFormattedText(activity,
                    R.string.netease_mpay__ecard_need_balance_template,
                    OrderInit.parseTenths(intentData.price)));
            needBalance.setVisibility(View.VISIBLE);
        } else {
            needBalance.setVisibility(View.GONE);
        }

        cardNumberView = new TextInputHelper(
                activity.findViewById(R.id.netease_mpay__ecard_card_num1),
                activity.findViewById(R.id.netease_mpay__ecard_num1_delete),
                new ViewUtils.SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // Guards against the password helper not being assigned yet.
                        if (cardPasswordView != null) {
                            cardPasswordView.requestEdit();
                        }
                    }
                });
        cardPasswordView = new TextInputHelper(
                activity.findViewById(R.id.netease_mpay__ecard_card_num2),
                activity.findViewById(R.id.netease_mpay__ecard_num2_delete),
                new ViewUtils.SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        submitEcard();
                    }
                });

        final View depositView = activity.findViewById(R.id.netease_mpay__deposit);
        // The debounced listener keeps rapid taps on the deposit button from calling submitEcard
        // once per tap.
        depositView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submitEcard();
            }
        }.build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult) {
        super.onActivityResult(requestCode, resultCode, data, activityResult);
        // After the base handling, this activity is always finished when a result comes back.
        activityResult.finishActivity(activity);
    }

    /**
     * Inner, not static, so it reads intentData and startPayResult's host from the enclosing
     * activity; owner refers to that same instance.
     */
    class EcardDepositCallback implements TaskCallback {

        EcardDepositActivity owner;

        EcardDepositCallback(EcardDepositActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onSuccess(Object resultObj) {
            handleResponse((StatusResp) resultObj);
        }

        /**
         * Success needs a non-null response, the success flag, code >= 0 and a non-empty message.
         * For example success true, code 120 and message "ok" give status 0, SUCCESS and a deposit
         * balance of 120, while code -1 gives status 1, PAY_CHANNEL_ERROR.
         */
        public void handleResponse(StatusResp status) {
            if (status != null && status.success
                    && status.code >= 0 && !TextUtils.isEmpty(status.message)) {
                finishWithResult(0, PaymentResult.SUCCESS, null, status.code);
            } else {
                finishWithResult(1, PaymentResult.PAY_CHANNEL_ERROR, null, null);
            }
        }

        @Override
        public void onError(TaskError error, String message) {
            // The task message is kept in the listener so that each branch can show or forward it.
            owner.handleTaskErrorWithRetry(error, message, false, new EcardErrorListener(this, message));
        }

        /**
         * Wraps the intent data in a result record keyed "ecard"; in this class status 0 means
         * success, 1 a channel error and 3 a logout.
         */
        final void finishWithResult(int status, PaymentResult result, String message, Integer depositSuccessBalance) {
            owner.startPayResult(new PayActivityData((UidIntent) intentData).setResult(
                    status,
                    result, message
            ).setChannelKey(
                    "ecard"
            ).setDepositSuccessBalance(depositSuccessBalance));
        }

        class EcardErrorListener implements ErrorHandler {

            EcardDepositCallback callback;
            final String message;

            EcardErrorListener(EcardDepositCallback callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public void onError() {
                // Error, retry and cancel only show the message and leave the form open, so the
                // user can correct the card and submit again; no task is restarted.
                callback.owner.toast(message);
            }

            @Override
            public void onRetry() {
                callback.owner.toast(message);
            }

            @Override
            public void onCancel() {
                callback.owner.toast(message);
            }

            @Override
            public void onLogout() {
                // Logout is the only error branch that leaves the screen, passing status 3 and the
                // task message.
                callback.finishWithResult(3, PaymentResult.USER_LOGOUT, message, null);
            }
        }
    }
}
