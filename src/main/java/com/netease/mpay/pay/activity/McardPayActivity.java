/*
 * Lets the user pick a card denomination from a grid and enter a card number and password, then
 * reports them for the order. onCreate fills a RecyclerView grid with the channel's amount options
 * and registers their labels for click stats. submitCard checks the denomination, the number and
 * the password in that order and stops at the first missing one with a toast. submitPayment sends
 * the chosen denomination rather than the channel price through PayReportTask and reports success
 * as an unknown result.
 */
package com.netease.mpay.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayReportTask;
import com.netease.mpay.view.widget.GridSpacingDecoration;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class McardPayActivity extends BasePayActivity<OrderPayIntent> {

    private com.netease.mpay.pay.adapter.McardPriceAdapter denominationAdapter;
    private com.netease.mpay.view.widget.TextInputHelper cardNumInput;
    private com.netease.mpay.view.widget.TextInputHelper passwordInput;

    public McardPayActivity(FragmentActivity activity) {
        super(activity);
    }

    private void submitCard() {
        // Null means no denomination has been selected yet.
        Integer denomination = denominationAdapter.getSelectedPrice();
        if (denomination == null) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__mcard_err_empty_denomination));
            return;
        }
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
        submitPayment(denomination, cardNum, password);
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
        // Title back reports a channel error to the order-result screen.
        payHelper.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__mcard_pay);
        setCloseVisible(true);
        // The back button is shown only for prepay orders.
        setBackVisible(intentData.prepay);
        setTitleText(intentData.payChannel.name);
        boolean isLandscape = ViewUtils.isLandscape((Context) activity);
        RecyclerView priceList = activity.findViewById(R.id.netease_mpay__mcard_price_list);
        // Four columns in landscape and three in portrait; six options fill two rows in portrait.
        priceList.setLayoutManager(new GridLayoutManager(activity, isLandscape ? 4 : 3));
        priceList.setAdapter(denominationAdapter = new com.netease.mpay.pay.adapter.McardPriceAdapter(activity, intentData.payChannel.getAmountOptions()));
        // Stats labels are the amount options as strings, in the same order as the options given
        // to the adapter: options 10 and 30 give "10" and "30".
        List<String> reportText = new ArrayList<>();
        for (int i : intentData.payChannel.getAmountOptions()) {
            reportText.add(String.valueOf(i));
        }
        StatsTracker.getInstance().trackRecyclerViewClicked(priceList, reportText);
        // Landscape uses the larger spacing dimension, applied both across and down the grid.
        int space = activity.getResources().getDimensionPixelSize(isLandscape ? R.dimen.netease_mpay__space_6 : R.dimen.netease_mpay__space_3);
        priceList.addItemDecoration(new GridSpacingDecoration(space, space));
        // The grid is filled once from the intent's options and is not changed here.
        priceList.setHasFixedSize(true);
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
                submitCard();
            }
        });
        activity.findViewById(R.id.netease_mpay__pay).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                submitCard();
            }
        }.build());
    }

    /**
     * The selected denomination is sent as the amount with the card details and order id; success
     * is reported as an unknown result.
     */
    private void submitPayment(int selectedPrice, String cardNumber, String password) {
        new PayReportTask(activity, intentData.getGameId(), intentData.getUserType(),
                channelInfo.token,
                intentData.orderId, selectedPrice, cardNumber, password,
                new TaskCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        payHelper.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                    }

                    @Override
                    public void onError(TaskError err, String errMsg) {
                        // Retry and cancel only toast the message, which leaves the user on the
                        // form to pick or type again.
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
                                // A logout error dispatches a USER_LOGOUT result to the
                                // order-result screen.
                                payHelper.dispatchResult(PayResultIntent.RedirectDestination.ORDER_RESULT, 3, PaymentResult.USER_LOGOUT, errMsg);
                            }
                        });
                    }
                })
                .execute();
    }
}
