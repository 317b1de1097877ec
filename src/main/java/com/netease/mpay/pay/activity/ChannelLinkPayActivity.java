/*
 * Shows a link-based pay channel's web page in a WebView and hands a matching link to an outside
 * app. onCreate builds the result notifier and loads the stored account for the order's uid, then
 * calls the subclass's loadPayPage. The subclass later passes the server's page response to
 * handlePayPage or handleCloudPayPage, or passes a failure to handleTaskResult. handlePayPage and
 * handleCloudPayPage store a DelayedCallback in urlCallback, and the lifecycle hooks feed it:
 * onFocusChanged sets its ready flag, onResume tries to fire it and onStop cancels any pending
 * fire. The pageResponse field holds the pattern that shouldOverrideUrlLoading tests each
 * navigated URL against.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.PairResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.LoginProgressDialog;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.webview.BaseWebViewActivity;

import org.json.JSONObject;

/**
 * Subclasses supply loadPayPage, which onCreate calls and the retry button in handleTaskResult
 * calls again, and isSessionValid, which must be true before the plain page flow opens the outside
 * link.
 */
public abstract class ChannelLinkPayActivity extends BaseWebViewActivity {
    /**
     * Spinner shown while the pay page loads in the WebView; it is dismissed once the link is
     * handed out, and cancelling it reports an unknown result.
     */
    private LoginProgressDialog loadingDialog;
    protected PayResultNotifier payController;
    protected AccountRecord payRecord;
    /**
     * Stays null until handlePayPage or handleCloudPayPage runs, so the lifecycle hooks and URL
     * interception test it before use.
     */
    protected ViewUtils.DelayedCallback urlCallback;
    /**
     * Server response whose key is the page URL and whose value is used as a regular expression;
     * navigated URLs that match it are sent outside instead of being loaded.
     */
    private PairResp pageResponse;

    public ChannelLinkPayActivity(FragmentActivity activity) {
        super(activity, R.layout.netease_mpay__channel_link_pay, R.id.netease_mpay__link_pay_webview);
        ChannelSupport.applyLoginTheme((Activity) activity);
    }

