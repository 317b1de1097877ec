/*
 * Drives a checkout page from start to result. onCreate builds the storage, state holder, order
 * poller and resume executor, then requests the order. When the order loads it is cached in
 * PayContext and choosePayChannel picks the path: TikTok-only, a designated pay method, an Alipay
 * or Epay guide dialog, or the subclass's channel list. Payments go through startPay or
 * dispatchPay with a ChannelCallback, and the poller or the callbacks feed startPayResult.
 * startPayResult marks the state complete so later results are ignored, except in the Alipay
 * one-step states.
 */
package com.netease.mpay.pay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannels;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.PaymentIntent;
import com.netease.mpay.intent.UidIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.engine.OrderResultPoller;
import com.netease.mpay.pay.observer.OnResumeExecutor;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayChannelResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.SessionState;
import com.netease.mpay.task.QueryEcardTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.ConfirmPayExitHelper;
import com.netease.mpay.task.pay.OrderInitTask;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

/**
 * Subclasses supply the channel list and the per-method payment entry through showChannels,
 * payByChannel, onEcardSuccess and getSelectedChannel. onOrderReady is an optional hook.
 */
public abstract class PayCheckStand extends BasePayActivity<PaymentIntent> {

    /**
     * Flow stage of the page. GUIDE_* means a guide dialog was opened. SELECTOR_*_ONE_STEP means a
     * recommended direct channel was paid from startPay's non-designated path. COMPLETE makes
     * startPayResult ignore further results.
     */
    protected enum PayState {
        STATE_INIT,
        STATE_DESIGNATED,
        STATE_GUIDE_ALIPAY_ONE_STEP,
        STATE_GUIDE_EPAY_ONE_STEP,
        STATE_GUIDE_ALIPAY,
        STATE_GUIDE_EPAY,
        STATE_SELECTOR,
        STATE_SELECTOR_ALIPAY_ONE_STEP,
        STATE_SELECTOR_EPAY_ONE_STEP,
        STATE_COMPLETE
    }

    /**
     * The state starts as null until choosePayChannel sets STATE_INIT, so every predicate returns
     * false before an order has loaded.
     */
    protected static class CheckStandState {

        private PayState state;

        void setState(PayState newState) {
            Logger2.d("CheckStandState.setState: " + newState);
            state = newState;
        }

        boolean isComplete() {
            return state == PayState.STATE_COMPLETE;
        }

        boolean isDesignated() {
            return state == PayState.STATE_DESIGNATED;
        }

        /**
         * True for the Epay one-step states, whether reached from the guide dialog or from the
         * selector. The plain guide states are not included.
         */
        boolean isGuideAny() {
            return isGuideEpayOneStep() || isSelectorEpayOneStep();
        }

        boolean isGuideAlipay() {
            return state == PayState.STATE_GUIDE_ALIPAY;
        }

        boolean isGuideAlipayOneStep() {
            return state == PayState.STATE_GUIDE_ALIPAY_ONE_STEP;
        }

        boolean isGuideEpay() {
            return state == PayState.STATE_GUIDE_EPAY;
        }

        boolean isGuideEpayOneStep() {
            return state == PayState.STATE_GUIDE_EPAY_ONE_STEP;
        }

        /**
         * True for the plain, non one-step guide dialogs of either channel. onPayCallback always
         * returns to the list in these states.
         */
        boolean isGuideAnyPlain() {
            return isGuideAlipay() || isGuideEpay();
        }

        boolean isSelector() {
            return state == PayState.STATE_SELECTOR;
        }

        boolean isSelectorAlipayOneStep() {
            return state == PayState.STATE_SELECTOR_ALIPAY_ONE_STEP;
        }

        boolean isSelectorEpayOneStep() {
            return state == PayState.STATE_SELECTOR_EPAY_ONE_STEP;
        }

        /**
         * True only for the Alipay one-step states. In these, startPayResult leaves the poller
         * running and does not set COMPLETE.
         */
        boolean isOneStepAny() {
            return isGuideAlipayOneStep() || isSelectorAlipayOneStep();
        }
    }

