/*
 * Gets a registration page address from the server in a background task and loads it into the web
 * view; on failure it shows a toast and closes. The request is a bind request with the stored
 * login's user id and token only when the intent asks for a guest bind and a login record exists.
 * Otherwise it is a plain register request with only the device id.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.web.RegisterBindRequest;
import com.netease.mpay.server.request.web.RegisterRequest;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.webview.WebViewHandler;

/**
 * The registration page: the server's registration web page of the device (for a guest's bind, the page that binds
 * the logged-in guest to the new account). The page's login ends it with the new account's login result.
 */
public class RegistrationActivity extends WebViewHandler {

    public RegistrationActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    @Override
    protected LoadState createLoadState() {
        return new LoadState(((AuthIntent) intentData).getCommonData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied into a final local so the anonymous task's request can read it.
        final boolean guestBind = ((AuthIntent) intentData).guestBind;
        new BaseTask(activity, intentData.getGameId(), intentData.getUserType(), new TaskCallback<String>() {
            @Override
            public void onSuccess(String url) {
                // The page is loaded only if a web view still exists when the address comes back.
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onError(TaskError error, String message) {
                toast(message);
                closeWindow();
            }
        }) {
            @Override
            protected String request(TaskContext context) throws ServerException {
                String deviceId = context.getProfile().deviceId;
                AccountRecord guest = context.getLoginInfo();
                // Example: guestBind true with no stored login falls back to RegisterRequest; in
                // either case only the built request's url is returned to onSuccess.
                return new ServerClient(activity, gameId, productId).buildWebRequest(guestBind && guest != null
                        ? new RegisterBindRequest(deviceId, guest.userId, guest.token) : new RegisterRequest(deviceId)).url;
            }
        }.execute();
    }
}
