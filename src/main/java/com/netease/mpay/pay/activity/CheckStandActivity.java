/*
 * Runs the checkout screen: it requests the order, then either pays through a channel the caller
 * named, offers a one-step guide dialog for a recommended channel, or shows a channel selector
 * with a confirm button. onCreate starts an OrderInitTask, and its callback stores the OrderInit
 * in orderInit. decidePayMethod and every view method read that field, so none of them may run
 * before the first successful response. PayState records the current step, which decides whether a
 * failed payment falls back to the selector and how the result is labelled. Every payment outcome
 * goes through finishPay to the result page, and onActivityResult routes what comes back.
 */
package com.netease.mpay.pay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.PayChannels;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.PaymentIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.SessionState;
import com.netease.mpay.pay.adapter.PayChannelAdapter2;
import com.netease.mpay.pay.adapter.PayChannelListManager;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.ConfirmPayExitHelper;
import com.netease.mpay.task.pay.OrderInitTask;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

public class CheckStandActivity extends BasePayActivity<PaymentIntent> {

    /**
     * Created only in decidePayMethod, so it stays null until the order arrives and on the
     * startTikTokPay path; startPayTask checks for null, but the selector methods assume it
     * exists.
     */
    PayChannelListManager channelAdapter;

    private View checkstandView;
    private TextView orderAmountView;
    private Button payButton;
    private Button payDisabledButton;
    /**
     * Written by OrderRequestCallback on each successful order request, so a re-query replaces the
     * whole object.
     */
    OrderInit orderInit;
    private PayState state;
    private StorageManager2 storage;

    public CheckStandActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PaymentIntent parseIntentData(Intent intent) {
        return new PaymentIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed by game id and handed to the exit-confirmation dialog in startPayTask.
        this.storage = new StorageManager2(activity, intentData.getGameId());
        this.state = new PayState();

        // Passing true makes the first response run decidePayMethod instead of refreshing a
        // channel list that does not exist yet.
        requestOrder(true);
    }

    /**
     * Holds only the current step; createPayCallback and finishPay read its predicates to choose
     * fallback and labelling behaviour.
     */
    private static class PayState {
        private CheckStandStep currentStep;

        void setState(CheckStandStep step) {
            Logger2.d("CheckStandState.setState: " + step);
            currentStep = step;
        }

        boolean isGuideState() {
            return currentStep == CheckStandStep.STATE_GUIDE_ALIPAY_ONE_STEP
                    || currentStep == CheckStandStep.STATE_GUIDE_EPAY_ONE_STEP;
        }

        boolean isSelectorState() {
            return currentStep == CheckStandStep.STATE_SELECTOR;
        }

        boolean isDesignatedState() {
            return currentStep == CheckStandStep.STATE_DESIGNATED;
        }
    }

    /**
     * decidePayMethod resets to STATE_INIT on every decision, then moves to designated, one of the
     * two guide steps, or selector; finishPay sets STATE_COMPLETE after launching the result page.
     */
    private enum CheckStandStep {
        STATE_INIT,
        STATE_DESIGNATED,
        STATE_GUIDE_ALIPAY_ONE_STEP,
        STATE_GUIDE_EPAY_ONE_STEP,
        STATE_SELECTOR,
        STATE_COMPLETE
    }

    /**
     * decideAfterOrder is kept in the callback, so a retry after an error repeats the same kind of
     * request, either a first decision or a refresh.
     */
    private void requestOrder(final boolean decideAfterOrder) {
        new OrderInitTask(activity,
                intentData.getGameId(), intentData.getUserType(),
                channelInfo.token, intentData.orderId, ViewUtils.isLandscape(activity), new OrderRequestCallback(this, decideAfterOrder), true).execute();
    }

    private static class OrderRequestCallback implements TaskCallback {
        final CheckStandActivity checkStandActivity;
        final boolean decideAfterOrder;

        OrderRequestCallback(CheckStandActivity activity, boolean decideAfterOrder) {
            this.checkStandActivity = activity;
            this.decideAfterOrder = decideAfterOrder;
        }

