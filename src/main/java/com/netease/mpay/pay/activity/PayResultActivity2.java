/*
 * Shows the outcome of a payment or a deposit (prepay) and keeps querying the server until the
 * order settles. onCreate either launches a channel activity first and keeps the content hidden,
 * or builds a PayResultCache from the intent data; onActivityResult later does the same with the
 * channel's answer. showResultByStatus picks a view from the cached status. When the cache still
 * needs polling, scheduleResultCheck starts a PayQueryTask whose PollCallback2 replaces
 * payResultCache and redraws this page. Every button, back action and polling timeout ends in
 * notifyPayResult, which hands the cached result to payHelper.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PayChannels;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.pay.PayQueryTask;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

/**
 * Listeners are static, so only one page can receive them at a time. They are installed in onStart
 * and set to null in onStop, and whichever instance set them last gets the callbacks.
 */
public class PayResultActivity2 extends BasePayActivity<PayActivityData> {

    /**
     * Static hooks filled in onStart: flagListener forwards to setPendingFlag and trackListener
     * forwards to setTrackingInfo on the started instance.
     */
    static abstract class Listeners {
        interface OnFlagListener {
            public void onFlag(boolean usingCloudWxPay);
        }

        interface OnTrackListener {
            public void onTrack(boolean cancel, String trackingId);
        }

        public static OnFlagListener flagListener;
        public static OnTrackListener trackListener;
    }

    /**
     * Latest known result, read by the show*View methods and notifyPayResult. A new result from
     * the intent, the channel activity or a query replaces the whole object; only markFinished
     * changes it in place.
     */
    static class PayResultCache {
        /**
         * Status codes as showResultByStatus reads them: 0 is success, 1, 3 and 4 are failure, and
         * 2 or any other value is still pending.
         */
        int payStatus;
        PaymentResult payResult;
        String errorMessage;

        /**
         * Deposit balance after success; null means it is not known yet, and for a deposit that
         * keeps the page polling.
         */
        Integer balance;

        /**
         * Set only when a query reports failure with needRepay, then passed on to dispatchResult
         * by notifyPayResult.
         */
        boolean finished;

        /**
         * A pending status always polls; for a deposit a success without a balance also polls so
         * that the balance can be fetched. Example: deposit, status 0, balance null gives true,
         * but balance 120 gives false; a plain payment with status 0 gives false.
         */
        boolean shouldPoll(boolean isDeposit) {
            if (isDeposit) {
                return 2 == payStatus || (0 == payStatus && balance == null);
            } else {
                return 2 == payStatus;
            }
        }

        final void markFinished() {
            finished = true;
        }

        PayResultCache(int payStatus, PaymentResult payResult, String errorMessage, Integer balance) {
            this.payStatus = payStatus;
            this.payResult = payResult;
            this.errorMessage = errorMessage;
            this.balance = balance;
        }
    }

    /**
     * Container that every show*View method empties and inflates into; it stays null until
     * setupView runs.
     */
    private ViewGroup contentView;

    private View depositButtons;
    private Button continueButton;
    private Button depositContinueButton;
    private Button returnGameButton;

    /**
     * True while a query chain may still be started; set from shouldPoll and cleared by the first
     * scheduled check that runs.
     */
    private boolean polling;
    PayResultCache payResultCache;

    /**
     * Cloud-game tracking id and flag, set through trackListener and reset in onStop.
     */
    private String trackingId = "";

    /**
     * When set, the next failure view shows the generic retry text instead of the server reason,
     * and clears the flag.
     */
    private boolean pendingFlag = false;
    private boolean cloudWxPay = false;

    /**
     * Reports the cloud-game finish at most once per flag: clearing cloudWxPay stops a later
     * success or failure view, such as one drawn again after an orientation change, from reporting
     * a second time.
     */
    private void trackCloudSuccess() {
        if (cloudWxPay) {
            Logger2.log("mpay-cloud,PayResultActivity,showPaySuccess,isUsingCloudGameWxPay == true, so track RESULT_SUCCESS");
            StatsTracker.trackCloudgamePayFinish(activity, "payH5", trackingId, "success");
            cloudWxPay = false;
        }
    }

    private void trackCloudFailure() {
        if (cloudWxPay) {
            Logger2.log("mpay-cloud,PayResultActivity,showPayFailure,isUsingCloudGameWxPay == true, so track RESULT_FAIL");
            StatsTracker.trackCloudgamePayFinish(activity, "payH5", trackingId, "fail");
            cloudWxPay = false;
        }
    }

