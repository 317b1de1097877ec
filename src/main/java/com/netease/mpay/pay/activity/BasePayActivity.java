/*
 * Base for pay screens: it loads the account record and result notifier in onCreate, wires the
 * title back and close buttons, and routes a chosen pay channel to the task that starts payment.
 * doPay and dispatchPay pick a path by the channel's payMethod. Each path runs a task whose
 * callback object (QueryCallback, EpayCallback, OrderQueryCallback or ChannelOrderCallback) either
 * reports through PayCallback2 or falls back to startChannelPay. Task failures go through
 * handleTaskErrorWithRetry, which picks an ErrorHandler path, and those handlers rerun the same
 * start method on retry. onCreate must run before any pay method, since they all read channelInfo
 * or payHelper.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePage;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PayChannels;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.bridge.DataCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.UidIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.JsonResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.PasswordVerifier;
import com.netease.mpay.task.SecurityStateTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.EpayChannelTask;
import com.netease.mpay.task.pay.PayConfirmTask;
import com.netease.mpay.task.pay.PayNotifyTask;
import com.netease.mpay.task.pay.PayStatusTask2;
import com.netease.mpay.task.pay.PayVerifyTask;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;

import org.json.JSONObject;

/**
 * Every method casts intentData to UidIntent, so T must be a UidIntent at runtime; otherwise the
 * first such call throws ClassCastException.
 */
public abstract class BasePayActivity<T extends IntentData> extends BasePage<T> {
    /**
     * Account record for the current uid, loaded in onCreate. Its token is read each time a task
     * is built, so a token replaced after password verification is used by the retried task.
     */
    protected AccountRecord channelInfo;
    /**
     * Reports TikTok pay outcomes by result destination rather than through PayCallback2; created
     * in onCreate.
     */
    protected PayResultNotifier payHelper;
    /**
     * Mirrors the last setBackVisible call so handleBackPressed knows which title action the
     * system back key should run.
     */
    private boolean backVisible;

    public BasePayActivity(FragmentActivity f) {
        super(f);
        ChannelSupport.applyLoginTheme(f);
    }

    /**
     * Run by the close button, and by back press while the back button is hidden.
     */
    abstract void onBackClose();
    /**
     * Run by the title back button, and by back press while it is shown.
     */
    abstract void onBackTitle();
    
