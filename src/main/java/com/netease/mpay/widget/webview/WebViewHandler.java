package com.netease.mpay.widget.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * A page that opens a server-made link in the web view: the ActionType2 task asks the server for
 * the link, the page loads it, and the page's login ends the screen with a login result.
 */
public abstract class WebViewHandler extends BaseWebViewActivity {

    /** The data the page was opened with, kept while it is shown. */
    public static class LoadState {
        public final IntentData.CommonData commonData;

        public LoadState(IntentData.CommonData commonData) {
            this.commonData = commonData;
        }
    }

    protected LoadState loadState;
    private String taskErrorMessage;

    public WebViewHandler(FragmentActivity activity) {
        super(activity, R.layout.netease_mpay__channel_link_pay, R.id.netease_mpay__link_pay_webview);
    }

    protected abstract LoadState createLoadState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadState = createLoadState();
    }

    /** Asks the server for the page's link and loads it; a failure goes to onTaskError. */
    protected void runTask(ActionType2 task) {
        task.setCallback(new TaskCallback<TokenResp>() {
            @Override
            public void onSuccess(TokenResp resp) {
                if (webView != null && resp != null && !TextUtils.isEmpty(resp.url)) {
                    webView.loadUrl(resp.url);
                }
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                taskErrorMessage = message;
                onTaskError(error);
            }
        }).execute();
    }

    /** Shows why the link could not be had and closes the page. */
    protected void onTaskError(TaskCallback.TaskError taskError) {
        if (!TextUtils.isEmpty(taskErrorMessage)) {
            toast(taskErrorMessage);
        }
        closeWindow();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        onPageStart();
    }

    /** The link has started to load. */
    protected void onPageStart() {
    }

    /** The host calls this hook when it is destroyed: the page's window is gone. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        onDialogClosed();
    }

    /** The page's window has closed, by the page or by the user. */
    public void onDialogClosed() {
    }

    /** The host calls this hook when it starts. */
    @Override
    public void onStart() {
        super.onStart();
        onVisibilityChanged(true);
    }

    /** The host calls this hook when it stops. */
    @Override
    public void onStop() {
        super.onStop();
        onVisibilityChanged(false);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * The page logged the user in: its answer is a login response, kept as a login task keeps its
     * own, which ends the screen.
     */
    @Override
    public void onUserLogin(String response) {
        LoginResp resp = LoginRequest.parseResponse(response);
        if (resp == null || !(intentData instanceof AuthIntent)) {
            Logger2.error("WebViewHandler: onUserLogin: no login in " + response);
            toast(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
            return;
        }
        AuthIntent auth = (AuthIntent) intentData;
        BaseLoginTask.saveLoginInfo(activity, resp);
        BaseLoginTask.persistLoginResult(activity, auth.getGameId(), new StorageManager2(activity, auth.getGameId()),
                auth.getUserType(), resp, null, new AccountUtils.LoginInfoBuilder(resp), null, true);
        onLoginSuccess();
        ((AuthIntent) intentData).finishAuth(activity, new LoginResult2(resp));
    }

    protected void onLoginSuccess() {
    }

    @Override
    public void closeWindow() {
        activity.finish();
    }
}