        /**
         * With decideAfterOrder false this is a refresh after returning from request code 1: it
         * assumes channelAdapter already exists, swaps in the new channel list, and redraws the
         * button for whatever is still selected.
         */
        public void onOrderInit(OrderInit resp) {
            checkStandActivity.orderInit = resp;
            PayContext.getInstance().cacheAlipayAppId(checkStandActivity.orderInit.callbackUrl);
            if (decideAfterOrder) {
                checkStandActivity.decidePayMethod();
            } else {
                checkStandActivity.channelAdapter.updateChannels(checkStandActivity.orderInit.payChannels);
                checkStandActivity.updateConfirmButton(checkStandActivity.channelAdapter.getSelectedChannel());
            }
        }

        @Override
        public void onSuccess(Object response) {
            onOrderInit((OrderInit) response);
        }

        @Override
        public void onError(TaskError error, String desc) {
            // The base handler picks one of the OrderErrorCallback outcomes; the error description
            // travels with it and becomes the result message if the flow ends.
            checkStandActivity.handleTaskError(error,
                    desc, new OrderErrorCallback(this, desc));
        }

    }

    /**
     * Maps each terminal outcome to a status and result: error gives 1 and ORDER_ERROR, cancel
     * gives 4 and USER_CANCEL, logout gives 3 and USER_LOGOUT, while retry re-requests with the
     * original flag.
     */
    private static class OrderErrorCallback implements BasePayActivity.ErrorHandler {
        final OrderRequestCallback orderRequestCallback;
        final String message;

        OrderErrorCallback(OrderRequestCallback callback, String message) {
            this.orderRequestCallback = callback;
            this.message = message;
        }

        @Override
        public void onError() {
            finishWithResult(1, PaymentResult.ORDER_ERROR, message);
        }

        @Override
        public void onRetry() {
            orderRequestCallback.checkStandActivity.requestOrder(orderRequestCallback.decideAfterOrder);
        }

        @Override
        public void onCancel() {
            finishWithResult(4, PaymentResult.USER_CANCEL, message);
        }

        @Override
        public void onLogout() {
            finishWithResult(3, PaymentResult.USER_LOGOUT, message);
        }

        private void finishWithResult(int resultStatus, PaymentResult paymentResult, String message) {
            // Passing no channel means the result page gets an empty pay method and no price, and
            // its guide flag depends on the step alone.
            orderRequestCallback.checkStandActivity.finishPay(resultStatus, paymentResult, message, null);
        }
    }

