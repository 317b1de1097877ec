/*
 * Runs the recharge screen, where the user picks an amount to deposit. onCreate draws the options
 * at once when the launch data already carries a balance. Otherwise it hides the checkstand and
 * fetches the balance with a task whose DepositBalanceCallback later calls showDepositOptions.
 * Tapping an amount creates a deposit order and, on success, opens the deposit-channel screen,
 * while the ecard entry opens its own screen. Results from those screens either end the flow
 * through payHelper or start a background balance reload that only updates the balance label.
 * orderAmount is the state shared with the balance callback, which writes it.
 */
package com.netease.mpay.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.DepositOrderIntent;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.adapter.DepositAmountAdapter;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.RealnameStatusTask;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.DepositOrderTask;
import com.netease.mpay.view.widget.GridSpacingDecoration;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

public class DepositAmountPresenter extends BasePayActivity<PayOrderIntent> {

    /**
     * Balance shown to the user, taken from the launch data or written by DepositBalanceCallback;
     * it becomes null when the balance response has none.
     */
    Integer orderAmount;
    private View checkstandView;
    /**
     * Assigned in showDepositOptions, so refreshBalanceText relies on the options having been
     * drawn at least once.
     */
    private TextView balanceText;

    public DepositAmountPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PayOrderIntent parseIntentData(Intent intent) {
        return new PayOrderIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__select_deposit_amount);

        setCloseVisible(true);
        // The back arrow appears only when refer equals 1; otherwise the close button is the only
        // way out from the title bar.
        setBackVisible(1 == intentData.refer);
        setTitleText(PluginFacade.getText(activity, R.string.netease_mpay__recharge_title));

