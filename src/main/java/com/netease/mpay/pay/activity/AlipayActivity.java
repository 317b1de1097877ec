/*
 * Drives an Alipay payment for one order inside a host FragmentActivity and reports the outcome
 * through a PayResultNotifier. onCreate shows a progress layout, builds the notifier and calls
 * startPayTask; the task's onSuccess hands a TokenResp to startPay. startPay sends the token
 * either to the bridge's pay executor or to the Alipay SDK's payV2 on the background executor. The
 * local path, and the cloud path's success code, post a message with what 101 and the result
 * status to the static sHandler, which turns it into success, channel error or unknown. While
 * payV2 runs, waitingForResult is true; if the page resumes offline in that time, a 3-second timer
 * reports an unknown result unless onPause cancels it first.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.bridge.BridgeParser;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.BackgroundExecutor;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.StatsTracker;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AlipayActivity extends BasePayActivity<OrderPayIntent> implements TaskCallback {
    /**
     * Pending offline check. It is set only in onResume and cleared by onPause, by a later
     * onResume or when the timer fires.
     */
    private Timer checkTimer;
    /**
     * Volatile because the payV2 runnable writes it while the main thread and the timer task read
     * it.
     */
    private volatile boolean waitingForResult;
    private boolean resumed = false;
    private PayResultNotifier payFlowController;
    /**
     * Static so the pay runnables always reach the most recently created handler. It is nulled in
     * onDestroy, so a result that arrives after destroy is dropped by the null checks before
     * sendMessage.
     */
    private static Handler sHandler;

    public AlipayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * setFlags changes only the bits inside the mask (FLAG_FULLSCREEN), so this call clears full
     * screen. The window can be null before it is attached, which is why the call is guarded.
     */
    private void setFullscreenFlags() {
        Window window = activity.getWindow();

        if (null != window) {
            window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        sHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        Logger2.d("AlipayActivity onPaused");
        // Cancels a pending offline check so it cannot report after pause.
        if (checkTimer != null) {
            Logger2.d("AlipayActivity AlipayNative scheduled checking cancelled");
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        Logger2.d("AlipayActivity onResumed");
        // Schedules only while a payV2 call is still outstanding and there is no connection, for
        // example when the user comes back from Alipay while offline.
        if (waitingForResult && !ConnectionChecker.isConnected()) {
            Logger2.d("AlipayActivity schedule for checking");

            // Cancels any earlier timer so that at most one offline check is pending.
            if (checkTimer != null) {
                checkTimer.cancel();
            }
            // Held in a final local so the task can tell whether checkTimer still points to it or
            // has since been replaced.
            final Timer timer = new Timer();
            checkTimer = timer;
            checkTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Stops the timer thread and drops the reference; the
                                        // timer has already fired once.
                                        timer.cancel();
                                        // If a later onResume installed a newer timer, that
                                        // timer's reference is left alone.
                                        if (checkTimer == timer) {
                                            checkTimer = null;
                                        }
                                        // may run on the timer thread
                                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger2.d("AlipayActivity checking, waiting = " + waitingForResult);
                                                // Checks again on the main thread because payV2 may
                                                // have returned during the 3 seconds, in which case
                                                // the handler reports the real status instead.
                                                if (waitingForResult) {
                                                    // Clearing the flag first stops a further resume
                                                    // from scheduling a second unknown report for the
                                                    // same payment.
                                                    setWaitingForResult(false);
                                                    payFlowController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                                                }
                                            }
                                        });
                                    }
                                }, 3000);
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Receives the result of the task started in startPayTask and casts it to TokenResp.
        startPay((TokenResp) result);
    }

    @Override
    void onBackClose() {
        // Closing reports unknown and sends the user back to the game, because the payment outcome
        // is not known at this point.
        payFlowController.onUnknownChannel(PayResultIntent.RedirectDestination.GAME);
    }

    @Override
    void onBackTitle() {
        // The title back button also reports unknown, but it goes to the order result page
        // instead.
        payFlowController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
    }

    /**
     * Chooses the task from the channel's payMethod. Both tasks get the game id, user type,
     * channel token and order id, with this activity as callback. onRetry calls this method again.
     */
    protected void startPayTask() {
        // Huabei (its page type shares this page) asks for the Huabei payment; the task starts itself.
        if ("huabei".equals(intentData.payChannel.payMethod)) {
            new com.netease.mpay.task.pay.PayCancelTask(activity, intentData.getGameId(), intentData.getUserType(), super.channelInfo.token, intentData.orderId, this);
            return;
        }
        (new com.netease.mpay.task.pay.PayStatusTask(activity, intentData.getGameId(), intentData.getUserType(), super.channelInfo.token, intentData.orderId, this)).execute();
    }

    /**
     * Replaces sHandler on each call. The no-argument Handler binds to the Looper of the calling
     * thread, so that thread must have one.
     */
    protected void createResultHandler() {
        sHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                String status = null;
                // Only a what of 101 with a non-null obj yields a status. A null result map gives
                // status null, which falls to the last branch and reports unknown.
                if (null != msg && 101 == msg.what && null != msg.obj)
                    status = (String) msg.obj;
                if (TextUtils.equals(status, "9000")) {
                    Logger2.log("mpay-cloud,applyPayWithExecutor,pay success\uff0c9000,retSuccess");
                    payFlowController.onSuccess(PayResultIntent.RedirectDestination.ORDER_RESULT);
                } else if (TextUtils.equals(status, "4000") || TextUtils.equals(status, "6001")) {
                    Logger2.log("mpay-cloud,applyPayWithExecutor,pay failed\uff0c4000\u62166001,retFailure");
                    payFlowController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
                } else {
                    Logger2.log("mpay-cloud,applyPayWithExecutor,pay unknown");
                    payFlowController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                }
            }
        };
    }

    private void setWaitingForResult(boolean value) {
        Logger2.d("AlipayActivity setWaitingForResult = " + value);
        waitingForResult = value;
    }

    /**
     * Creates the handler before starting the runnable, so sHandler exists when the payment result
     * is posted.
     */
    protected void payViaLocalSdk(final TokenResp resp) {

        createResultHandler();

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // Stays true for the whole payV2 call; the offline check in onResume relies on it.
                setWaitingForResult(true);

                StatsTracker.trackThirdApp(activity, "alipay");
                // payV2 blocks until the Alipay flow finishes, which is why it runs inside the
                // runnable. It returns a map whose resultStatus drives both the handler and the
                // stats.
                Map<String, String> result = (new PayTask(activity)).payV2(resp.token, true);
                // Cleared as soon as payV2 returns, so a later resume no longer schedules the
                // offline check.
                setWaitingForResult(false);

                String status = result != null ? result.get("resultStatus") : null;
                Message msg = new Message();
                msg.what = 101;
                msg.obj = status;
                // After onDestroy sHandler is null, so the UI result is skipped, but the stats
                // below are still recorded.
                if (null != sHandler) {
                    sHandler.sendMessage(msg);
                }
                // Uses the same status grouping as the handler. A null or empty status records no
                // stats at all.
                if (!TextUtils.isEmpty(status)) {
                    switch (status) {
                        case "9000":
                            StatsTracker.trackThirdAppData(activity, "alipay", "success", result);
                            break;
                        case "4000":
                        case "6001":
                            StatsTracker.trackThirdAppData(activity, "alipay", "fail", result);
                            break;
                        default:
                            StatsTracker.trackThirdAppData(activity, "alipay", "unknown", result);
                            break;
                    }
                }
            }

        };

        BackgroundExecutor.getInstance().executeWithActivity(activity, payRunnable);
    }

    @Override
    protected OrderPayIntent parseIntentData(Intent i) {
        return new OrderPayIntent(i);
    }

    /**
     * The cloud path is used only when the bridge supports a pay executor and has a plugin
     * callback; in any other case the local SDK path runs.
     */
    public void startPay(final TokenResp resp) {
        setFullscreenFlags();
        if (MPayBridge.getInstance().isPayExecutorSupported() && MPayBridge.getInstance().isPluginCallbackExist()) {
            payViaCloud(resp);
        } else {
            payViaLocalSdk(resp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        // Must exist before startPayTask, because every task callback and back action reports
        // through it.
        payFlowController = new PayResultNotifier(activity, intentData);
        // title bar
        setCloseVisible(false);
        // Back is offered only for prepay orders.
        setBackVisible(intentData.prepay);
        setTitleText((intentData.payChannel.name));

        startPayTask();

        // Registers the Alipay app id after the task has been started.
        final String appId = PayContext.getInstance().getAlipayAppId();
        ChannelSupport.registerAlipay(activity, appId);
    }

    @Override
    public void onError(TaskCallback.TaskError error, final String msg) {
        // Retry reruns startPayTask. Error and cancel both report a channel error carrying the
        // task message, and logout is passed on as logout.
        handleTaskError(error, msg, new ErrorHandler() {
            public void onError() {
                payFlowController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, msg);
            }

            public void onRetry() {
                startPayTask();
            }

            public void onCancel() {
                payFlowController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, msg);
            }

            public void onLogout() {
                payFlowController.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, msg);
            }
        });
    }


    /**
     * Sends {"m":"payAli","order":token} to the bridge executor. If a put fails, the exception is
     * logged and whatever the JSON holds is still sent.
     */
    protected void payViaCloud(final TokenResp resp) {
        final String token = resp.token;
        Logger2.log("mpay-cloud,applyPayWithExecutor,start");

        StatsTracker.trackCloudgamePayStart(activity, "payAli", intentData.orderId);
        JSONObject json = new JSONObject();
        try {
            json.put("m", "payAli");
            json.put("order", token);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        Logger2.log("mpay-cloud,applyPayWithExecutor,alipay给云平台的数据:" + json);
        MPayBridge.getInstance().getPayExecutor().execute(json.toString(), new Callback() {
            @Override
            public void invoke(final int i, final String s) {
                Logger2.log("mpay-cloud,applyPayWithExecutor,收到云平台的数据:i:" + i + ";s:" + s);
                // The flag listener is set to true for every callback code, before the code is
                // examined.
                if (PayResultActivity2.Listeners.flagListener != null) {
                    PayResultActivity2.Listeners.flagListener.onFlag(true);
                }
                // The handler is created on the thread that delivers the bridge callback, so
                // delivery of the message depends on that thread's Looper.
                createResultHandler();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 goes through the shared handler. Codes 11 and 13 report a channel
                        // error with no message, 10 reports unknown, and 12 reports a channel
                        // error carrying s. Any other code reports nothing.
                        switch (i) {
                            case 0:
                                Logger2.log("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,s:" + s);
                                // The success payload's getAccessToken value is parsed into a
                                // key/value map. resultStatus is read from that map as on the
                                // local path, so the same handler rules decide the outcome, for
                                // example "9000" means success.
                                String message = BridgeParser.parseResult(s).getAccessToken();
                                Logger2.log("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,sResult:" + message);
                                Map<String, String> result = BridgeParser.parseParams(message);
                                String status = result != null ? result.get("resultStatus") : null;
                                Message msg = new Message();
                                msg.what = 101;
                                msg.obj = status;
                                if (null != sHandler) {
                                    // Recorded as "success" whenever the handler exists, whatever
                                    // resultStatus turned out to be.
                                    StatsTracker.trackCloudgamePayFinish(activity, "payAli", intentData.orderId, "success");
                                    sHandler.sendMessage(msg);
                                } else {
                                    Logger2.log("mpay-cloud,AlipayActivity.sHandler == null, track unknown");
                                    StatsTracker.trackCloudgamePayFinish(activity, "payAli", intentData.orderId, "unknown");
                                }
                                break;
                            case 11:
                                Logger2.log("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                                // fall through
                            case 13:
                                Logger2.log("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_ERROR_PARAMETER");
                                Logger2.log("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                                payFlowController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
                                break;
                            case 10:
                                Logger2.log("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_UNKNOWN");
                                payFlowController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                                StatsTracker.trackCloudgamePayFinish(activity, "payAli", intentData.orderId, "unknown");
                                break;
                            case 12:
                                Logger2.log("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_USER_CANCEL,s:" + s);
                                StatsTracker.trackCloudgamePayFinish(activity, "payAli", intentData.orderId, "cancel");
                                payFlowController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, s);
                                break;
                        }
                    }
                };

                BackgroundExecutor.getInstance().executeWithActivity(activity, payRunnable);

                }
        });
    }
}