    /**
     * The checks run in a fixed order: a tiktok-only order exits first, then a designated method,
     * then the guides, then the selector. If the designated method is not enabled and signPay is
     * false, the code falls through to the guides; with signPay true it reports an error instead.
     * For example, payMethod "epay" that is not enabled and no signPay leads to the guide checks
     * below.
     */
    final void decidePayMethod() {
        state.setState(CheckStandStep.STATE_INIT);
        if (orderInit.isTiktokOnly()) {
            startTikTokPay(intentData.orderId);
            // Returning here skips creating channelAdapter, so it stays null on this path.
            return;
        }

        OrderInit.PayChannel channel = null;
        boolean designatePayMethod = !TextUtils.isEmpty(intentData.payMethod);
        if (designatePayMethod) {
            channel = orderInit.getEnabledChannel(intentData.payMethod);
        }

        // Created before a designated payment so that a later failure which calls showSelector has
        // an adapter to bind.
        channelAdapter = new PayChannelListManager(activity);
        if (designatePayMethod) {
            if (channel != null) {
                state.setState(CheckStandStep.STATE_DESIGNATED);
                if (intentData.signPay) {
                    channel.consumeFlag();
                }
                // directPay true sends the designated channel straight to doPay, bypassing the
                // recommended check in pay.
                pay(channel, true);
                return;
            } else if (intentData.signPay) {
                // A sign payment must use the designated method, so the error goes back to the
                // game and no selector is shown.
                payHelper.onChannelError(PayResultIntent.RedirectDestination.GAME, PluginFacade.getText(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }

        OrderInit.PayChannel alipayChannel = orderInit.getEnabledChannel("alipay");
        OrderInit.PayChannel epayChannel = orderInit.getEnabledChannel("epay");
        // The first guide check wins, so when both channels are enabled and both type checks pass,
        // only the first guide is offered.
        if (alipayChannel != null && orderInit.isTypeOne()) {
            showOneStepGuide(alipayChannel);
        } else if (epayChannel != null && orderInit.isTypeTwo()) {
            showOneStepGuide(epayChannel);
        } else {
            showSelector();
        }
    }

    /**
     * Shows the exit-confirmation dialog rather than starting a payment. Its tip uses the
     * currently selected channel, or null before the adapter exists. Exiting cancels back to the
     * game, and continuing leaves the screen as it is.
     */
    private void startPayTask() {
        final OrderInit.PayChannel currentChannel = channelAdapter != null ? channelAdapter.getSelectedChannel() : null;
        final String buyingItemName = OrderInit.getExitDiscountTip(activity, currentChannel);
        ConfirmPayExitHelper exitHelper = new ConfirmPayExitHelper(activity, buyingItemName, storage, channelInfo, new ConfirmPayExitHelper.ExitListener() {
            @Override
            public void onExit() {
                payHelper.onUserCancel(PayResultIntent.RedirectDestination.GAME);
            }

            @Override
            public void onContinue() {

            }
        });
        exitHelper.show();
    }

    /**
     * The back and title actions both go through the confirmation dialog instead of closing
     * directly.
     */
    @Override
    void onBackClose() {
        startPayTask();
    }

    @Override
    void onBackTitle() {
        startPayTask();
    }

    private String getProductName() {
        return orderInit != null ? orderInit.orderName : null;
    }

    /**
     * Prefixes the localized currency unit, so "6.00" is shown after that unit text.
     */
    private String formatPrice(String price) {
        return PluginFacade.getText(activity, R.string.netease_mpay__price_unit_rmb) + price;
    }

    private void toggleViews(boolean orientation, View portrait, View landscape) {
        portrait.setVisibility(orientation ? View.GONE : View.VISIBLE);
        landscape.setVisibility(orientation ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the view first, so it stays hidden whenever no usable last channel exists.
     * orderInit.productId is used as the channel key, and the view is shown only if that channel
     * is enabled. A click sends it through pay with directPay false.
     */
    private void showLastPay() {
        final View viewLastPay = activity.findViewById(R.id.netease_mpay__pay_lastpay);
        viewLastPay.setVisibility(View.GONE);

        if (orderInit == null || TextUtils.isEmpty(orderInit.productId)) {
            return;
        }

        final OrderInit.PayChannel lastPayChannel = orderInit.getEnabledChannel(orderInit.productId);
        if (lastPayChannel == null) {
            return;
        }

        ImageView ivChannel = (ImageView) viewLastPay.findViewById(R.id.netease_mpay__lastpay_icon);
        // The channel icon is loaded only when isCoupon is set; otherwise the layout's own image
        // stays.
        if (orderInit.isCoupon) {
            // The requested size is twice the ic_22 dimension in pixels.
            ImageRequest.load(ivChannel, lastPayChannel.discountText, 2 * activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22),
                    lastPayChannel.getIconResId());
        }
        // In portrait, the view is moved to the end edge and centred vertically, with its top
        // margin cleared.
        if (!ViewUtils.isLandscape(activity)) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewLastPay.getLayoutParams();
            lp.topMargin = 0;
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            viewLastPay.setLayoutParams(lp);
        }
        ViewUtils.addPressedColorFilter(viewLastPay);
        viewLastPay.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                StatsTracker.getInstance().trackClick(activity, "last_pay_" + lastPayChannel.payMethod);
                pay(lastPayChannel, false);
            }
        });
        viewLastPay.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early once checkstandView is set, so the content view is inflated only once even
     * though showSelector calls this each time. It reads orderInit and channelInfo, so it must run
     * after the order arrives.
     */
    private void initCheckstandView() {
        if (checkstandView != null) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand);
        setCloseVisible(true);
        setBackVisible(false);
        setTitleText(PluginFacade.getText(activity, R.string.netease_mpay__pay));

        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand);
        orderAmountView = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
        payDisabledButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);

        Drawable gameIcon = GameIconLoader.loadIcon(activity);
        if (gameIcon != null) {
            ((ImageView)activity.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(gameIcon);
        }
        ((TextView)activity.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.orderName);
        ((TextView)activity.findViewById(R.id.netease_mpay__user)).setText(channelInfo.userName);
        ((TextView)activity.findViewById(R.id.netease_mpay__order_amount_title)).setText(R.string.netease_mpay__pay_title);

        orderAmountView.setText(formatPrice(orderInit.getDisplayPrice()));
        // The click pays only when the selected channel is non-null and enabled; otherwise it
        // shows a prompt to choose a channel.
        payButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                OrderInit.PayChannel channel = channelAdapter.getSelectedChannel();
                if (channel != null && channel.isEnabled()) {
                    pay(channel, false);
                } else {
                    toast(PluginFacade.getText(activity, R.string.netease_mpay__select_pay_channel));
                }
            }
        }.build());
    }

    /**
     * One instance is attached to each of the three dialog buttons and branches on the clicked
     * view's id.
     */
    private class OneStepGuideClickListener extends DebouncedClickListener {
        private final String type;
        private final Dialog guideDialog;
        private final OrderInit.PayChannel channel;

        OneStepGuideClickListener(Dialog dialog, String type, OrderInit.PayChannel channel) {
            this.guideDialog = dialog;
            this.type = type;
            this.channel = channel;
        }

        @Override
        protected void onDebouncedClick(View v) {
            if (v.getId() == R.id.netease_mpay__title_close) {
                StatsTracker.getInstance().trackClick(activity, type, "close");
                // Closing leaves the dialog up and only asks for exit confirmation; cancelling
                // there returns to the game.
                startPayTask();
            } else if (v.getId() == R.id.netease_mpay__one_step_pay) {
                StatsTracker.getInstance().trackClick(activity, type, "pay");
                guideDialog.dismiss();

                // The guided channel is dispatched directly, skipping the routing in pay, but its
                // result still flows through createPayCallback.
                dispatchPay(intentData.orderId, channel, createPayCallback(channel));
            } else if (v.getId() == R.id.netease_mpay__no_use_one_step_pay) {
                StatsTracker.getInstance().trackClick(activity, type, "other");
                guideDialog.dismiss();
                // Declining the guide falls back to the full selector, which also changes the step
                // away from guide.
                showSelector();
            }
        }
    }

    private void showSelector() {
        initCheckstandView();
        checkstandView.setVisibility(View.VISIBLE);
        showLastPay();

        // Marking the selector step stops later onPayFailed calls from rebuilding the selector
        // again.
        state.setState(CheckStandStep.STATE_SELECTOR);
        // orderInit.productName is passed as the key of the channel to preselect in the main list.
        showMainChannel(orderInit.productName);
    }

    /**
     * Routes in three ways: a direct request goes to doPay with true; a recommended channel whose
     * method PayChannels.isDirectChannel accepts goes to dispatchPay; anything else goes to doPay
     * with false. For example, a last-pay click on a recommended direct channel takes the
     * dispatchPay path.
     */
    void pay(OrderInit.PayChannel payChannel, boolean directPay) {
        ChannelPayCallback callback = createPayCallback(payChannel);
        if (directPay) {
            doPay(intentData.orderId, orderInit.orderName, payChannel, true, callback);
        } else if (payChannel.isRecommended() && PayChannels.isDirectChannel(payChannel.payMethod)) {
            dispatchPay(intentData.orderId, payChannel, callback);
        } else {
            doPay(intentData.orderId, orderInit.orderName, payChannel, false, callback);
        }
    }

    /**
     * theChannel is captured because onPayResult does not receive a channel, yet finishPay needs
     * one to report price and method.
     */
    private ChannelPayCallback createPayCallback(final OrderInit.PayChannel theChannel) {
        return new ChannelPayCallback() {
            @Override
            public void onPayFailed(final String reason) {
                toast(reason);
                // Only a failure outside the selector, such as one from a guide or designated
                // payment, opens the selector.
                if (!state.isSelectorState()) {
                    showSelector();
                }
            }

            @Override
            public void onChannelSelected(String reason, OrderInit.PayChannel payChannel) {
                // A channel-level failure always reopens the selector, even when it is already
                // showing.
                onPayError(reason, payChannel);
            }

            @Override
            public void onPayResult(int status, PaymentResult paymentResult, String reason) {
                finishPay(status, paymentResult, reason, theChannel);
            }
        };
    }

    private void onPayError(String reason, OrderInit.PayChannel theChannel) {
        toast(reason);

        if (theChannel != null) {
            orderInit.isChannelFlagSet(theChannel.payMethod);
        }
        // Calling showSelector while already in the selector re-binds the main channel list.
        showSelector();
    }

    /**
     * A null or enabled channel shows the active button; a balance shortfall takes precedence over
     * recommended, and the tag names the variant for click stats. A disabled channel swaps in the
     * disabled button. The amount shows the channel's price, or the order's display price when
     * nothing is selected.
     */
    private void updateConfirmButton(OrderInit.PayChannel channel) {
        if (channel == null || channel.isEnabled()) {
            int resId = R.string.netease_mpay__confirm_pay;
            String tag = "pay";
            if (channel != null) {
                if (channel.isBalanceShortfall()) {
                    resId = R.string.netease_mpay__goto_prepay;
                    tag = "deposit";
                } else if (channel.isRecommended()) {
                    resId = R.string.netease_mpay__one_step_pay;
                    tag = "one_step_pay";
                }
            }
            payButton.setText(resId);
            StatsTracker.getInstance().trackViewClicked(payButton, tag);
            payButton.setVisibility(View.VISIBLE);
            payDisabledButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            payDisabledButton.setVisibility(View.VISIBLE);
        }

        orderAmountView.setText(formatPrice(channel != null ? channel.getPrice() : orderInit.getDisplayPrice()));
    }

    /**
     * Swaps to the main-channel container and binds the adapter in main mode, preselecting
     * payChannel. Either a fling past the threshold or the show-more click opens the full list
     * with the current selection carried over. It ends by redrawing the button for the selection
     * the bind produced.
     */
    private void showMainChannel(String payChannel) {
        Logger2.d("showMainChannel : " + payChannel);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);
        channelAdapter.bindAdapter(activity, intentData.getGameId(), PayChannelListManager.ChannelListMode.MAIN_PAY_CHANNEL,
                (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list), orderInit.payChannels, payChannel, orderInit.productName,
                orderInit.payMode, new PayChannelAdapter2.OnPayChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel payChannel) {
                        updateConfirmButton(payChannel);
                    }
                }, new PayChannelListManager.OnFlingThresholdListener() {
                    @Override
                    public void onFlingThreshold() {
                        final OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                        String selectedKey = selectedChannel != null ? selectedChannel.payMethod : null;
                        showAllChannel(selectedKey);
                    }
                }, null);
        activity.findViewById(R.id.netease_mpay__show_more_channel).setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                final OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                String selectedKey = selectedChannel != null ? selectedChannel.payMethod : null;
                showAllChannel(selectedKey);
            }
        }.build());
        updateConfirmButton(channelAdapter.getSelectedChannel());
    }

    /**
     * Mirrors showMainChannel for the full list, adding a bottom-state listener in place of the
     * fling listener, plus paging and show-less controls; show-less returns to the main list and
     * keeps the current selection.
     */
    private void showAllChannel(String payMethod) {
        Logger2.d("showAllChannel : " + payMethod);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);
        final View nextPageView = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View showLessView = activity.findViewById(R.id.netease_mpay__show_less_channel);
        final RecyclerView allChannelList = (RecyclerView) activity.findViewById(R.id.netease_mpay__all_channel_list);
        channelAdapter.bindAdapter(activity, intentData.getGameId(), PayChannelListManager.ChannelListMode.ALL_PAY_CHANNEL,
                allChannelList, orderInit.payChannels, payMethod, orderInit.productName, orderInit.payMode,
                new PayChannelAdapter2.OnPayChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel payChannel) {
                        updateConfirmButton(payChannel);
                    }
                }, null, new PayChannelListManager.OnBottomStateListener() {
                    @Override
                    public void onBottomStateChanged(boolean isBottom) {
                        // At the bottom the next-page control hides and show-less appears; away
                        // from the bottom it is the reverse.
                        toggleViews(isBottom, nextPageView, showLessView);
                    }
                }
        );
        nextPageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PayChannelListManager.scrollToNextPage(allChannelList);
            }
        });
        showLessView.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                final OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                String selectedKey = selectedChannel != null ? selectedChannel.payMethod : null;
                showMainChannel(selectedKey);
            }

        }.build());
        updateConfirmButton(channelAdapter.getSelectedChannel());
    }

    /**
     * Only the two hard-coded method keys get a guide; any other channel goes to the selector. The
     * step is set before the dialog is built, so if building fails, showSelector overrides it. The
     * dialog is not cancelable, so only its three buttons can leave it.
     */
    private void showOneStepGuide(OrderInit.PayChannel channel) {
        boolean alipay = "alipay".equals(channel.payMethod);
        boolean epay = "epay".equals(channel.payMethod);
        if (!alipay && !epay) {
            showSelector();
            return;
        }

        state.setState(alipay ? CheckStandStep.STATE_GUIDE_ALIPAY_ONE_STEP : CheckStandStep.STATE_GUIDE_EPAY_ONE_STEP);
        final String type = alipay ? "alipay_one_step_pay_guide" : "epay_one_step_pay_guide";
        int layoutId = R.layout.netease_mpay__pay_one_step_pay_dialog;
        try {
            final Dialog dialog = ChannelSupport.createDialog(activity, true);
            StatsTracker.getInstance().trackPageSwitch(activity, type);
            dialog.setCancelable(false);
            dialog.setContentView(layoutId);
            ImageView ivChannel = (ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView channelName = (TextView) dialog.findViewById(R.id.netease_mpay__channel_name);
            ImageRequest.load(ivChannel, channel.discountText, 2 * activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22),
                    channel.getIconResId());
            channelName.setText(channel.name);
            ((TextView) dialog.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.orderName);
            ((TextView) dialog.findViewById(R.id.netease_mpay__order_amount)).setText(formatPrice(channel.getPrice()));
            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(
                    new OneStepGuideClickListener(dialog, type, channel));
            LinearLayout content = (LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content);
            ViewGroup.LayoutParams cpl = content != null ? content.getLayoutParams() : null;
            if (cpl != null) {
                // Sizes the dialog window to the declared width and height of the content root
                // when that view and its params exist.
                dialog.getWindow().setLayout(cpl.width, cpl.height);
            }
            dialog.findViewById(R.id.netease_mpay__one_step_pay).setOnClickListener(
                    new OneStepGuideClickListener(dialog, type, channel));
            dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay).setOnClickListener(
                    new OneStepGuideClickListener(dialog, type, channel));
        } catch (Exception e) {
            // Any failure while building the dialog is logged and replaced by the selector, so the
            // user still gets a way to pay.
            Logger2.logException(e);
            showSelector();
        }
    }

    private void finishPay(int status, PaymentResult paymentResult, String reason, OrderInit.PayChannel channel) {
        // The guide flag is true in a guide step or for a recommended channel, but never in the
        // designated step. For example, a recommended channel paid from the selector gives true,
        // while the same channel paid as designated gives false.
        boolean isGuideState = (state.isGuideState() || (channel != null && channel.isRecommended())) && !state.isDesignatedState();
        PayActivityData data = new PayActivityData(intentData)
                .setOrderId(intentData.orderId)
                .setResult(status, paymentResult, reason)
                .setProductInfo(getProductName(), channel == null ? null : channel.getPrice(), channel != null ? channel.payMethod : "", isGuideState);
        startPayResult(data);
        // The step becomes complete only after the result page has been started.
        state.setState(CheckStandStep.STATE_COMPLETE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        if (result instanceof PayResultIntent) {
            PayResultIntent payResult = (PayResultIntent) result;
            if (2 == requestCode && payResult.needRepay) {
                onPayError(payResult.reason, payResult.payChannel);
            } else if (2 != requestCode && !payResult.isGameDestination()) {
                if (0 == requestCode) {
                    finishPay(payResult.payStatus, payResult.paymentResult, payResult.reason, payResult.payChannel);
                } else if (1 == requestCode) {
                    requestOrder(false);
                }
            } else {
                // For loginType 2 with payStatus 0 or 2, the session's firstPayDone is set and
                // saved once; later results find it already true and skip the save.
                if (null != channelInfo && 2 == channelInfo.loginType && (0 == payResult.payStatus || 2 == payResult.payStatus)) {
                    StorageManager2 storage = new StorageManager2(activity, intentData.getGameId());
                    SessionState sessionState = storage.getPrefStore().loadSession();
                    if (null != sessionState && !sessionState.firstPayDone) {
                        sessionState.firstPayDone = true;
                        storage.getPrefStore().saveSession(sessionState);
                    }
                }
                payHelper.dispatchResult(PayResultIntent.RedirectDestination.GAME, payResult.payStatus, payResult.paymentResult, payResult.reason);
            }
        }
    }
}