        checkstandView = activity.findViewById(R.id.netease_mpay__deposit_checkstand);
        // Assigns orderAmount and branches on it: a balance carried in the intent skips the
        // network fetch entirely.
        if (null != (orderAmount = intentData.balance)) {
            showDepositOptions();
        } else {
            // The checkstand stays invisible until the foreground fetch returns and its callback
            // calls showDepositOptions with orderAmount filled in.
            checkstandView.setVisibility(View.INVISIBLE);
            loadBalance(true);
        }
    }

    /**
     * Fills the checkstand: user name, balance label, the optional ecard entry, the
     * minimum-balance hint and the amount grid. It is reached from onCreate or from the first
     * balance callback.
     */
    final void showDepositOptions() {
        checkstandView.setVisibility(View.VISIBLE);

        TextView username = (TextView) activity.findViewById(R.id.netease_mpay__username);
        username.setText(channelInfo.userName);
        balanceText = (TextView) activity.findViewById(R.id.netease_mpay__user_balance_amount);

        // The common config decides both whether the ecard channel is offered and which amounts
        // appear in the grid.
        GlobalConfigStore configStore = new GlobalConfigStore(activity);
        CommonConfig commonConfig = configStore.getCommonConfig();

        View eCardChannel = activity.findViewById(R.id.netease_mpay__deposit_ecard_channel);
        if (commonConfig.isEcardEnabled()) {
            eCardChannel.setVisibility(View.VISIBLE);
            eCardChannel.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // Hands the current orderAmount and the order fields to the ecard screen,
                    // launched with request code 1, so its result returns through
                    // onActivityResult.
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.EcardDepositActivity,
                            new PayOrderIntent(intentData.getCommonData(), intentData.uid, intentData.refer, intentData.orderId,
                                    intentData.price, orderAmount),
                            null, Integer.valueOf(1));
                }
            }.build());
        } else {
            eCardChannel.setVisibility(View.GONE);
        }

        // The number and the unit text are joined directly, so a balance of 50 shows as 50
        // followed by the unit string.
        balanceText.setText(orderAmount + PluginFacade.getText(activity,
                R.string.netease_mpay__price_unit_dian));

        TextView minimalAmountText = (TextView) activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // The minimum-balance hint shows only when the order has a price; that price goes through
        // OrderInit.parseTenths before filling the template.
        if (!TextUtils.isEmpty(intentData.price)) {
            minimalAmountText.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__ecard_need_balance_template,
                    OrderInit.parseTenths(intentData.price)));
            minimalAmountText.setVisibility(View.VISIBLE);
        } else {
            minimalAmountText.setVisibility(View.GONE);
        }

        boolean landscape = ViewUtils.isLandscape((Context) activity);
        int[] amounts = commonConfig.getPointList();

        if (null != amounts && amounts.length > 0) {
            RecyclerView amountRecycler = (RecyclerView) activity.findViewById(R.id.netease_mpay__depoist_amount_list);
            // Four columns in landscape, three in portrait; for example six amounts fill two rows
            // of three in portrait, or a row of four plus a row of two in landscape.
            int curGridCount = landscape ? 4 : 3;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, curGridCount);
            amountRecycler.setLayoutManager(gridLayoutManager);
            amountRecycler.setAdapter(new DepositAmountAdapter(activity, amounts, new DepositAmountAdapter.OnAmountClickListener() {
                @Override
                public void onAmountClick(String amount) {
                    // The adapter returns the chosen amount as a string, which is sent unchanged
                    // as the deposit amount.
                    submitDeposit(amount);
                }
            }));

            Resources res = activity.getResources();
            // Cell spacing uses space_5 in landscape and space_2 in portrait, and the same value
            // is passed for both decoration arguments.
            int sizeDecoration = landscape ?
                    res.getDimensionPixelSize(R.dimen.netease_mpay__space_5) :
                    res.getDimensionPixelSize(R.dimen.netease_mpay__space_2);
            amountRecycler.addItemDecoration(new GridSpacingDecoration(sizeDecoration, sizeDecoration));
            amountRecycler.setHasFixedSize(true);

        } else {
            // With no configured amounts there is nothing to pick, so the flow is cancelled with
            // the CONTINUE_PAY destination.
            payHelper.onUserCancel(PayResultIntent.RedirectDestination.CONTINUE_PAY);
        }
    }

    /**
     * Updates only the balance label, reusing the TextView cached by showDepositOptions; used
     * after a background reload.
     */
    final void refreshBalanceText() {
        balanceText.setText(orderAmount + PluginFacade.getText(activity,
                R.string.netease_mpay__price_unit_dian));
    }

    /**
     * Child screens report back with a PayResultIntent. GAME and CONTINUE_PAY end this screen by
     * dispatching the status, payment result and reason onward. Any other destination keeps the
     * user here and reloads the balance in the background so the label reflects any change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 resultData) {
        super.onActivityResult(requestCode, resultCode, data, resultData);
        // Results that are null or not a PayResultIntent are ignored once the base class has
        // handled them.
        if (null != resultData && resultData instanceof PayResultIntent) {
            PayResultIntent payResultIntent = (PayResultIntent) resultData;
            switch (payResultIntent.redirectDestination) {
                case GAME:
                case CONTINUE_PAY:
                    payHelper.dispatchResult(payResultIntent.redirectDestination, payResultIntent.payStatus, payResultIntent.paymentResult, payResultIntent.reason);
                    break;
                default:
                    loadBalance(false);
                    break;
            }
        }
    }

    /**
     * The close button cancels back to the game, whereas the back arrow in onBackTitle cancels
     * with CONTINUE_PAY.
     */
    @Override
    void onBackClose() {
        payHelper.onUserCancel(PayResultIntent.RedirectDestination.GAME);
    }

    @Override
    void onBackTitle() {
        payHelper.onUserCancel(PayResultIntent.RedirectDestination.CONTINUE_PAY);
    }

    /**
     * Creates a deposit order from the chosen amount, the user token, refer, the original order id
     * and the screen orientation, all sent with the request.
     */
    void submitDeposit(final String amount) {
        DepositOrderTask task = new DepositOrderTask(activity, intentData.getGameId(),
                intentData.getUserType(), channelInfo.token, amount, intentData.refer, intentData.orderId, ViewUtils.isLandscape((Context) activity),
                new TaskCallback() {
                    public void handleDepositOrder(DepositOrderResp resp) {
                        // The new deposit order id is stored in the PayContext singleton before
                        // the channel screen opens with request code 1.
                        PayContext.getInstance().setOrderId(resp.orderId);
                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SelectDepositChannelActivity,
                                new DepositOrderIntent(intentData.getCommonData(), channelInfo.userId, intentData.price, amount, resp),
                                null, Integer.valueOf(1));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleDepositOrder((DepositOrderResp) data);
                    }

                    @Override
                    public void onError(TaskCallback.TaskError errorCode, String message) {
                        // Error, retry and cancel all just toast the server message, which leaves
                        // the amount grid in place so the user can tap again; only logout leaves,
                        // through payHelper with the ORDER_RESULT destination.
                        handleTaskErrorWithRetry(errorCode, message, false, new ErrorHandler() {
                            @Override
                            public void onError() {
                                toast(message);
                            }

                            @Override
                            public void onRetry() {
                                toast(message);
                            }

                            @Override
                            public void onCancel() {
                                toast(message);
                            }

                            @Override
                            public void onLogout() {
                                payHelper.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, message);
                            }
                        });
                    }
                });

        task.execute();
    }

    /**
     * Fetches the balance with RealnameStatusTask. inForeground picks the task type and is also
     * stored in the callback as initialLoad, so true leads to showDepositOptions and false to
     * refreshBalanceText.
     */
    void loadBalance(boolean inForeground) {
        BaseTask task = new RealnameStatusTask(activity, intentData.getGameId(), intentData.getUserType(),
                inForeground ? RealnameStatusTask.TaskType.USER_BALANCE_IN_FOREGROUND : RealnameStatusTask.TaskType.USER_BALANCE_IN_BACKGROUND,
                new DepositBalanceCallback(this, inForeground));

        task.execute();
    }
}
