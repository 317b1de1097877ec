/*
 * Collects a card number and password for a card deposit and reports them to the server with the
 * order's price. submitDeposit checks both fields in order and stops at the first empty one with a
 * toast. submitRecharge turns the channel price into a whole number and runs PayReportTask, whose
 * success is reported as an unknown result to the order-result screen. The close button cancels
 * back to the game, while the title back button reports a channel error that leads to continued
 * deposit.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayReportTask;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

public class McardDepositActivity extends BasePayActivity<OrderPayIntent> {

    private com.netease.mpay.view.widget.TextInputHelper cardNumInput;
    private com.netease.mpay.view.widget.TextInputHelper passwordInput;

    public McardDepositActivity(FragmentActivity activity) {
        super(activity);
    }

    private void submitDeposit() {
        // Inputs are trimmed, so an entry of only spaces counts as empty.
        String cardNum = cardNumInput.getText().trim();
        if (TextUtils.isEmpty(cardNum)) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__input_mcard_number));
            return;
        }
        String password = passwordInput.getText().trim();
        if (TextUtils.isEmpty(password)) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__input_mcard_password));
            return;
        }
        submitRecharge(cardNum, password);
    }

    @Override
    protected OrderPayIntent parseIntentData(Intent data) {
        return new OrderPayIntent(data);
    }

    @Override
    void onBackClose() {
        // Closing counts as a user cancel and returns to the game.
        payHelper.onUserCancel(PayResultIntent.RedirectDestination.GAME);
    }

    @Override
    void onBackTitle() {
        // Unlike the other card screen, title back sends the flow to the continue-deposit
        // destination.
        payHelper.onChannelError(PayResultIntent.RedirectDestination.CONTINUE_DEPOSIT, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__mcard_deposit);
        setCloseVisible(true);
        // The back button is shown only for prepay orders.
        setBackVisible(intentData.prepay);
        setTitleText(PluginFacade.getText(activity, R.string.netease_mpay__recharge_title));
        ((TextView) activity.findViewById(R.id.netease_mpay__mcard_price))
                .setText(PluginFacade.getText(activity, R.string.netease_mpay__price_unit_rmb) + intentData.payChannel.getPrice());
        // Finishing the card-number field moves editing to the password field; the null check
        // covers the time before passwordInput is assigned.
        cardNumInput = new com.netease.mpay.view.widget.TextInputHelper((EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num1),
                activity.findViewById(R.id.netease_mpay__mcard_num1_delete), new ViewUtils.SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (passwordInput != null) {
                    passwordInput.requestEdit();
                }
            }
        });
        // Finishing the password field submits, following the same path as the pay button.
        passwordInput = new com.netease.mpay.view.widget.TextInputHelper((EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num2),
                activity.findViewById(R.id.netease_mpay__mcard_num2_delete), new ViewUtils.SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submitDeposit();
            }
        });
        activity.findViewById(R.id.netease_mpay__pay).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                submitDeposit();
            }
        }.build());
    }

    private void submitRecharge(String cardNumber, String password) {
        int price;
        try {
            // The price string is parsed as a float and truncated: "6.00" and "6.9" both give 6. A
            // price that does not parse is logged and reported as a channel error, and no request
            // is sent.
            price = Float.valueOf(intentData.payChannel.getPrice()).intValue();
        } catch (Exception exception) {
            Logger2.logException(exception);
            payHelper.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
            return;
        }
        // Sends the order id, the whole-number price and the card details; success is reported as
        // an unknown result, not as paid.
        new PayReportTask(activity, intentData.getGameId(), intentData.getUserType(),
                channelInfo.token,
                intentData.orderId, price, cardNumber, password,
                new TaskCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        payHelper.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                    }

                    @Override
                    public void onError(TaskError err, String errMsg) {
                        // Retry and cancel only toast the message, which leaves the user on this
                        // form to submit again; logout dispatches a USER_LOGOUT result to the
                        // order-result screen.
                        handleTaskErrorWithRetry(err, errMsg, false, new BasePayActivity.ErrorHandler() {
                            @Override
                            public void onError() {
                                payHelper.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, errMsg);
                            }

                            @Override
                            public void onRetry() {
                                toast(errMsg);
                            }

                            @Override
                            public void onCancel() {
                                toast(errMsg);
                            }

                            @Override
                            public void onLogout() {
                                payHelper.dispatchResult(PayResultIntent.RedirectDestination.ORDER_RESULT, 3, PaymentResult.USER_LOGOUT, errMsg);
                            }
                        });

                    }
                })
                .execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // Once the base handling is done, every returned activity result finishes this activity.
        result.finishActivity(activity);
    }
}