    public PayResultActivity2(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Installed on every start so that events raised while this page is visible reach this
        // instance.
        Listeners.flagListener = new Listeners.OnFlagListener() {
            @Override
            public void onFlag(boolean flag) {
                setPendingFlag(flag);
            }
        };

        Listeners.trackListener = new Listeners.OnTrackListener() {
            @Override
            public void onTrack(boolean cancel, String trackingId) {
                setTrackingInfo(cancel, trackingId);
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();

        Listeners.flagListener = null;
        Listeners.trackListener = null;

        // Resets the state that only the listeners set, so a later start begins without a stale
        // tracking id or flag.
        trackingId = "";
        pendingFlag = false;
        cloudWxPay = false;
    }

    /**
     * Emptying the container first makes each inflate replace the previous result view instead of
     * stacking on it; the result is null if setupView has not run.
     */
    private ViewGroup clearContentView() {
        if (null != contentView) {
            contentView.removeAllViews();
        }
        return contentView;
    }

    /**
     * Pending view: a loading animation plus one return button; the deposit button pair is hidden.
     * The button text depends on whether this is a deposit.
     */
    private void showQueryingView() {
        setPageName(intentData.prepay ? "deposit_loading" : "pay_loading");
        final View loadingView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_querying, clearContentView());
        final WebView loadingAnimationWebView = loadingView.findViewById(R.id.netease_mpay__loading_animation);
        ViewUtils.configureWebView(loadingAnimationWebView);
        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                // Leaving while the result is pending still hands on the current cache, whose
                // status is pending.
                notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackClick(activity, "return");
            }
        }.build());
        depositButtons.setVisibility(View.GONE);

        if (intentData.prepay) {
            returnGameButton.setText(R.string.netease_mpay__return);
        } else {
            returnGameButton.setText(R.string.netease_mpay__return_game);
        }

        // The mobile-card channel gets its own waiting text, matching the separate polling
        // settings scheduleResultCheck picks for it.
        final TextView tip = activity.findViewById(R.id.netease_mpay__pay_wait_result);
        if ("mobilecard".equals(intentData.channelKey)) {
            tip.setText(R.string.netease_mpay__pay_wait_mcard_paying);
        } else {
            tip.setText(R.string.netease_mpay__pay_wait_paying);
        }
    }

    /**
     * Payment success page, drawn from showResultByStatus or by PollCallback2 when a query
     * succeeds for a plain payment.
     */
    final void showSuccessView() {
        Logger2.log("mpay-cloud,PayResultActivity,showPaySuccess");
        // Runs before the view is built, so the cloud-game success is reported even if drawing
        // later fails.
        trackCloudSuccess();

        setPageName("pay_success");
        final View successView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_success, clearContentView());
        final PayActivityData activityData = intentData;
        // One-step payments put the channel name in front of the success message.
        if (activityData.oneStepPayment) {
            TextView payMessage = successView.findViewById(R.id.netease_mpay__pay_success_message);
            payMessage.setText(PayChannels.getChannelName(intentData.channelKey) +
                    PluginFacade.getText(activity, R.string.netease_mpay__one_step_pay_success));
        }

        final TextView extQrCodeMessage = successView.findViewById(R.id.netease_mpay__ext_qr_code_pay_message);
        final View orderDetailView = successView.findViewById(R.id.netease_mpay__pay_result_order_detail);
        // An external QR-code message replaces the whole order detail block of game icon, product
        // name and price.
        if (!TextUtils.isEmpty(intentData.extQrCodePayMessage)) {
            orderDetailView.setVisibility(View.GONE);
            extQrCodeMessage.setVisibility(View.VISIBLE);
            extQrCodeMessage.setText(intentData.extQrCodePayMessage);
        } else {
            extQrCodeMessage.setVisibility(View.GONE);
            orderDetailView.setVisibility(View.VISIBLE);
            Drawable gameIcon = GameIconLoader.loadIcon(activity);
            // The icon is optional; without it the layout keeps its default image.
            if (null != gameIcon) {
                ((ImageView) successView.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(gameIcon);
            }
            ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(intentData.productName);
            final TextView price = activity.findViewById(R.id.netease_mpay__pay_result_price);
            price.setText(OrderInit.formatPriceWithUnit(activity, intentData.price));
        }

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setText(R.string.netease_mpay__return_game);
        returnGameButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackClick(activity, "return");
            }
        }.build());
        depositButtons.setVisibility(View.GONE);
    }

    /**
     * Page for a result that stayed unknown; PollCallback2.finishPolling shows it when a one-step
     * payment times out. Deposit pages get the two deposit buttons, other pages a single return
     * button.
     */
    final void showUnknownView() {
        setPageName(intentData.prepay ? "deposit_unknown" : "pay_unknown");
        LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_unknown, clearContentView());
        if (intentData.prepay) {
            returnGameButton.setVisibility(View.GONE);
            depositButtons.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                    StatsTracker.getInstance().trackClick(activity, "return");
                }
            }.build());

            depositContinueButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_DEPOSIT);
                    StatsTracker.getInstance().trackClick(activity, "continue");
                }
            }.build());

        } else {
            returnGameButton.setVisibility(View.VISIBLE);
            returnGameButton.setText(R.string.netease_mpay__return_game);
            returnGameButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                    StatsTracker.getInstance().trackClick(activity, "return");
                }
            }.build());

            depositButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Maps payResultCache.payStatus to a view. Example: status 3 shows the failure view with the
     * cached error; status 0 on a deposit with balance null shows the querying view because the
     * balance still has to be fetched; status 7 falls to the default and also shows querying.
     */
    private void showResultByStatus() {
        Logger2.log("mpay-cloud,startShowResult,mPayResultCache.payStatus:" + payResultCache.payStatus);
        switch (payResultCache.payStatus) {
            case 1:
            case 3:
            case 4:
                showFailureView(payResultCache.errorMessage);
                break;
            case 0:
                if (intentData.prepay) {
                    if (payResultCache.balance != null) {
                        showDepositSuccessView(payResultCache.balance);
                    } else {
                        showQueryingView();
                    }
                } else {
                    showSuccessView();
                }
                break;
            case 2:
            default:
                showQueryingView();
                break;
        }
    }

    /**
     * Deposit success page with the user name and balance. A null or negative balance hides the
     * amount line; a balance of 50 shows 50 followed by the unit text.
     */
    void showDepositSuccessView(Integer balance) {
        setPageName("deposit_success");
        final View depositSuccessView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__deposit_result_success, clearContentView());
        TextView usernameView = depositSuccessView.findViewById(R.id.netease_mpay__username);
        usernameView.setText(channelInfo.userName);

        TextView balanceView = depositSuccessView.findViewById(R.id.netease_mpay__user_balance_amount);
        if (balance != null && balance >= 0) {
            balanceView.setText(balance + PluginFacade.getText(activity, R.string.netease_mpay__price_unit_dian));
            balanceView.setVisibility(View.VISIBLE);
        } else {
            balanceView.setVisibility(View.GONE);
        }

        returnGameButton.setVisibility(View.GONE);
        depositButtons.setVisibility(View.VISIBLE);
        // Two exits: continueButton returns with CONTINUE_PAY, depositContinueButton goes on with
        // CONTINUE_DEPOSIT.
        continueButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackClick(activity, "return");
            }
        }.build());

        depositContinueButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_DEPOSIT);
                StatsTracker.getInstance().trackClick(activity, "continue");
            }
        }.build());
    }

    /**
     * Failure page; the reason text comes from pendingFlag first, then failureReason, then the
     * generic retry text when the reason is empty.
     */
    void showFailureView(String failureReason) {
        Logger2.log("mpay-cloud,PayResultActivity,showPayFailure");
        // Reports the cloud-game failure before the view is built, as trackCloudSuccess does for
        // success.
        trackCloudFailure();

        setPageName(intentData.prepay ? "deposit_fail" : "pay_fail");
        final View failureView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_failure, clearContentView());
        final TextView resultMessage = failureView.findViewById(R.id.netease_mpay__order_result);
        resultMessage.setText(intentData.prepay ? R.string.netease_mpay__prepay_result_failed : R.string.netease_mpay__pay_fail);
        final TextView failureReasonView = failureView.findViewById(R.id.netease_mpay__pay_failure_reason);
        // The flag is consumed here, so only one failure view shows the generic text for each time
        // it is set.
        if (pendingFlag) {
            failureReasonView.setText(PluginFacade.getText(activity, R.string.netease_mpay__op_failure_and_try_later));
            pendingFlag = false;
        } else {
            failureReasonView.setText(TextUtils.isEmpty(failureReason) ?
                    PluginFacade.getText(activity, R.string.netease_mpay__op_failure_and_try_later) : failureReason);
        }

        if (intentData.prepay) {
            returnGameButton.setVisibility(View.GONE);
            depositButtons.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                    StatsTracker.getInstance().trackClick(activity, "return");
                }
            }.build());

            depositContinueButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_DEPOSIT);
                    StatsTracker.getInstance().trackClick(activity, "continue");
                }
            }.build());

        } else {
            returnGameButton.setVisibility(View.VISIBLE);
            returnGameButton.setText(R.string.netease_mpay__return_game);
            returnGameButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                    StatsTracker.getInstance().trackClick(activity, "return");
                }
            }.build());

            depositButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Closing returns to the game; the title back action instead returns with CONTINUE_PAY.
     */
    @Override
    void onBackClose() {
        notifyPayResult(PayResultIntent.RedirectDestination.GAME);
        StatsTracker.getInstance().trackClick(activity, "close");
    }

    @Override
    void onBackTitle() {
        notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
        return;
    }

    /**
     * Sets the whole page layout again and fetches every button again, so the show*View methods
     * only work after it; onConfigurationChanged calls it and then redraws the cached result.
     */
    private void setupView(boolean showContentView) {
        activity.setContentView(R.layout.netease_mpay__pay_result);
        contentView = activity.findViewById(R.id.netease_mpay__pay_result);
        // INVISIBLE keeps the layout while the channel activity launched from onCreate is in
        // front; onActivityResult makes it visible again.
        contentView.setVisibility(showContentView ? View.VISIBLE : View.INVISIBLE);
        setCloseVisible(true);
        setBackVisible(false);
        final String titleText = PluginFacade.getText(activity,
                intentData.prepay ? R.string.netease_mpay__deposit_result_page_title : R.string.netease_mpay__pay_result_page_title);
        setTitleText(titleText);

        depositButtons = activity.findViewById(R.id.netease_mpay__deposit_button_layout);
        continueButton = depositButtons.findViewById(R.id.netease_mpay__pay_continue);
        depositContinueButton = depositButtons.findViewById(R.id.netease_mpay__deposit_continue);
        returnGameButton = activity.findViewById(R.id.netease_mpay__return_game);
    }

    /**
     * Starts a query chain at once (on focus gain) or after 2000 ms (after onCreate or
     * onActivityResult drew the page).
     */
    private void scheduleResultCheck(boolean immediate) {
        final Runnable query = new Runnable() {
            @Override
            public void run() {
                // A destroyed page starts no query.
                if (ViewUtils.isActivityDestroyed(activity)) {
                    return;
                }
                // The check and clear happen under the activity lock, so whichever of the delayed
                // post and the focus check runs first starts the chain and the other sees false
                // and returns.
                synchronized (activity) {
                    if (!polling) {
                        return;
                    }
                    polling = false;
                }

                CommonConfig commonConfig = new GlobalConfigStore(activity).getCommonConfig();
                CommonConfig.PayResultType type = "mobilecard".equals(intentData.channelKey) ?
                        CommonConfig.PayResultType.MCARD_PAY_RESULT :
                        CommonConfig.PayResultType.PAY_RESULT;
                // Interval and timeout come from the stored common config, with separate settings
                // for the mobile-card channel.
                long interval = commonConfig.getPollingInterval(type);
                long pollingTimeout = commonConfig.getPollingTimeout(type);
                // One-step payments ignore the configured timeout and poll for 7000 ms. Example:
                // started at time T, the deadline is T+7000 and PollCallback2 stops there.
                long timeout = intentData.oneStepPayment ? 7000L : pollingTimeout;

                // The deadline is passed as an absolute time in milliseconds, so every later query
                // shares one time budget.
                startPollTask(interval, System.currentTimeMillis() + timeout);
            }
        };

        if (immediate) {
            query.run();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(query, 2000L);
        }
    }

    /**
     * Every page switch is also reported to StatsTracker, since each show*View method sets the
     * page name.
     */
    @Override
    public void setPageName(String pageName) {
        super.setPageName(pageName);
        StatsTracker.getInstance().trackPageSwitch(activity, pageName);
    }

    @Override
    protected PayActivityData parseIntentData(Intent intent) {
        return new PayActivityData(intent);
    }

    /**
     * Called through flagListener while this page is started.
     */
    public void setPendingFlag(boolean flag) {
        this.pendingFlag = flag;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Polling stays off until a result has been drawn and shouldPoll has been checked.
        polling = false;

        // With a channel activity to launch, the cache starts as pending (2) with a channel error
        // result and the page stays hidden; the real result arrives in onActivityResult under
        // request code 0.
        if (intentData.activityType != null && intentData.payExtra != null) {
            payResultCache = new PayResultCache(2, PaymentResult.PAY_CHANNEL_ERROR, null, null);
            setupView(false);
            ActivityLauncher.launch(activity, intentData.activityType, intentData.payExtra, null, 0);
            return;
        }

        payResultCache = new PayResultCache(intentData.clientPayStatus, intentData.paymentResult,
                intentData.resultReason, intentData.depositSuccessBalance);
        setupView(true);

        // Draws the intent's result first, then arms polling and schedules the first check 2000 ms
        // later.
        showResultByStatus();
        polling = payResultCache.shouldPoll(intentData.prepay);
        scheduleResultCheck(false);
        Logger2.d("PayResultActivity: on create, start polling");
    }

    /**
     * Each query gets a new PollCallback2 carrying the same interval and absolute deadline, so
     * retries never extend the time limit.
     */
    void startPollTask(long interval, long deadline) {
        PayQueryTask queryTask = new PayQueryTask(activity,
                intentData.getGameId(), intentData.getUserType(),
                intentData.orderId, false, new PollCallback2(this, deadline, interval));
        if (intentData.prepay) {
            queryTask.withQueryEnabled();
        }
        queryTask.execute();
    }

    /**
     * Single exit for buttons, back actions and a polling timeout: clears the cloud-tracking and
     * pending flags, then passes the cached status, result, message and finished flag to payHelper
     * together with the external QR-code order number.
     */
    void notifyPayResult(PayResultIntent.RedirectDestination redirectDestination) {
        if (cloudWxPay) {
            cloudWxPay = false;
        }

        if (pendingFlag) {
            pendingFlag = false;
        }

        payHelper.dispatchResult(redirectDestination, payResultCache.payStatus, payResultCache.payResult, payResultCache.errorMessage, payResultCache.finished, false,
                new PaymentCallback.PayData(intentData.extQrCodeOrderSn));
    }

    /**
     * Getting focus back while polling is still armed starts the check at once instead of waiting
     * for the delayed post.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);

        Logger2.d("PayResultActivity: on focus changed : " + hasFocus);
        if (hasFocus) {
            if (polling) {
                scheduleResultCheck(true);
            }
        }
    }

    /**
     * Only PayResultIntent results are handled. A game destination forwards the result directly.
     * Otherwise, for the channel activity launched in onCreate (request code 0), it keeps the
     * result and the order id from payExtra, shows the page and runs the same draw-then-poll steps
     * as onCreate, with no balance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult) {
        if (!(activityResult instanceof PayResultIntent)) {
            return;
        }
        final PayResultIntent result = (PayResultIntent) activityResult;
        if (result.isGameDestination()) {
            payHelper.dispatchResult(result.redirectDestination, result.payStatus, result.paymentResult, result.reason);
        } else if (null != intentData.payExtra && 0 == requestCode) {
            // Stores the result in intentData as well, so later reads of it match the cache.
            intentData.setResult(result.payStatus, result.paymentResult, result.reason);
            intentData.setOrderId(intentData.payExtra.orderId);
            if (null != contentView) {
                contentView.setVisibility(View.VISIBLE);
            }

            payResultCache = new PayResultCache(result.payStatus, result.paymentResult, result.reason, null);
            showResultByStatus();
            polling = payResultCache.shouldPoll(intentData.prepay);
            scheduleResultCheck(false);
            Logger2.d("PayResultActivity: on activity result, start polling");
        }
    }

    /**
     * Only when the channel needs the orientation reversed does it rebuild the layout, keeping the
     * current visibility of the content, and then draw the cached result again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (ChannelSupport.shouldReverseOrientation(activity, intentData.getMpayConfig())) {
            setupView(null != contentView && contentView.getVisibility() == View.VISIBLE);
            // 重新处理支付结果
            showResultByStatus();
        }
    }

    /**
     * Fed by trackListener; the cancel argument becomes the cloud-game flag that trackCloudSuccess
     * and trackCloudFailure check.
     */
    public void setTrackingInfo(boolean cancel, String trackingId) {
        this.trackingId = trackingId;
        this.cloudWxPay = cancel;
    }
}