    /**
     * Keyed by the game id from the intent.
     */
    protected StorageManager2 storage;
    protected CheckStandState state;
    protected OrderResultPoller payEngine;
    /**
     * Runs queued runnables when the page resumes. ChannelCallback posts epay and ecard outcomes
     * here.
     */
    protected OnResumeExecutor payObserver;
    /**
     * Taken from the orientation once, at creation.
     */
    protected boolean isPad;
    /**
     * Null until the order init task succeeds. The poller handler, fold-state redraw, showLastPay
     * and getProductName all check for that.
     */
    protected OrderInit order;

    public PayCheckStand(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Every field is built before requestOrder, because the order callback uses state and
     * payEngine.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new StorageManager2(activity, intentData.getGameId());
        state = new CheckStandState();
        // Poll results are shown with a channel built here rather than the selected one. Its
        // payMethod is empty, so the result page gets no method name, and its prices come from the
        // order.
        payEngine = new OrderResultPoller(activity, intentData, new OrderResultPoller.ResultHandler() {
            @Override
            public void onResult(int payStatus, PaymentResult paymentResult, String reason) {
                // A poll result that arrives before the order has loaded is dropped.
                if (order == null) {
                    return;
                }
                OrderInit.PayChannel channel = new OrderInit.PayChannel();
                channel.payMethod = "";
                channel.defaultDesc = order.price;
                channel.discountDesc = order.discountPrice;
                // The order's discount price is replaced by result.payAmount when that amount is
                // non-empty.
                if (result != null && !TextUtils.isEmpty(result.payAmount)) {
                    channel.discountDesc = result.payAmount;
                }
                startPayResult(payStatus, paymentResult, reason, channel);
            }
        }, new OrderResultPoller.PayActionListener() {
            @Override
            public void onAction(TaskCallback.TaskError error, String message, boolean canRetry, BasePayActivity.ErrorHandler handler) {
                handleTaskErrorWithRetry(error, message, canRetry, handler);
            }
        });
        payObserver = new OnResumeExecutor(activity);

        // Only the initial value. requestOrder and showLastPay read the orientation again
        // themselves.
        isPad = ViewUtils.isLandscape(activity);
        requestOrder();

        ChannelSupport.preloadEpay(activity);
    }

    @Override
    protected PaymentIntent parseIntentData(Intent intent) {
        return new PaymentIntent(intent);
    }

    /**
     * Loads the order for this game, user type, token and order id, passing the current
     * orientation. On success it caches the order and chooses a channel. On error every branch
     * ends on the result page with a null channel (status 1, 4 or 3), except retry, which calls
     * this method again.
     */
    private void requestOrder() {
        new OrderInitTask(activity, intentData.getGameId(), intentData.getUserType(),
                channelInfo.token, intentData.orderId, ViewUtils.isLandscape(activity), new TaskCallback() {
            public void onOrderLoaded(OrderInit order) {
                PayCheckStand.this.order = order;

                // onDestroy clears this cache, so it holds only until the page is destroyed.
                PayContext.getInstance().cacheOrderInit(PayCheckStand.this.order, payEngine);
                // The order's callbackUrl is the value cached as the Alipay app id.
                PayContext.getInstance().cacheAlipayAppId(PayCheckStand.this.order.callbackUrl);

                assert !PayCheckStand.this.order.payChannels.contains(null) : "List contains null elements";

                // onOrderReady runs first so that subclass setup is in place before any dialog or
                // channel list appears.
                onOrderReady();
                choosePayChannel();
            }

            @Override
            public void onSuccess(Object result) {
                onOrderLoaded((OrderInit) result);
            }

            @Override
            public void onError(TaskError error, final String message) {
                handleTaskError(error, message, new ErrorHandler() {
                    @Override
                    public void onError() {
                        finishWithResult(1, PaymentResult.ORDER_ERROR, message);
                    }

                    @Override
                    public void onCancel() {
                        finishWithResult(4, PaymentResult.USER_CANCEL, message);
                    }

                    @Override
                    public void onRetry() {
                        requestOrder();
                    }

                    @Override
                    public void onLogout() {
                        finishWithResult(3, PaymentResult.USER_LOGOUT, message);
                    }

                    // With a null channel, startPayResult passes a null price and an empty method
                    // to the result page.
                    private void finishWithResult(int paymentStatus, PaymentResult result, String reason) {
                        startPayResult(paymentStatus, result, reason, null);
                    }
                });
            }
        }, true).execute();
    }