    /**
     * 显示退出支付的确认弹框
     */
    private void showQuitDialog() {
        if (isViewAlive()) {
            return;
        }
        // The confirm button reports an unknown result to the order-result screen, because the
        // outcome of the outside payment is not known here; the cancel button has no listener.
        Alerter2 alerter2 = new Alerter2(activity);
        String content = PluginFacade.getText(activity, R.string.netease_mpay__mpay_trade_quit_tip);
        String ok = PluginFacade.getText(activity, R.string.netease_mpay__continue);
        String cancel = PluginFacade.getText(activity, R.string.netease_mpay__return);
        alerter2.createDialog(content, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
            }
        }, cancel, null, true);
    }

    abstract void loadPayPage();

    abstract boolean isSessionValid();

    /**
     * Left empty, so the title bar keeps the channel name set in onCreate.
     */
    @Override
    public void setTitle(String title) {

    }

    @Override
    public void changeNavigationTitle(String title) {

    }

    @Override
    protected OrderPayIntent parseIntentData(Intent data) {
        return new OrderPayIntent(data);
    }

    /**
     * Both back paths show the quit dialog and return true to consume the back press.
     */
    @Override
    public boolean handleBackPressed() {
        showQuitDialog();
        return true;
    }

    @Override
    public boolean interceptBack() {
        // The base handling runs first, but true is still returned so the quit dialog decides
        // whether to leave.
        super.interceptBack();
        showQuitDialog();
        return true;
    }

    /**
     * Gives a held link another chance to fire when the activity is entered again; onStop
     * cancels any pending one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (urlCallback != null) {
            urlCallback.tryFire();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (urlCallback != null) {
            urlCallback.cancelPending();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 命中跳转规则的链接交由外部打开
        if (!TextUtils.isEmpty(url) && url.matches(pageResponse.value)) {
            if (urlCallback != null) {
                urlCallback.start(url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Maps a loading task's error to a result: logout errors go to onLogout, ERR_RETRY offers a
     * dialog whose retry reruns loadPayPage and whose cancel reports a channel error, and every
     * other error reports a channel error.
     */
    protected void handleTaskResult(TaskCallback.TaskError error, final String errMsg) {
        if (error.isLogout()) {
            payController.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, errMsg);
        } else if (TaskCallback.TaskError.ERR_RETRY == error) {
            getDialogHelper().createDialog(errMsg, PluginFacade.getText(activity, R.string.netease_mpay__retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadPayPage();
                        }
                    }, PluginFacade.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, errMsg);
                        }
                    }, false);
        } else {
            if (TaskCallback.TaskError.ERR_PAY_QUERYING == error) {
                // For ERR_PAY_QUERYING the shared pay engine is released before the error is
                // reported.
                PayContext.getInstance().releasePayEngine();
            }
            payController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, errMsg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelSupport.applyWindowStyle(this.activity, this.activity.getWindow());
        // payController is built before the account check, because a missing account is reported
        // through it.
        payController = new PayResultNotifier(activity, intentData);
        // Reads the stored account for the order's uid from the account store of the order's game.
        payRecord = new StorageManager2(activity, ((OrderPayIntent) intentData).getGameId()).getAccountStore()
                .getAccount(((OrderPayIntent) intentData).uid);
        // A missing account or an empty token ends as a logout with a login-expired message, and
        // the pay page is never loaded.
        if (payRecord == null || TextUtils.isEmpty(payRecord.token)) {
            payController.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        } else {
            ((TextView) activity.findViewById(R.id.netease_mpay__title_text)).setText(((OrderPayIntent) intentData).payChannel.name);
            // The close button is hidden and back is shown, so leaving from the title bar goes
            // through the quit dialog.
            activity.findViewById(R.id.netease_mpay__title_close).setVisibility(View.GONE);
            View vBack = activity.findViewById(R.id.netease_mpay__title_back);
            vBack.setVisibility(View.VISIBLE);
            vBack.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    showQuitDialog();
                }
            }.build());
        }
        // The subclass reports back through handlePayPage, handleCloudPayPage or handleTaskResult.
        loadPayPage();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (urlCallback != null) {
            // Window focus is passed to the callback as its ready flag.
            urlCallback.setReady(hasFocus);
        }
    }

    /**
     * A null response or an empty key ends with a channel error. Otherwise, if value is empty or
     * the key URL already matches value, the key itself is the outside link and goes to
     * urlCallback at once. Else the key page loads in the WebView behind a cancelable spinner, and
     * shouldOverrideUrlLoading catches the link later.
     */
    protected void handlePayPage(PairResp resp) {
        if (resp == null || TextUtils.isEmpty(resp.key)) {
            payController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
        } else {
            urlCallback = new ViewUtils.DelayedCallback() {
                @Override
                public boolean shouldDelay(Object urlDesc) {
                    // What openDelayedUrl returns is passed back as shouldDelay's result; here it
                    // is true only when the session is valid and openUrl succeeds.
                    return openDelayedUrl((String) urlDesc);
                }

                public boolean openDelayedUrl(String url) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        // Only bits in the mask, FLAG_FULLSCREEN, are changed, so this call clears
                        // fullscreen on the window before the link opens.
                        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    return isSessionValid() && ViewUtils.openUrl(activity, url);
                }

                @Override
                public void onTriggered() {
                    // Reports an unknown result to the order-result screen, since payment happens
                    // outside this screen.
                    payController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                }
            };
            // Stored before the page loads so that shouldOverrideUrlLoading has the pattern when
            // the first navigation arrives.
            pageResponse = resp;
            if (TextUtils.isEmpty(resp.value) || resp.key.matches(resp.value)) {
                urlCallback.start(resp.key);
            } else {
                loadingDialog = LoginProgressDialog.newInstance(activity, true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the spinner reports an unknown result.
                        payController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                    }
                });
                loadingDialog.show();
                if (webView != null) {
                    webView.loadUrl(resp.key);
                }
            }
        }
    }

    /**
     * 通过支付执行器发起微信支付
     *
     * @param pageResp 支付页面信息
     * @param payJson  交给支付执行器的json对象
     * @param orderId  订单号
     */
    protected void handleCloudPayPage(PairResp pageResp, JSONObject payJson, String orderId) {
        // Follows the same flow as handlePayPage, but opening the link ignores the URL and passes
        // payJson to the bridge's pay executor instead, without checking isSessionValid.
        if (pageResp == null || TextUtils.isEmpty(pageResp.key)) {
            payController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
        } else {
            urlCallback = new ViewUtils.DelayedCallback() {
                @Override
                public boolean shouldDelay(Object urlDesc) {
                    return openDelayedUrl((String) urlDesc);
                }

                public boolean openDelayedUrl(String url) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // When a track listener is registered, it gets true and the order id before
                    // the executor runs.
                    if (null != PayResultActivity2.Listeners.trackListener) {
                        Logger2.log("mpay-cloud,applyPayWithExecutor,PayResultActivity.sCloudGameWXPay.invoke(true, orderId)");
                        PayResultActivity2.Listeners.trackListener.onTrack(true, orderId);
                    }
                    // Every executor callback, whatever its code i, is taken as an unknown result
                    // and is followed by afterFinish.
                    MPayBridge.getInstance().getPayExecutor().execute(payJson.toString(), new Callback() {
                        @Override
                        public void invoke(int i, String s) {
                            Logger2.log("mpay-cloud,applyPayWithExecutor,微信支付mpay查询结果,retUnknown,i:" + i + ";s:" + s);
                            payController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                            afterFinish();
                        }
                    });
                    // Returns true at once, without waiting for the executor's callback.
                    return true;
                }

                @Override
                public void onTriggered() {
                    payController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                }
            };
            pageResponse = pageResp;
            // The same pattern rule as in handlePayPage decides between starting the key directly
            // and loading it in the WebView.
            if (TextUtils.isEmpty(pageResp.value) || pageResp.key.matches(pageResp.value)) {
                urlCallback.start(pageResp.key);
            } else {
                loadingDialog = LoginProgressDialog.newInstance(activity, true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        payController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                    }
                });
                loadingDialog.show();
                if (webView != null) {
                    webView.loadUrl(pageResp.key);
                }
            }
        }
    }
}