    /**
     * Hiding sets the view GONE but leaves any listener attached earlier; the flag is stored even
     * when the view is missing from the layout.
     */
    protected void setBackVisible(boolean visible) {
        backVisible = visible;
        setupButton(activity.findViewById(R.id.netease_mpay__title_back), visible, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                onBackTitle();
            }
        }.build());
    }

    /**
     * Unlike setBackVisible, this records no state, so back press never depends on the close
     * button's visibility.
     */
    protected void setCloseVisible(boolean visible) {
        setupButton(activity.findViewById(R.id.netease_mpay__title_close), visible, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                onBackClose();
            }
        }.build());
    }

    /**
     * Back press follows the title buttons: with back shown it acts like the back button,
     * otherwise like close, and true is returned on both paths.
     */
    @Override
    public final boolean handleBackPressed() {
       if (backVisible) onBackTitle();
       else onBackClose();
       return true;
    }

    protected void setTitleText(String title) {
        TextView t = activity.findViewById(R.id.netease_mpay__title_text);
        // A layout without the title view gets neither the text nor the typeface.
        if (t != null) {
            t.setText(title);
            t.setTypeface(PluginFacade.getTypeface());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage is scoped by game id, and the account is then looked up by the intent's uid.
        StorageManager2 storageManager2 = new StorageManager2(activity, ((UidIntent) intentData).getGameId());
        payHelper = new PayResultNotifier(activity, intentData);
        channelInfo = storageManager2.getAccountStore().getAccount(((UidIntent) intentData).uid);
    }

    /**
     * Looks up the activity type for the channel's payMethod and the prepay flag. When none
     * exists, the caller gets onPayFailed(null) and nothing launches. Otherwise it fills
     * PayActivityData, launches the result page, then records the channel if it is one of the
     * tracked methods. Also reached from EpayCallback.onEmpty and QueryCallback, which pass their
     * price field as gameOrderId.
     */
    final void startChannelPay(OrderPayIntent payIntent, String gameOrderId, PayCallback2 callback) {
        ActivityLauncher.ActivityType channelPayActivity = PayChannels.getChannelActivity(payIntent.payChannel.payMethod, ((UidIntent) intentData).prepay);
        if (channelPayActivity != null) {
            PayActivityData payActivityData = new PayActivityData((UidIntent) intentData)
                    .setActivityAndExtra(channelPayActivity, payIntent)
                    .setOrderId(payIntent.orderId);
            // Prepay orders carry only the channel key; other orders carry the game order id,
            // price, method and recommended flag.
            if (((UidIntent) intentData).prepay) {
                payActivityData.setChannelKey(payIntent.payChannel.payMethod);
            }
            else {
                payActivityData.setProductInfo(gameOrderId, payIntent.payChannel.getPrice(), payIntent.payChannel.payMethod, payIntent.payChannel.isRecommended());
            }
            startPayResult(payActivityData);
            trackChannelPay(payIntent);
        }
        else {
            callback.onPayFailed(null);
        }
    }

    /**
     * Only bankcard, huabei, tenpay and weixinpay are tracked as third-party apps; every other
     * method, epay included, is skipped.
     */
    private void trackChannelPay(OrderPayIntent payIntent) {
        switch (payIntent.payChannel.payMethod) {
            case "bankcard":
            case "huabei":
            case "tenpay":
            case "weixinpay":
                StatsTracker.trackThirdApp(activity, payIntent.payChannel.payMethod);
                break;
            default:
                break;
        }
    }

    /**
     * Retry is enabled, so an ERR_RETRY error shows the retry dialog rather than retrying at once.
     */
    protected void handleTaskError(TaskCallback.TaskError error, String errorMsg, ErrorHandler errorHandler) {
        handleTaskErrorWithRetry(error, errorMsg, true, errorHandler);
    }

    /**
     * Maps a task error to one ErrorHandler path: ERR_RETRY to a retry or cancel dialog (or an
     * immediate retry when enableRetry is false), ERR_LOGOUT to onLogout, ERR_PASS_VERIFY to
     * password verification, and any other error to onError. A null handler makes the whole call
     * do nothing.
     */
    protected void handleTaskErrorWithRetry(TaskCallback.TaskError error, String errorMsg, boolean enableRetry, ErrorHandler errorHandler) {
        if (errorHandler == null) {
            return;
        }
        if (TaskCallback.TaskError.ERR_RETRY == error) {
            if (enableRetry) {
                getDialogHelper().createDialog(errorMsg,
                        PluginFacade.getText(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                errorHandler.onRetry();
                            }
                        },
                        PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                errorHandler.onCancel();
                            }
                        }, false);
            } else {
                // Without the dialog, the handler's retry runs immediately.
                errorHandler.onRetry();
            }
        } else if (TaskCallback.TaskError.ERR_LOGOUT == error) {
            errorHandler.onLogout();
        } else if (TaskCallback.TaskError.ERR_PASS_VERIFY == error) {
            // On success the returned value replaces channelInfo.token before onRetry, so the
            // rerun task, which reads channelInfo.token when it is built, sends the new value;
            // cancelling goes to the handler's onCancel.
            PasswordVerifier.verify(activity,
                    ((UidIntent) intentData).getGameId(),
                    ((UidIntent) intentData).getUserType(),
                    channelInfo.userId,
                    channelInfo.userId,
                    channelInfo.token, new PasswordVerifier.Callback() {
                @Override
                public void onCancel() {
                    errorHandler.onCancel();
                }

                @Override
                public void onSuccess(String newPasswd) {
                    channelInfo.token = newPasswd;
                    errorHandler.onRetry();
                }
            });
        } else {
            errorHandler.onError();
        }
    }

    /**
     * Fetches the order's pay payload with PayStatusTask2 and hands the response body to
     * MPayBridge. Outcomes go through payHelper, not a PayCallback2. Success and bridge or task
     * errors target ORDER_RESULT, while an exception thrown when starting the bridge call targets
     * GAME with the generic unknown-error text.
     */
    protected void startTikTokPay(String orderId) {
        new PayStatusTask2(activity, ((UidIntent) intentData).getGameId(), ((UidIntent) intentData).getUserType(),
                channelInfo.token, orderId, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JsonResp) data);
            }

            @Override
            public void onError(TaskError error, String errorMsg) {
                payHelper.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, errorMsg);
            }

            private void handleResponse(JsonResp resp) {
                try {
                    MPayBridge.getInstance().pay(activity, resp.body, new DataCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            payHelper.onSuccess(PayResultIntent.RedirectDestination.ORDER_RESULT);
                        }

                        @Override
                        public void onFailed(int failType, String errorMsg, JSONObject body) {
                            payHelper.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, errorMsg);
                        }
                    });
                } catch (Exception e) {
                    Logger2.logException(e);
                    payHelper.onChannelError(PayResultIntent.RedirectDestination.GAME, PluginFacade.getText(activity, R.string.netease_mpay__unknown_error));
                }
            }
        }).execute();
    }

    /**
     * Only the literal payMethod "epay" goes to requestPay (PayVerifyTask, then password-free
     * pay); every other method goes to requestChannelPay (PayNotifyTask, then
     * ChannelOrderCallback). Unlike doPay, no install or balance checks run here.
     */
    protected void dispatchPay(String orderId, OrderInit.PayChannel payChannel, ChannelPayCallback callback) {
        if ("epay".equals(payChannel.payMethod)) {
            requestPay(orderId, callback);
        }
        else {
            requestChannelPay(orderId, payChannel, callback);
        }
    }

    /**
     * Checks run in order, and each failing one ends the call. A disabled channel reports its
     * iconUrl through onPayFailed, a missing wallet app reports a message, and a non-prepay order
     * short of balance opens the deposit-amount page unless forceChannel is set. Only then is the
     * channel dispatched by payMethod. Example: ecard, not prepay, balance short, forceChannel
     * true skips the deposit branch, fails the ecard test because of the shortfall, and ends in
     * startChannelPay.
     */
    protected void doPay(String orderId, String gameOrderId, final OrderInit.PayChannel payChannel, boolean forceChannel, PayCallback2 callback) {
        if (!payChannel.isEnabled()) {
            callback.onPayFailed(payChannel.iconUrl);
            return;
        }
        if (checkChannelInstalled(payChannel, callback)) {
            return;
        }

        // forceChannel lets the caller pay through the channel despite a shortfall; prepay orders
        // never take the deposit branch.
        if (!((UidIntent) intentData).prepay && payChannel.isBalanceShortfall() && !forceChannel) {
            final PayOrderIntent payOrderIntent = new PayOrderIntent(((UidIntent) intentData).getCommonData(),
                    channelInfo.userId,
                    1,
                    orderId,
                    payChannel.getPrice(),
                    payChannel.balance);
            // Only a security status of 7 runs SecurityStateTask first. Verification then opens
            // the deposit page, while logout reports code 3 with USER_LOGOUT and the deposit page
            // is not opened.
            if (7 == channelInfo.securityStatus) {
                new SecurityStateTask(activity, ((UidIntent) intentData).getMpayConfig(), ((UidIntent) intentData).getGameId(), ((UidIntent) intentData).getUserType(),
                        new SecurityStateTask.SecurityCallback() {
                            @Override
                            public void onVerified() {
                                openDepositAmount(payOrderIntent);
                            }

                            @Override
                            public void onLogout() {
                                callback.onPayResult(3, PaymentResult.USER_LOGOUT, null);
                            }
                        },
                        channelInfo, 3).execute();
            }
            else {
                openDepositAmount(payOrderIntent);
            }
            // Returning here keeps an order that is short of balance from also starting a payment.
            return;
        }
        OrderPayIntent payIntent = new OrderPayIntent(((UidIntent) intentData).getCommonData(),
                channelInfo.userId,
                orderId,
                payChannel,
                ((UidIntent) intentData).prepay);
        if (payChannel.payMethod.equals("epay")) {
            startEpay(payIntent, gameOrderId, callback);
        } else if (payChannel.payMethod.equals("ecard") && !payChannel.isBalanceShortfall()) {
            startEcardPay(payIntent, gameOrderId, callback);
        } else if (payChannel.payMethod.equals("tiktokpay_v2")) {
            startTikTokPay(orderId);
        } else {
            startChannelPay(payIntent, gameOrderId, callback);
        }
    }

    /**
     * Returns true after reporting the failure and tracking it, telling doPay to stop. weixinpay
     * fails only when WeChat is missing and MPayBridge also has no pay executor; tenpay fails
     * whenever no QQ-family app is found. Other methods always pass.
     */
    private boolean checkChannelInstalled(OrderInit.PayChannel channel, PayCallback2 callback) {
        if ("weixinpay".equals(channel.payMethod)
                && !PackageUtils.isWeChatInstalled(activity)
                && !MPayBridge.getInstance().isPayExecutorSupported()) {
            callback.onPayFailed(PluginFacade.getText(activity, R.string.netease_mpay__weixinpay_weixin_not_install));
            StatsTracker.getInstance().trackAppNotInstalled(activity, channel.payMethod);
            return true;
        }
        if ("tenpay".equals(channel.payMethod)
                && !PackageUtils.isQqFamilyInstalled(activity)) {
            callback.onPayFailed(PluginFacade.getText(activity, R.string.netease_mpay__weixinpay_qq_not_install));
            StatsTracker.getInstance().trackAppNotInstalled(activity, channel.payMethod);
            return true;
        }
        return false;
    }

    protected void openDepositAmount(PayOrderIntent payOrderIntent) {
        // Uses request code 1, while startPayResult uses 2.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SelectDepositAmountActivity, payOrderIntent, null, 1);
    }

    protected void startPayResult(PayActivityData activityData) {
        // Prepay orders always show PayResultActivity; other orders use the page PayContext
        // returns.
        ActivityLauncher.ActivityType cashierType = activityData.prepay ? ActivityLauncher.ActivityType.PayResultActivity : PayContext.getPayResultPage();
        ActivityLauncher.launch(activity, cashierType, activityData, null, 2);
    }

    /**
     * In the shown code, result codes come paired with results: 0 SUCCESS, 1 PAY_CHANNEL_ERROR, 2
     * PAY_CHANNEL_UNKNOWN, 3 USER_LOGOUT, 4 USER_CANCEL.
     */
    public interface PayCallback2 {
        void onPayResult(int resultCode, PaymentResult paymentResult, String errorMsg);

        /**
         * Callers pass an icon URL, null, or a localized error message here.
         */
        void onPayFailed(String payIcon);
    }

    /**
     * Each task callback gets its own implementation, whose onRetry reruns the start method that
     * created that task, so a retry builds a fresh task with the current token.
     */
    public interface ErrorHandler {
        void onError();

        void onRetry();

        void onCancel();
        
        void onLogout();
    }

    /**
     * Adds a route back to channel selection, used when the notify result asks for repayment.
     */
    public interface ChannelPayCallback extends PayCallback2 {
        void onChannelSelected(String orderId, OrderInit.PayChannel payChannel);
    }

    /**
     * Runs EpayChannelTask for the order with the chosen channel applied; QueryCallback then pays
     * through EpayPayHandler or falls back to startChannelPay with a pay URL.
     */
    void startEpay(OrderPayIntent payIntent, String gameOrderId, PayCallback2 callback) {
        new EpayChannelTask(activity, ((UidIntent) intentData).getGameId(), ((UidIntent) intentData).getUserType(), channelInfo.token,
            payIntent.orderId, new QueryCallback(this, callback, payIntent, gameOrderId))
                .applyChannel(payIntent.payChannel)
                .execute();
    }

    /**
     * Runs PayConfirmTask; EpayCallback maps the order status, and an empty result falls back to
     * startChannelPay.
     */
    void startEcardPay(OrderPayIntent payIntent, String gameOrderId, PayCallback2 callback) {
        new PayConfirmTask(activity, ((UidIntent) intentData).getGameId(), ((UidIntent) intentData).getUserType(), channelInfo.token,
            payIntent.orderId, new EpayCallback(this, callback, payIntent, gameOrderId))
                .execute();
    }

    /**
     * Used by dispatchPay for epay; OrderQueryCallback hands the verified order to password-free
     * pay.
     */
    void requestPay(String orderId, PayCallback2 payCallback) {
        new PayVerifyTask(activity, ((UidIntent) intentData).getGameId(), ((UidIntent) intentData).getUserType(), channelInfo.token,
                orderId, new OrderQueryCallback(this, payCallback, orderId))
                .execute();
    }

    /**
     * Sends the pay method with the order; ChannelOrderCallback reads the order status and can ask
     * for a new channel.
     */
    void requestChannelPay(String orderId,
                                   OrderInit.PayChannel payChannel,
                                   ChannelPayCallback callback) {
        new PayNotifyTask(activity, ((UidIntent) intentData).getGameId(), ((UidIntent) intentData).getUserType(), channelInfo.token,
                orderId, payChannel.payMethod, new ChannelOrderCallback(this, callback, payChannel, orderId))
                .execute();
    }

    private void setupButton(View button, boolean visible, View.OnClickListener clickListener) {
        // A missing view is ignored, so layouts without the title buttons still work.
        if (button == null) {
            return;
        }
        if (visible) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(clickListener);
        } else {
            button.setVisibility(View.GONE);
        }
    }
}