    protected void onOrderReady() {
    }

    /**
     * Called with true when redrawing after a fold change. showSelector calls it with false.
     */
    protected abstract void showChannels(boolean isRefresh);
    protected abstract void payByChannel(String payMethod);
    protected abstract void onEcardSuccess();
    protected abstract OrderInit.PayChannel getSelectedChannel();

    /**
     * Fetches the ecard details for this user and order, and is triggered by request code 1 in
     * onActivityResult. A non-negative channelId is applied to the order's "ecard" channel before
     * onEcardSuccess runs. Errors resolve as in requestOrder, and retry queries again.
     */
    private void queryEcard() {
        new QueryEcardTask(activity, intentData.getGameId(), intentData.getUserType(),
                channelInfo.userId, intentData.orderId, new TaskCallback() {
            public void onPayChannelLoaded(PayChannelResp payChannelResp) {
                // A negative channelId, or an order without an "ecard" channel, ends the query
                // with no UI change.
                if (payChannelResp.channelId < 0)
                    return;

                OrderInit.PayChannel ecard = order.getChannel("ecard");
                if (ecard == null)
                    return;

                payChannelResp.applyTo(ecard);
                onEcardSuccess();
            }

            @Override
            public void onSuccess(Object result) {
                onPayChannelLoaded((PayChannelResp) result);
            }

            @Override
            public void onError(TaskError error, String message) {
                handleTaskError(error, message, new ErrorHandler() {
                    @Override
                    public void onError() {
                        finishWithResult(1, PaymentResult.ORDER_ERROR, message);
                    }

                    @Override
                    public void onCancel() {
                        finishWithResult(4, PaymentResult.USER_CANCEL, message);
                    }

                    @Override
                    public void onRetry() {
                        queryEcard();
                    }

                    @Override
                    public void onLogout() {
                        finishWithResult(3, PaymentResult.USER_LOGOUT, message);
                    }

                    private void finishWithResult(int paymentStatus, PaymentResult result, String reason) {
                        startPayResult(paymentStatus, result, reason, null);
                    }
                });
            }
        }).execute();
    }

    /**
     * Back navigation opens the exit confirmation with the order-level discount's offer when it is
     * usable, else with the selected channel's tip.
     */
    private void refreshChannels() {
        requestPayment(false);
    }

