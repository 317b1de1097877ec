/*
 * Shows the outcome of a payment order and hands the final result back through payHelper. onCreate
 * either launches a separate activity for payExtra and waits in onActivityResult, or builds a
 * PayResultCache from the intent, renders it with showStatus and schedules polling. Polling runs
 * through queryResult and PollCallback, which replace payResultCache and call back into
 * showSuccess, showFailure, showUnknown, continuePay or notifyResult. Every result page shares one
 * content container that resetContainer empties before inflating. setupViews must run before any
 * page is shown because the pages use the buttons it looks up.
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
import com.netease.mpay.PayChannels;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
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

public class PayResultActivity extends BasePayActivity<PayActivityData>
{
    public PayResultActivity(FragmentActivity activity)
    {
        super(activity);
    }

    /**
     * Static fields are shared by every instance. onStop sets both to null and onStart replaces
     * them with empty instances.
     */
    static abstract class ListenerHolder
    {
        interface ResultListener
        {
        }

        public static ResultListener resultListener;

        interface PollListener
        {
        }

        public static PollListener pollListener;
    }

    /**
     * Snapshot of the result being shown: showStatus renders it and notifyResult sends its fields
     * to payHelper.dispatchResult. payStatus 0 shows the success page, 1 the failure page or
     * continue, 2 the querying page or continue, 3 the failure page, and any other value continues
     * with a retry message.
     */
    static class PayResultCache
    {
        int payStatus;
        PaymentResult channelError;
        String message;
        /**
         * Set only by markFinished, which continuePay calls before dispatching, so it is true only
         * after continuePay has run on this cache.
         */
        boolean resultReady;
        Integer errorCode;
        boolean forceFailure;

        PayResultCache(int payStatus, PaymentResult channelError, String message, Integer errorCode)
        {
            this.payStatus = payStatus;
            this.channelError = channelError;
            this.message = message;
            this.errorCode = errorCode;
        }

        /**
         * Applies only when payStatus is 1; for any other status the flag keeps its default false,
         * and showStatus reads it only in the status 1 case.
         */
        private void setForceFailure(boolean isFatalFailure)
        {
            if (1 == payStatus)
            {
                this.forceFailure = isFatalFailure;
            }
        }

        private void markFinished()
        {
            resultReady = true;
        }

        // whether the order still has to be polled for its final status
        private boolean shouldShowResult(boolean isUsingCloudWxPay, boolean isOnStepPayment) {
            // With the first flag set, polling is needed for status 2 and for status 0 when no
            // error code was supplied, so status 0 with errorCode 5 gives false. With only the
            // second flag set, just status 2 qualifies.
            if (isUsingCloudWxPay) {
                return 2 == payStatus || (0 == payStatus && null == errorCode);
            }
            if (isOnStepPayment) {
                return 2 == payStatus;
            }
            return false;
        }
    }

    /**
     * Replaced wholesale by onCreate, onActivityResult and PollCallback; each page reads whichever
     * instance is current.
     */
    PayResultCache payResultCache;
    private View depositButtonLayout;
    private Button returnGameButton;
    private ViewGroup contentContainer;

    private String trackId = "";
    /**
     * Set in onCreate from shouldShowResult and cleared by the first polling runnable to run, so
     * each setting starts polling at most once.
     */
    private boolean pollPending;
    private boolean isUsingCloudWxPay = false;
    /**
     * Reports the finish event only while isUsingCloudWxPay is set, then clears it so a later page
     * switch does not report again.
     */
    private void trackPayFailure() {
        if (isUsingCloudWxPay) {
            Logger2.d("mpay-cloud,PayResultActivity,showPayFailure,isUsingCloudGameWxPay == true, so track RESULT_FAIL");
            // track 支付结束失败
            StatsTracker.trackCloudgamePayFinish(activity, "payH5", trackId, "fail");
            // reset to false
            isUsingCloudWxPay = false;
        }
    }

    private void trackPaySuccess() {
        if (isUsingCloudWxPay) {
            Logger2.d("mpay-cloud,PayResultActivity,showPaySuccess,isUsingCloudGameWxPay == true, so track RESULT_SUCCESS");
            // track 支付结束成功
            StatsTracker.trackCloudgamePayFinish(activity, "payH5", trackId, "success");
            // reset to false
            isUsingCloudWxPay = false;
        }
    }

    /**
     * Empties the shared container and returns it as the inflate root, so each new page replaces
     * the previous one. If setupViews has not run, the root is null and the inflated page is left
     * unattached.
     */
    private ViewGroup resetContainer()
    {
        if (null != contentContainer)
        {
            contentContainer.removeAllViews();
        }

        return contentContainer;
    }

    /**
     * Marks the cache finished before dispatching, so payHelper receives resultReady true with the
     * CONTINUE_PAY destination.
     */
    final void continuePay()
    {
        payResultCache.markFinished();

        notifyResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
    }

    /**
     * Waiting page used while a one-step payment is still pending; its return button dispatches
     * CONTINUE_PAY without marking the cache finished.
     */
    private void showQuerying()
    {
        setPageName("pay_loading");

        View pageView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_querying, resetContainer());

        WebView webView = pageView.findViewById(R.id.netease_mpay__loading_animation);
        ViewUtils.configureWebView(webView);

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                notifyResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackClick(activity, "return");
            }
        }.build());

        depositButtonLayout.setVisibility(View.GONE);
        returnGameButton.setText(R.string.netease_mpay__return_game);

        // Looked up on the activity rather than the page, which works because the page is already
        // attached to the container inside the content view.
        TextView orderSummaryTitle = activity.findViewById(R.id.netease_mpay__pay_wait_result);

        if ("mobilecard".equals(intentData.channelKey))
        {
            orderSummaryTitle.setText(R.string.netease_mpay__pay_wait_mcard_paying);
        }
        else
        {
            orderSummaryTitle.setText(R.string.netease_mpay__pay_wait_paying);
        }
    }

    /**
     * Success page; PollCallback also calls it after replacing the cache with status 0.
     */
    final void showSuccess()
    {
        Logger2.d("mpay-cloud,PayResultActivity,showPaySuccess");

        trackPaySuccess();

        setPageName("pay_success");

        View pageView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_success, resetContainer());

        if (intentData.oneStepPayment)
        {
            ((TextView) pageView.findViewById(R.id.netease_mpay__pay_success_message)).setText(PayChannels.getChannelName(intentData.channelKey) + PluginFacade.getText(activity, R.string.netease_mpay__one_step_pay_success));
        }

        TextView extQrCodePayMessage = pageView.findViewById(R.id.netease_mpay__ext_qr_code_pay_message);
        View payResultOrderDetail = pageView.findViewById(R.id.netease_mpay__pay_result_order_detail);
        // A non-empty external QR message replaces the whole order detail block, so the icon,
        // product name and price are filled only when it is empty.
        if (!TextUtils.isEmpty(intentData.extQrCodePayMessage))
        {
            payResultOrderDetail.setVisibility(View.GONE);
            extQrCodePayMessage.setVisibility(View.VISIBLE);
            extQrCodePayMessage.setText(intentData.extQrCodePayMessage);
        }
        else
        {
            extQrCodePayMessage.setVisibility(View.GONE);
            payResultOrderDetail.setVisibility(View.VISIBLE);
            Drawable gameIcon = GameIconLoader.loadIcon(activity);
            if (null != gameIcon)
            {
                ((ImageView) pageView.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(gameIcon);
            }
            ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(intentData.productName);
            ((TextView) activity.findViewById(R.id.netease_mpay__pay_result_price)).setText(OrderInit.formatPriceWithUnit(activity, intentData.price));
        }
        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setText(R.string.netease_mpay__return_game);
        returnGameButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                notifyResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackClick(activity, "return");
            }
        }.build());

        depositButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Shown by PollCallback when a one-step payment's polling deadline passes without a final
     * status.
     */
    final void showUnknown()
    {
        setPageName("pay_unknown");

        LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_unknown, resetContainer());

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setText(R.string.netease_mpay__return_game);
        returnGameButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                notifyResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackClick(activity, "return");
            }
        }.build());

        depositButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Chooses the page from the cached status. Status 1 without forceFailure, status 2 without
     * one-step payment, and unknown values show no page; they dispatch at once through
     * continuePay. For Alipay-family channels in status 1, and for unknown values, the message is
     * first replaced with the retry text.
     */
    private void showStatus()
    {
        Logger2.d("mpay-cloud,startShowResult,mPayResultCache.payStatus:" + payResultCache.payStatus);

        switch (payResultCache.payStatus)
        {
            case 0:
                showSuccess();
                break;
            case 1:
                if (payResultCache.forceFailure)
                {
                    showFailure(payResultCache.message);
                }
                else
                {
                    if (PayChannels.isAlipayFamily(intentData.channelKey))
                    {
                        payResultCache.message = PluginFacade.getText(activity, R.string.netease_mpay__pay_failed_and_try_again);
                    }
                    continuePay();
                }
                break;
            case 2:
                if (intentData.oneStepPayment)
                {
                    showQuerying();
                }
                else
                {
                    continuePay();
                }
                break;
            case 3:
                showFailure(payResultCache.message);
                break;
            default:
                payResultCache.message = PluginFacade.getText(activity, R.string.netease_mpay__pay_failed_and_try_again);
                continuePay();
                break;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Fresh listener objects are installed on every start; the interfaces declare no methods.
        ListenerHolder.resultListener = new ListenerHolder.ResultListener()
        {
        };
        ListenerHolder.pollListener = new ListenerHolder.PollListener()
        {
        };
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The anonymous listeners created in onStart hold this instance, so clearing the static
        // fields drops those references while stopped.
        ListenerHolder.resultListener = null;
        ListenerHolder.pollListener = null;

        // reset to false
        isUsingCloudWxPay = false;
        trackId = "";
        // Resets the tracking state and the one-shot failure flag so a restarted page starts from
        // defaults.
        showOpFailure = false;
    }

    @Override
    void onBackClose()
    {
        // Closing leaves the flow with the GAME destination, unlike the return buttons and the
        // back title, which use CONTINUE_PAY.
        notifyResult(PayResultIntent.RedirectDestination.GAME);
        StatsTracker.getInstance().trackClick(activity, "close");
    }

    @Override
    void onBackTitle()
    {
        notifyResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
    }

    @Override
    protected PayActivityData parseIntentData(Intent intent)
    {
        return new PayActivityData(intent);
    }

    @Override
    public void setPageName(String pageName)
    {
        super.setPageName(pageName);
        StatsTracker.getInstance().trackPageSwitch(activity, pageName);
    }

    /**
     * One-shot flag: when set, the next failure page shows the generic retry-later text instead of
     * the given message and then clears it. notifyResult and onStop also clear it.
     */
    private boolean showOpFailure = false;
    void showFailure(String msg)
    {
        Logger2.d("mpay-cloud,PayResultActivity,showPayFailure");
        trackPayFailure();

        setPageName("pay_fail");

        View pageView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_failure, resetContainer());

        ((TextView) pageView.findViewById(R.id.netease_mpay__order_result)).setText(R.string.netease_mpay__pay_fail);

        TextView failureReason = pageView.findViewById(R.id.netease_mpay__pay_failure_reason);
        if (showOpFailure) {
            failureReason.setText(PluginFacade.getText(activity, R.string.netease_mpay__op_failure_and_try_later));
            showOpFailure = false;
        } else {
            // An empty or null message falls back to the same generic retry-later text.
            failureReason.setText(TextUtils.isEmpty(msg) ? PluginFacade.getText(activity, R.string.netease_mpay__op_failure_and_try_later) : msg);
        }

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setText(R.string.netease_mpay__return_game);
        returnGameButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                notifyResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackClick(activity, "return");
            }
        }.build());

        depositButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Must run before any page is shown because the pages use the container and buttons it looks
     * up. INVISIBLE, rather than GONE, keeps the container's layout space while it is hidden.
     */
    private void setupViews(boolean resultVisible)
    {
        activity.setContentView(R.layout.netease_mpay__pay_result);
        contentContainer = activity.findViewById(R.id.netease_mpay__pay_result);
        contentContainer.setVisibility(resultVisible ? View.VISIBLE : View.INVISIBLE);

        setCloseVisible(true);
        setBackVisible(false);
        setTitleText(PluginFacade.getText(activity, R.string.netease_mpay__pay_result_page_title));

        depositButtonLayout = activity.findViewById(R.id.netease_mpay__deposit_button_layout);
        returnGameButton = activity.findViewById(R.id.netease_mpay__return_game);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        PayActivityData activityData = intentData;

        // With both an activity type and payExtra, payment is handed to another activity. The
        // placeholder cache has status 2, the container stays hidden and no polling is started.
        // The outcome arrives in onActivityResult with request code 0.
        if (null != activityData.activityType && null != activityData.payExtra)
        {
            payResultCache = new PayResultCache(2, PaymentResult.PAY_CHANNEL_ERROR, null, null);
            setupViews(false);

            ActivityLauncher.launch(activity, intentData.activityType, intentData.payExtra, null, 0);
            return;
        }

        // The fourth argument becomes errorCode, which shouldShowResult checks for null.
        payResultCache = new PayResultCache(activityData.clientPayStatus, activityData.paymentResult, activityData.resultReason, activityData.depositSuccessBalance);
        // Forced failure takes effect here only when clientPayStatus is 1, so such intent results
        // show the failure page instead of continuing.
        payResultCache.setForceFailure(true);

        setupViews(true);

        showStatus();

        // checkPending and oneStepPayment feed shouldShowResult; if it returns false, the runnable
        // scheduled below returns without querying.
        pollPending = payResultCache.shouldShowResult(activityData.checkPending, activityData.oneStepPayment);
        // false schedules the first query 2000 ms from now rather than running it immediately.
        pollResult(false);

        Logger2.d("PayResultActivity: on create, start polling");
    }

    /**
     * true runs the check at once on the calling thread; false posts it with a 2000 ms delay.
     */
    private void pollResult(boolean firstTry)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // A delayed run can land after the activity is gone, so it quits without querying.
                if (ViewUtils.isActivityDestroyed(activity))
                {
                    return;
                }
                // Check and clear under the activity lock so two runs cannot both start polling.
                synchronized (activity)
                {
                    if (!pollPending)
                    {
                        return;
                    }
                    pollPending = false;
                }

                CommonConfig commonConfig = new GlobalConfigStore(activity).getCommonConfig();

                CommonConfig.PayResultType payResultType = "mobilecard".equals(intentData.channelKey) ?
                                                           CommonConfig.PayResultType.MCARD_PAY_RESULT :
                                                           CommonConfig.PayResultType.PAY_RESULT;

                // Interval and timeout come from the stored common config, with separate settings
                // for the mobilecard channel.
                long interval = commonConfig.getPollingInterval(payResultType);
                long timeout = commonConfig.getPollingTimeout(payResultType);

                if (intentData.oneStepPayment)
                {
                    // One-step payments ignore the configured timeout and poll for at most 7000
                    // ms.
                    timeout = 7000L;
                }

                // The timeout becomes an absolute wall-clock deadline that every retry reuses: a
                // 7000 ms timeout started at time T gives a deadline of T+7000.
                queryResult(interval, System.currentTimeMillis() + timeout);
            }
        };
        if (!firstTry)
        {
            new Handler().postDelayed(runnable, 2000);
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * 轮询订单状态
     */
    final void queryResult(long frequencyMs, long deadlineMs)
    {
        // Each call runs one query. The new PollCallback carries the same deadline and interval,
        // so retries through QueryRetryRunnable keep the original deadline.
        PayQueryTask task = new PayQueryTask(activity, intentData.getGameId(), intentData.getUserType(), intentData.orderId,
                false, new PollCallback(this, deadlineMs, frequencyMs));
        task.execute();
    }

    void notifyResult(PayResultIntent.RedirectDestination redirectDestination)
    {
        // Clears the tracking flag and the one-shot failure flag on every dispatch, even when
        // there is no payHelper.
        if (isUsingCloudWxPay) {
            isUsingCloudWxPay = false;
        }

        if (showOpFailure) {
            showOpFailure = false;
        }

        // Without payHelper there is nowhere to send the result, so nothing is dispatched.
        if (null == payHelper)
        {
            return;
        }

        payHelper.dispatchResult(redirectDestination, payResultCache.payStatus, payResultCache.channelError, payResultCache.message, payResultCache.resultReady, payResultCache.forceFailure, new PaymentCallback.PayData(
                intentData.extQrCodeOrderSn));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result)
    {
        // Results that are not a PayResultIntent are ignored.
        if (result instanceof PayResultIntent)
        {
            PayResultIntent payResultIntent = (PayResultIntent) result;

            // Results bound for the game are passed on at once with their own status and reason,
            // bypassing the cache.
            if (payResultIntent.isGameDestination())
            {
                payHelper.dispatchResult(payResultIntent.redirectDestination, payResultIntent.payStatus, payResultIntent.paymentResult, payResultIntent.reason);
                return;
            }

            // Request code 0 matches the launch in onCreate. The result is copied into intentData,
            // the hidden container is revealed, and a new cache is rendered with forced failure
            // taken from the result.
            if (null != intentData.payExtra && 0 == requestCode)
            {
                intentData.setResult(payResultIntent.payStatus, payResultIntent.paymentResult, payResultIntent.reason);
                intentData.setOrderId(intentData.payExtra.orderId);

                if (null != contentContainer)
                {
                    contentContainer.setVisibility(View.VISIBLE);
                }
                payResultCache = new PayResultCache(payResultIntent.payStatus, payResultIntent.paymentResult, payResultIntent.reason, null);
                payResultCache.setForceFailure(payResultIntent.isFatalFailure);

                showStatus();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The content view is rebuilt only when the orientation has to be reversed. The container
        // keeps its previous visibility and the current cache is rendered again.
        if (ChannelSupport.shouldReverseOrientation(activity, intentData.getMpayConfig()))
        {
            setupViews(contentContainer != null && contentContainer.getVisibility() == View.VISIBLE);
            showStatus();
        }
    }
}
