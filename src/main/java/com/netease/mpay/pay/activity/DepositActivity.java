/*
 * Runs a recharge checkout: it shows the user name, e-card balance, the amount the order needs and
 * the deposit amount, then lets the user pick a payment channel and pay the deposit order.
 * OrderResultPoller's deposit flag is raised in onCreate and lowered in onDestroy. showMainChannel
 * and showAllChannel switch between a short list and a full list, rebinding one
 * PayChannelListManager each time and passing the current selection's method so it stays selected.
 * The pay button runs payWithChannel, whose outcome goes to the result page; onActivityResult
 * forwards results returned from later pages.
 */
package com.netease.mpay.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.DepositOrderIntent;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.adapter.PayChannelAdapter2;
import com.netease.mpay.pay.adapter.PayChannelListManager;
import com.netease.mpay.pay.engine.OrderResultPoller;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

public class DepositActivity extends BasePayActivity<DepositOrderIntent> {

    /**
     * One manager serves both list modes; getSelectedChannel reads from whichever list was bound
     * last.
     */
    private PayChannelListManager channelAdapter;
    /**
     * Exactly one of payButton and disabledPayButton is shown, as decided by updatePayButton.
     */
    private Button payButton;
    private Button disabledPayButton;

    public DepositActivity(FragmentActivity host) {
        super(host);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the page clears the deposit flag that onCreate raises.
        OrderResultPoller.setInDepositStatus(false);
    }

    @Override
    protected DepositOrderIntent parseIntentData(Intent intent) {
        return new DepositOrderIntent(intent);
    }

    @Override
    void onBackClose() {
        // Close sends the user back to the game, while the title-bar back targets
        // CONTINUE_DEPOSIT.
        payHelper.onUserCancel(PayResultIntent.RedirectDestination.GAME);
    }

    @Override
    void onBackTitle() {
        payHelper.onUserCancel(PayResultIntent.RedirectDestination.CONTINUE_DEPOSIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the data check, so even the early-exit path below leaves the flag raised
        // until onDestroy.
        OrderResultPoller.setInDepositStatus(true);

        // Without deposit order data the page cancels toward CONTINUE_PAY and returns before any
        // layout, list or button is set up.
        if (null == intentData.depositOrderData) {
            payHelper.onUserCancel(PayResultIntent.RedirectDestination.CONTINUE_PAY);
            return;
        }

        activity.setContentView(R.layout.netease_mpay__deposit_checkstand);
        setCloseVisible(true);
        setBackVisible(true);

        setTitleText(PluginFacade.getText(activity, R.string.netease_mpay__recharge_title));

        channelAdapter = new PayChannelListManager(activity);

        ((TextView) activity.findViewById(R.id.netease_mpay__username)).setText(channelInfo.userName);
        ((TextView) activity.findViewById(R.id.netease_mpay__user_balance_amount)).setText(
                intentData.depositOrderData.ecardBalance + PluginFacade.getText(activity, R.string.netease_mpay__price_unit_dian));

        TextView ecardBalance = (TextView) activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // The needed amount line appears only when a price was passed; the value goes through
        // parseTenths before filling the template.
        if (!TextUtils.isEmpty(intentData.price)) {
            ecardBalance.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__ecard_need_balance_template,
                    OrderInit.parseTenths(intentData.price)));
            ecardBalance.setVisibility(View.VISIBLE);
        } else {
            ecardBalance.setVisibility(View.GONE);
        }

        ((TextView) activity.findViewById(R.id.netease_mpay__order_amount)).setText(OrderInit.formatPriceWithUnit(activity, intentData.depositOrderPrice));

        payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // A missing or disabled selection shows a toast asking for a channel instead of
                // paying.
                OrderInit.PayChannel payChannel = channelAdapter.getSelectedChannel();
                if (null == payChannel || !payChannel.isEnabled()) {
                    toast(PluginFacade.getText(activity, R.string.netease_mpay__select_pay_channel));
                } else {
                    payWithChannel(payChannel);
                }
            }
        }.build());

        DepositOrderIntent orderData = intentData;
        // The first view is the short list, located at the server's default pay method.
        showMainChannel(orderData.depositOrderData, orderData.depositOrderData.defaultPayMethod);
    }

    /**
     * Binds the list in MAIN mode with a fling-threshold listener that opens the full list, and no
     * bottom-state listener.
     */
    private void showMainChannel(final DepositOrderResp order, String locatePayMethod) {
        Logger2.trace("showMainChannel : " + locatePayMethod, order);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);
        channelAdapter.bindAdapter(activity, intentData.getGameId(), PayChannelListManager.ChannelListMode.MAIN_PAY_CHANNEL,
                (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list), order.payChannels,
                locatePayMethod, order.defaultPayMethod, order.defaultShowSize, new PayChannelAdapter2.OnPayChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel selected) {
                        updatePayButton(selected);
                    }
                }, new PayChannelListManager.OnFlingThresholdListener() {
                    @Override
                    public void onFlingThreshold() {
                        // Passing the selected method keeps the same channel selected in the full
                        // list; null lets the manager locate by its defaults.
                        OrderInit.PayChannel selected = channelAdapter.getSelectedChannel();
                        showAllChannel(order, selected != null ? selected.payMethod : null);
                    }
                }, null);

        LinearLayout showMore = (LinearLayout) activity.findViewById(R.id.netease_mpay__show_more_channel);
        // in portrait the "show more" entry needs extra space below it
        if (!ViewUtils.isLandscape((Context) activity)) {
            if (showMore.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showMore.getLayoutParams();
                params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_15);
                showMore.setLayoutParams(params);
            }
        }

        showMore.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                OrderInit.PayChannel selected = channelAdapter.getSelectedChannel();
                showAllChannel(order, selected != null ? selected.payMethod : null);
            }
        }.build());
        // Syncs the buttons with whatever selection the manager made while binding, such as the
        // located default channel.
        updatePayButton(channelAdapter.getSelectedChannel());
    }

    /**
     * Binds the same manager in ALL mode without a fling listener; its bottom-state callback swaps
     * the next-page and show-less entries.
     */
    private void showAllChannel(final DepositOrderResp order, String locatePayMethod) {
        Logger2.trace("showAllChannel : " + locatePayMethod, order);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);

        final View nextPage = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View shrink = activity.findViewById(R.id.netease_mpay__show_less_channel);
        final RecyclerView allChannelList = (RecyclerView) activity.findViewById(R.id.netease_mpay__all_channel_list);
        channelAdapter.bindAdapter(activity, intentData.getGameId(), PayChannelListManager.ChannelListMode.ALL_PAY_CHANNEL,
                allChannelList, order.payChannels, locatePayMethod, order.defaultPayMethod, order.defaultShowSize, new PayChannelAdapter2.OnPayChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel selected) {
                        updatePayButton(selected);
                    }
                }, null, new PayChannelListManager.OnBottomStateListener() {
                    @Override
                    public void onBottomStateChanged(boolean atBottom) {
                        toggleChannelViews(atBottom, nextPage, shrink);
                    }
                });

        nextPage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Scrolls the full list forward one page.
                PayChannelListManager.scrollToNextPage(allChannelList);
            }
        });

        shrink.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                OrderInit.PayChannel selected = channelAdapter.getSelectedChannel();
                // Going back to the short list carries the current selection along.
                showMainChannel(order, selected != null ? selected.payMethod : null);
            }
        }.build());

        updatePayButton(channelAdapter.getSelectedChannel());
    }

    /**
     * Only a non-null disabled channel shows the disabled button; a null selection still shows the
     * active button, whose click then shows the select-channel toast.
     */
    private void updatePayButton(OrderInit.PayChannel payChannel) {
        if (payChannel != null && !payChannel.isEnabled()) {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        } else {
            payButton.setText(R.string.netease_mpay__confirm_deposit);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        }
    }

    private void toggleChannelViews(boolean atBottom, View nextPage, View shrink) {
        // At the bottom: next-page hidden and show-less shown; elsewhere the reverse.
        nextPage.setVisibility(atBottom ? View.GONE : View.VISIBLE);
        shrink.setVisibility(atBottom ? View.VISIBLE : View.GONE);
    }


    void payWithChannel(final OrderInit.PayChannel payChannel) {
        // Pays the deposit order's id with an empty second argument and false, unlike the order
        // checkout.
        doPay(intentData.depositOrderData.orderId, "", payChannel, false, new BasePayActivity.PayCallback2() {
            @Override
            public void onPayResult(final int result, PaymentResult paymentResult, String reason) {
                // The result page gets the deposit order id, the outcome and the channel's method
                // as its key.
                startPayResult(new PayActivityData(intentData).setOrderId(intentData.depositOrderData.orderId)
                        .setResult(result, paymentResult, reason).setChannelKey(payChannel.payMethod));
            }

            @Override
            public void onPayFailed(String errorMsg) {
                // Failures with an empty message show nothing.
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int tag, int resultCode, Intent data, ActivityResult2 intent) {
        super.onActivityResult(tag, resultCode, data, intent);

        if (intent instanceof PayResultIntent) {
            PayResultIntent depositResultIntent = (PayResultIntent) intent;

            // Tag 2, or any result aimed at the game, is dispatched through payHelper; tag 0
            // reopens the result page with the returned status and channel; other tags are
            // ignored.
            if (2 == tag || depositResultIntent.isGameDestination()) {
                payHelper.dispatchResult(depositResultIntent.redirectDestination, depositResultIntent.payStatus, depositResultIntent.paymentResult, depositResultIntent.reason);
            } else if (0 == tag) {
                startPayResult(new PayActivityData(intentData).setOrderId(intentData.depositOrderData.orderId)
                        .setResult(depositResultIntent.payStatus, depositResultIntent.paymentResult, depositResultIntent.reason)
                        .setChannelKey(depositResultIntent.payChannel.payMethod));
            }
        }
    }
}
