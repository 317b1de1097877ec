/*
 * Runs a UnionPay payment through NEPAggregatePay. It offers to download the UnionPay app when
 * that app is missing and a download URL is configured, and reports every outcome through
 * PayResultNotifier. onCreate shows a progress layout, builds the download handler, and then shows
 * the download alert or calls startUnionPay directly. startUnionPay refreshes the pay token with
 * PayRefreshTask before invoking the SDK. The payInProgress flag is set before the UnionPay app is
 * launched and cleared by the SDK callback. When the window regains focus while the flag is still
 * set, a 3-second check ends the wait with an unknown result. Lifecycle and focus events feed
 * downloadHandler through tryFire, cancelPending and setReady.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayRefreshTask;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import java.util.HashMap;
import java.util.Map;

public class YunShanFuPayActivity extends BasePayActivity<OrderPayIntent> {
    /**
     * Created in onCreate before any startUnionPay call. Every success, error, logout or unknown
     * outcome in this class goes through it.
     */
    private PayResultNotifier payCallback;
    // 拉起银联支付后、收到支付回调前为 true
    private volatile boolean payInProgress;
    /**
     * Opens the app download URL, and once it fires it either continues to pay or reports a
     * channel error.
     */
    private ViewUtils.DelayedCallback downloadHandler;

    public YunShanFuPayActivity(FragmentActivity act) {
        super(act);
    }

    /**
     * Each call requests a fresh token for the order, so a retry repeats the whole refresh before
     * launching UnionPay again.
     */
    private void startUnionPay() {
        (new PayRefreshTask(activity, intentData.getGameId(), intentData.getUserType(), channelInfo.token, intentData.orderId, new TaskCallback() {
            public void handleResult(TokenResp resp) {
                StatsTracker.trackThirdApp(activity, "yunshanfu");
                // Set before launching the SDK so that a focus change while the UnionPay app is in
                // front can be told apart from a finished payment.
                payInProgress = true;
                (new NEPAggregatePay(activity)).unionPay(resp.token, new NEPAggregatePayCallback(){
                    public void onResult(final NEPAggregatePayResult result) {
                        // Cleared first so that a pending delayed focus check will not report a
                        // second result.
                        payInProgress = false;
                        // A null result is treated like any non-SUCCESS code, giving an unknown
                        // outcome. The stats map with payCode and payDesc is built only when a
                        // result exists and stays null otherwise.
                        if (result != null && NEPAggregatePayResult.PayCode.SUCCESS == result.code) {
                            payCallback.onSuccess(PayResultIntent.RedirectDestination.ORDER_RESULT);
                            StatsTracker.trackThirdAppSimple(activity, "yunshanfu", "success");
                        } else {
                            payCallback.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                            Map map = null;
                            if (result != null) {
                                map = new HashMap<>();
                                map.put("payCode", result.code.getPayCode());
                                map.put("payDesc", result.code.getPayDesc());
                            }
                            StatsTracker.trackThirdAppData(activity, "yunshanfu", "fail", map);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(Object o) {
                handleResult((TokenResp) o);
            }

            @Override
            public void onError(TaskError error, final String message) {
                // The error, cancel and logout branches all finish on the order result page; retry
                // runs the token refresh again.
                handleTaskError(error, message, new ErrorHandler() {
                    @Override
                    public void onError() {
                        payCallback.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, message);
                    }

                    @Override
                    public void onRetry() {
                        startUnionPay();
                    }

                    @Override
                    public void onCancel() {
                        payCallback.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, message);
                    }

                    @Override
                    public void onLogout() {
                        payCallback.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, message);
                    }
                });
            }
        })).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the activity, for example from the browser opened for the download, lets
        // the handler fire if it is ready.
        if (null != downloadHandler) {
            downloadHandler.tryFire();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending firing is dropped once the activity stops, so nothing triggers while it is
        // hidden.
        if (null != downloadHandler) {
            downloadHandler.cancelPending();
        }
    }

    @Override
    void onBackClose() {
        // Closing sends the user back to the game, while the title back button leads to the order
        // result page; both report an unknown result.
        payCallback.onUnknownChannel(PayResultIntent.RedirectDestination.GAME);
    }

    @Override
    void onBackTitle() {
        payCallback.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
    }

    @Override
    protected OrderPayIntent parseIntentData(Intent intent) {
        return new OrderPayIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadHandler = new ViewUtils.DelayedCallback() {
            public boolean openDownloadUrl(String param) {
                // Opening the URL decides shouldDelay's answer, which start uses to arm the
                // callback.
                return ViewUtils.openUrl(activity, param);
            }

            @Override
            public boolean shouldDelay(Object obj) {
                return openDownloadUrl((String) obj);
            }

            @Override
            public void onTriggered() {
                // For the default channel, payment continues only if the UnionPay package is now
                // installed; otherwise it ends with a channel error that has no message. A
                // non-default channel pays even without the app.
                if (intentData.payChannel.isDefault) {
                    if (PackageUtils.checkPackageInstalled(activity, "com.unionpay")) {
                        startUnionPay();
                    } else {
                        payCallback.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
                    }
                } else {
                    startUnionPay();
                }
            }
        };

        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        // Close is hidden, and back is shown only for prepay orders.
        setCloseVisible(false);
        setBackVisible(intentData.prepay);
        setTitleText(intentData.payChannel.name);

        payCallback = new PayResultNotifier(activity, intentData);
        // The download prompt appears only when the UnionPay package is missing and channelExtra
        // holds a non-empty URL; in every other case payment starts at once.
        if (!PackageUtils.checkPackageInstalled(activity, "com.unionpay") && !TextUtils.isEmpty(intentData.payChannel.channelExtra)) {
            Alerter2 alerter = new Alerter2(activity);
            // The third stats key matches the second button's label, which is "cancel" for the
            // default channel and "continue" otherwise.
            alerter.setStatsKeys("yunshanfu_alert", "go_download", intentData.payChannel.isDefault ? "cancel" : "continue");
            alerter.createDialog(intentData.payChannel.extraInfo, PluginFacade.getText(activity, R.string.netease_mpay__go_download), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (null != downloadHandler) {
                        downloadHandler.start(intentData.payChannel.channelExtra);
                    }
                }
            }, intentData.payChannel.isDefault ? PluginFacade.getText(activity, R.string.netease_mpay__cancel) : PluginFacade.getText(activity, R.string.netease_mpay__continue_pay), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The second button ends a default-channel payment with an error, but lets a
                    // non-default channel try UnionPay without the app.
                    if (intentData.payChannel.isDefault) {
                        payCallback.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
                    } else {
                        startUnionPay();
                    }
                }
            }, false);
        } else {
            startUnionPay();
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);

        Logger2.d("YunShanFuPayActivity onWindowFocusChanged = " + hasFocus);
        if (null != downloadHandler) {
            // The handler is ready only while the window has focus, so returning from the browser
            // marks it ready.
            downloadHandler.setReady(hasFocus);
        }

        // For example, the user comes back from the UnionPay app and the window regains focus. If
        // no SDK callback has arrived 3000 ms later, the wait ends with an unknown result.
        if (hasFocus && payInProgress) {
            Logger2.d("YunShanFuPayActivity schedule for checking");
            // 延时检查，若仍未收到支付回调则结束等待
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.d("YunShanFuPayActivity checking, waiting = " + payInProgress);
                    // The flag is read again at run time, so the check does nothing when the SDK
                    // callback has cleared it in the meantime.
                    if (payInProgress) {
                        payInProgress = false;
                        payCallback.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                    }
                }
            }, 3000);
        }
    }
}