    /**
     * Precedence is: TikTok-only, then the intent's designated method, then the Alipay guide, then
     * the Epay guide, then the list. For example, payMethod "alipay" that is enabled on the order
     * is paid at once as designated. A signPay intent naming a disabled method is sent back to the
     * game as a channel error.
     */
    private void choosePayChannel() {
        // Reset each time an order loads, including after a retry.
        state.setState(PayState.STATE_INIT);

        if (order.isTiktokOnly()) {
            startTikTokPay(intentData.orderId);
            return;
        }

        boolean includePayMethod = !TextUtils.isEmpty(intentData.payMethod);
        OrderInit.PayChannel payChannel = null;
        if (includePayMethod) {
            payChannel = order.getEnabledChannel(intentData.payMethod);
        }
        if (includePayMethod) {
            if (payChannel != null) {
                state.setState(PayState.STATE_DESIGNATED);
                if (intentData.signPay) {
                    // For signed payments the channel's flag is consumed before paying.
                    payChannel.consumeFlag();
                }
                startPay(payChannel, true);
                return;
            } else if (intentData.signPay) {
                payHelper.onChannelError(PayResultIntent.RedirectDestination.GAME,
                        PluginFacade.getText(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }

        OrderInit.PayChannel alipay = order.getEnabledChannel("alipay");
        OrderInit.PayChannel epay = order.getEnabledChannel("epay");

        // 按订单配置先弹出支付宝/网易宝的引导框
        if (alipay != null) {
            // isTypeOne opens the one-step guide, and productDesc "alipay" opens the plain guide.
            // Because Alipay is checked first, an order that enables Alipay and meets either
            // condition never reaches the Epay checks.
            if(order.isTypeOne()){
                startOneStepGuide(alipay);
                return;
            }
            else if ("alipay".equals(order.productDesc)) {
                startAlipayGuide(alipay);
                return;
            }
        }
        if (epay != null) {
            if(order.isTypeTwo()){
                startOneStepGuide(epay);
                return;
            }
            else if ("epay".equals(order.productDesc)) {
                // startAlipayGuide serves Epay too and switches its state and stats event by pay
                // method.
                startAlipayGuide(epay);
                return;
            }
        }
        showSelector();
    }

    // 显示渠道选择列表
    protected void showSelector() {
        showChannels(false);
    }

    /**
     * Sets the shared canStartPolling flag before each poll, passing 3000 ms to pollOrderResult.
     */
    protected void waitForPayResult() {
        OrderResultPoller.setCanStartPolling(true);
        payEngine.pollOrderResult(3000L);
    }

    protected void stopEngine() {
        payEngine.stopPollOrderResult();
    }

    /**
     * Only prefixes the currency unit text. "12.00" becomes the unit string followed by "12.00",
     * and the number itself is not reformatted.
     */
    protected String formatPrice(String price) {
        return PluginFacade.getText(activity, R.string.netease_mpay__price_unit_rmb) + price;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayContext.getInstance().clearOrderInit();
    }

    @Override
    public void onFoldStateChanged() {
        super.onFoldStateChanged();
        // Channels are redrawn on a fold-state change only after the order has loaded.
        if (order != null) {
            showChannels(true);
        }
    }

    @Override
    void onBackClose() {
        refreshChannels();
    }

    @Override
    void onBackTitle() {
        refreshChannels();
    }

    /**
     * With isDesignated true, doPay runs with the designated flag, and polling starts only for
     * non-QR channels. Otherwise QR channels only start polling. Recommended direct channels set
     * the selector one-step state, go through dispatchPay and poll. All others go through doPay
     * and poll.
     */
    protected void startPay(OrderInit.PayChannel payChannel, boolean isDesignated){
        ChannelPayCallback callback = createCallback(payChannel);
        if (isDesignated) {
            doPay(intentData.orderId, order.orderName, payChannel, true, callback);
            if (!PayChannels.isQrChannel(payChannel.payMethod)) {
                waitForPayResult();
            }
        } else {
            if (PayChannels.isQrChannel(payChannel.payMethod)) {
                waitForPayResult();
            } else if(payChannel.isRecommended() && PayChannels.isDirectChannel(payChannel.payMethod)) {
                if("alipay".equals(payChannel.payMethod)){
                    state.setState(PayState.STATE_SELECTOR_ALIPAY_ONE_STEP);
                }
                else if("epay".equals(payChannel.payMethod)){
                    state.setState(PayState.STATE_SELECTOR_EPAY_ONE_STEP);
                }
                dispatchPay(intentData.orderId, payChannel, callback);
                waitForPayResult();
            } else {
                doPay(intentData.orderId, order.orderName, payChannel, false, callback);
                waitForPayResult();
            }
        }
    }

    /**
     * Subclasses can override this to supply their own callback. Each payment gets a new callback
     * bound to this stand and the channel.
     */
    protected ChannelPayCallback createCallback(OrderInit.PayChannel payChannel) {
        return new ChannelCallback(this, payChannel);
    }

    /**
     * WeChat and Douyin failures show a fixed "not installed" toast instead of the message. The
     * channel list is then shown, and payment switches to the matching QR method. Any other method
     * only toasts the message and shows the list.
     */
    void showPayFailed(String message, OrderInit.PayChannel payChannel) {
        final boolean isWeiXin = "weixinpay".equals(payChannel.payMethod);
        final boolean isDouyin = "douyinpay".equals(payChannel.payMethod);
        if (isWeiXin) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__weixinpay_weixin_not_install2));
        } else if (isDouyin) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__douyinpay_douyin_not_install2));
        } else {
            toast(message);
        }
        // When the state is STATE_SELECTOR the list is already up, so it is not shown again.
        if (!state.isSelector()) {
            showSelector();
        }
        // 无法唤起微信/抖音时改用对应的二维码支付
        if (isWeiXin) {
            payByChannel("weixinpayqr");
        } else if (isDouyin) {
            payByChannel("douyinpayqr");
        }
    }

    /**
     * Toasts the message, then decides whether to return to the list. Alipay or Epay one-step
     * guide: always. Selector Alipay or Epay one-step: only when the order's flag for that method
     * is set. Designated or plain guide: always, even with a null channel. Any other state: never.
     */
    final void onPayCallback(String message, OrderInit.PayChannel payChannel) {
        toast(message);
        boolean doShowSelector = false;
        if (payChannel != null) {
            if (state.isOneStepAny()) {
                if (state.isGuideAlipayOneStep()) {
                    order.isChannelFlagSet(payChannel.payMethod);
                    doShowSelector = true;
                } else {
                    doShowSelector = order.isChannelFlagSet(payChannel.payMethod);
                }
            } else if (state.isGuideAny()) {
                if (state.isGuideEpayOneStep()) {
                    order.isChannelFlagSet(payChannel.payMethod);
                    doShowSelector = true;
                } else {
                    doShowSelector = order.isChannelFlagSet(payChannel.payMethod);
                }
            }
        }
        if (doShowSelector || state.isDesignated() || state.isGuideAnyPlain()) {
            showSelector();
        }
    }

    // 普通支付引导框
    private void startAlipayGuide(OrderInit.PayChannel payChannel) {
        final boolean isalipay = "alipay".equals(payChannel.payMethod);
        final boolean isepay = "epay".equals(payChannel.payMethod);

        if (!(isalipay || isepay)) {
            showSelector();
            return;
        }

        state.setState(isalipay ? PayState.STATE_GUIDE_ALIPAY : PayState.STATE_GUIDE_EPAY);

        final String event = isalipay ? "alipay_guide" : "epay_guide";
        int id = R.layout.netease_mpay__pay_alipay_guide_dialog;
        try {
            final Dialog dialog = ChannelSupport.createDialog(activity, true);

            StatsTracker.getInstance().trackPageSwitch(activity, event);

            dialog.setCancelable(false);
            dialog.setContentView(id);

            ImageView ivChannel = (ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView tvChannel = (TextView) dialog.findViewById(R.id.netease_mpay__channel_name);
            // The icon size is twice the netease_mpay__ic_22 dimension.
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageRequest.load(ivChannel, payChannel.discountText, iconSize,payChannel.getIconResId());
            tvChannel.setText(payChannel.name);

            Drawable gameIcon = GameIconLoader.loadIcon(activity);
            // When no game icon loads, the layout's default image stays.
            if (gameIcon != null) {
                ImageView ivGameIcon = (ImageView) dialog.findViewById(R.id.netease_mpay__game_icon);
                ivGameIcon.setImageDrawable(gameIcon);
            }

            TextView tvProduct = (TextView) dialog.findViewById(R.id.netease_mpay__product_name);
            tvProduct.setText(order.orderName);
            TextView tvUser = (TextView) dialog.findViewById(R.id.netease_mpay__user);
            tvUser.setText(channelInfo.userName);
            TextView tvOrderAmount = (TextView) dialog.findViewById(R.id.netease_mpay__order_amount);
            tvOrderAmount.setText(formatPrice(payChannel.getPrice()));

            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            StatsTracker.getInstance().trackClick(activity, event, "close");
                            // Passing true skips the order-level discount offer in the exit
                            // confirmation.
                            requestPayment(true);
                        }
                    });

            // The window is sized to the content layout's own width and height when both views are
            // found. Otherwise the dialog keeps its default size.
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_alipay_guide_content);
            ViewGroup.LayoutParams params = null;
            if (layout != null) {
                params = layout.getLayoutParams();
            }
            if (params != null) {
                dialog.getWindow().setLayout(params.width, params.height);
            }

            dialog.findViewById(R.id.netease_mpay__alipay_pay).setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            StatsTracker.getInstance().trackClick(activity, event, "pay");
                            dialog.dismiss();
                            // Paid as non-designated, so startPay applies its QR, recommended or
                            // plain routing.
                            startPay(payChannel, false);
                        }
                    });
            dialog.findViewById(R.id.netease_mpay__no_use_alipay_pay).setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            StatsTracker.getInstance().trackClick(activity, event, "other");
                            dialog.dismiss();
                            showSelector();
                        }
                    });
        } catch (Exception e) {
            Logger2.logException(e);
            showSelector();
        }
    }

    // 一键支付引导框
    private void startOneStepGuide(OrderInit.PayChannel payChannel) {
        final boolean isalipay = "alipay".equals(payChannel.payMethod);
        final boolean isepay = "epay".equals(payChannel.payMethod);

        if (!(isalipay || isepay)) {
            showSelector();
            return;
        }

        // Unlike the plain guide, this dialog shows no game icon or user name.
        state.setState(isalipay ? PayState.STATE_GUIDE_ALIPAY_ONE_STEP : PayState.STATE_GUIDE_EPAY_ONE_STEP);

        final String event = isalipay ? "alipay_one_step_pay_guide" : "epay_one_step_pay_guide";
        int id = R.layout.netease_mpay__pay_one_step_pay_dialog;
        try {
            final Dialog dialog = ChannelSupport.createDialog(activity, true);

            StatsTracker.getInstance().trackPageSwitch(activity, event);

            dialog.setCancelable(false);
            dialog.setContentView(id);
            ImageView ivChannel = (ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView tvChannel = (TextView) dialog.findViewById(R.id.netease_mpay__channel_name);
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageRequest.load(ivChannel, payChannel.discountText, iconSize,payChannel.getIconResId());
            tvChannel.setText(payChannel.name);

            TextView tvProduct = (TextView) dialog.findViewById(R.id.netease_mpay__product_name);
            tvProduct.setText(order.orderName);
            TextView tvOrderAmount = (TextView) dialog.findViewById(R.id.netease_mpay__order_amount);
            tvOrderAmount.setText(formatPrice(payChannel.getPrice()));

            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            StatsTracker.getInstance().trackClick(activity, event, "close");
                            requestPayment(true);
                        }
                    });

            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content);
            ViewGroup.LayoutParams params = null;
            if (layout != null) {
                params = layout.getLayoutParams();
            }
            if (params != null) {
                dialog.getWindow().setLayout(params.width, params.height);
            }

            dialog.findViewById(R.id.netease_mpay__one_step_pay).setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            StatsTracker.getInstance().trackClick(activity, event, "pay");
                            dialog.dismiss();
                            // Pays directly through dispatchPay without starting the poller. The
                            // result comes back only through the callback.
                            dispatchPay(intentData.orderId, payChannel, createCallback(payChannel));
                        }
                    });
            dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay).setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            StatsTracker.getInstance().trackClick(activity, event, "other");
                            dialog.dismiss();
                            showSelector();
                        }
                    });
        } catch (Exception e) {
            Logger2.logException(e);
            showSelector();
        }
    }

    /**
     * With ignoreDiscount false and a usable order discount, the title, tip and confirm text come
     * from that discount. Otherwise the title and button text stay empty and the tip comes from
     * the selected channel. Continue acts only in the discount case. Exit reports a user cancel to
     * the game.
     */
    private void requestPayment(boolean ignoreDiscount) {
        OrderInit.PayChannel discountChannel = null;
        // Reads order.discountState directly, so this may run only after the order has loaded.
        final OrderInit.DiscountInfo discount = order.discountState;
        String dialogTitle = "";
        String positiveButtonText = "";
        String exitTip;
        boolean showDiscount = !ignoreDiscount && isUsable(discount);
        if (showDiscount) {
            dialogTitle = discount.getExitTip(activity);
            exitTip = OrderInit.getExitTip(activity, discount);
            positiveButtonText = discount.getButtonText(activity);
        } else {
            discountChannel = getSelectedChannel();
            exitTip = OrderInit.getExitDiscountTip(activity, discountChannel);
        }
        // A final copy is needed so the anonymous listener can read the choice.
        final boolean channellegacy = showDiscount;
        new ConfirmPayExitHelper(activity, exitTip, storage, channelInfo,
                new ConfirmPayExitHelper.ExitListener() {
                    @Override
                    public void onContinue() {
                        if (channellegacy) {
                            // The channel is looked up in PayContext by the discount's channelKey.
                            // QR methods go through payByChannel and others through startPay. If
                            // no channel is found, continue does nothing.
                            OrderInit.PayChannel channel = PayContext.getInstance().getPayChannel(discount.channelKey);
                            if (channel != null) {
                                if (PayChannels.isQrChannel(channel.payMethod)) {
                                    payByChannel(channel.payMethod);
                                } else {
                                    startPay(channel, false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onExit() {
                        payHelper.onUserCancel(PayResultIntent.RedirectDestination.GAME);
                    }
                }).setTitle(dialogTitle).setConfirmText(positiveButtonText).show();
    }

    /**
     * Subclasses can tighten this check. The default defers to the discount's own availability.
     */
    protected boolean isUsable(OrderInit.DiscountInfo discount) {
        return discount.isAvailable();
    }

    /**
     * Only PayResultIntent results are handled. Code 2 with needRepay is paid again or shown, code
     * 2 without it or a game destination is reported to the game, code 0 opens the result page,
     * and code 1 refreshes ecard data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        Logger2.d("onActivityResult... " + resultCode);
        if (result instanceof PayResultIntent) {
            PayResultIntent resultIntent = (PayResultIntent) result;
            // Signed payments cannot go back to the list, so a repay request shows the result page
            // instead.
            if (2 == requestCode && resultIntent.needRepay) {
                if (intentData.signPay) {
                    startPayResult(resultIntent.payStatus,
                            resultIntent.paymentResult,
                            resultIntent.reason,
                            resultIntent.payChannel);
                } else {
                    onPayCallback(resultIntent.reason, resultIntent.payChannel);
                }
            } else if (2 == requestCode || resultIntent.isGameDestination()) {
                // For loginType 2 and payStatus 0 or 2, the session records the first pay before
                // returning to the game.
                if (null != channelInfo && 2 == channelInfo.loginType) {
                    // For login type 2 with status 0 or 2, the session's firstPayDone is set once
                    // before the result is sent on.
                    if (0 == resultIntent.payStatus
                            || 2 == resultIntent.payStatus) {
                        // A new StorageManager2 is built here and shadows the field, with the same
                        // game id.
                        StorageManager2 storage = new StorageManager2(activity, intentData.getGameId());
                        SessionState session = storage.getPrefStore().loadSession();
                        if (null != session && !session.firstPayDone) {
                            session.firstPayDone = true;
                            storage.getPrefStore().saveSession(session);
                        }
                    }
                }
                notifyResult(resultIntent);
            } else if (0 == requestCode) {
                startPayResult(resultIntent.payStatus,
                        resultIntent.paymentResult,
                        resultIntent.reason,
                        resultIntent.payChannel);
            } else if (1 == requestCode) {
                queryEcard();
            }
        }
    }

    private void notifyResult(PayResultIntent result){
        payHelper.dispatchResult(PayResultIntent.RedirectDestination.GAME,
                result.payStatus,
                result.paymentResult,
                result.reason);
    }

    /**
     * Ignored once the state is COMPLETE. The one-step flag is true for the Alipay one-step guide
     * or a recommended channel, but is cleared when the state is designated. For example, a
     * recommended Alipay paid from the selector is flagged one-step and keeps polling, so a later
     * result can still open the page.
     */
    void startPayResult(int payStatus, PaymentResult paymentResult, String reason, OrderInit.PayChannel payChannel) {
        Logger2.d("startPayResultActivity...");
        if (state.isComplete()) {
            Logger2.d("CheckStandState has completed, startPayResultActivity ignore");
            return;
        }

        boolean isOneStepPay = state.isGuideAlipayOneStep()
                || (null != payChannel && payChannel.isRecommended());

        PayActivityData payData = new PayActivityData((UidIntent) intentData)
                .setOrderId(intentData.orderId)
                .setResult(payStatus, paymentResult, reason)
                .setProductInfo(getProductName(),
                        null == payChannel ? null : payChannel.getPrice(),
                        null == payChannel ? "" : payChannel.payMethod,
                        isOneStepPay && !state.isDesignated()
                );
        startPayResult(payData);

        // Outside the Alipay one-step states the poller stops and the state becomes COMPLETE, so
        // later callbacks or poll results are dropped.
        if (!state.isOneStepAny()) {
            stopEngine();
            state.setState(PayState.STATE_COMPLETE);
        }
    }

    protected String getProductName() {
        return null == order ? null : order.orderName;
    }

    /**
     * Hides the last-pay entry first. It becomes visible only when an order has loaded and its
     * productId names an enabled pay method, so each early return leaves it hidden.
     */
    protected void showLastPay(){
        final View lastPayLayout = activity.findViewById(R.id.netease_mpay__pay_lastpay);
        lastPayLayout.setVisibility(View.GONE);

        if(null == order){
            return;
        }
        String productId = order.productId;
        if(TextUtils.isEmpty(productId)){
            return;
        }
        final OrderInit.PayChannel lastChannel = order.getEnabledChannel(productId);
        if(null == lastChannel){
            return;
        }

        final ImageView lastPayIcon = (ImageView) lastPayLayout.findViewById(R.id.netease_mpay__lastpay_icon);
        // The icon is loaded only for coupon orders. Otherwise the layout's icon stays.
        if (order.isCoupon){
            int iconSize=activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22)*2;
            ImageRequest.load(lastPayIcon, lastChannel.discountText, iconSize,lastChannel.getIconResId());
        }

        // In portrait only, the entry is lifted by the netease_mpay__space_125 bottom margin.
        if (!ViewUtils.isLandscape(activity)) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lastPayLayout.getLayoutParams();
            lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_125);
            lastPayLayout.setLayoutParams(lp);
        }
        ViewUtils.addPressedColorFilter(lastPayLayout);
        lastPayLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                StatsTracker.getInstance().trackClick(activity, "last_pay_" + lastChannel.payMethod);

                // A QR channel that matches the current selection shows a tip before paying again
                // through payByChannel. Non-QR channels are paid as non-designated.
                if (PayChannels.isQrChannel(lastChannel.payMethod)) {
                    OrderInit.PayChannel selectedChannel = getSelectedChannel();
                    if (selectedChannel != null && TextUtils.equals(selectedChannel.payMethod, lastChannel.payMethod)) {
                        toast(PluginFacade.getText(activity, R.string.netease_mpay__qrcode_pay_tips));
                    }
                    payByChannel(lastChannel.payMethod);
                } else {
                    startPay(lastChannel, false);
                }
            }
        });

        lastPayLayout.setVisibility(View.VISIBLE);
    }
}
