/*
 * Shows one mailbox message in a web view. onCreate hides the close button and makes the back
 * button finish the activity, then looks up the stored account of the intent's game and user type.
 * Without an account or a token it finishes at once with a PlainResultIntent. Otherwise it loads
 * the URL that ServerClient builds for the message's path, signed with the device id, the user id
 * and the token.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.MessageIntentData;
import com.netease.mpay.intent.PlainResultIntent;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.mailbox.MailboxRequest;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.mpay.widget.webview.BaseWebViewActivity;

import java.util.ArrayList;

/**
 * A message of the user's mailbox: the mailbox server's page of the message, for the logged-in account. Without a
 * login the page ends with a PlainResultIntent, which the mailbox takes as a lost login.
 */
public class UserMessageDetailActivity extends BaseWebViewActivity {

    public UserMessageDetailActivity(FragmentActivity activity) {
        super(activity, R.layout.netease_mpay__channel_link_pay, R.id.netease_mpay__link_pay_webview);
    }

    @Override
    protected MessageIntentData parseIntentData(Intent intent) {
        // Returns the message-specific intent data, which is what lets onCreate cast intentData to
        // MessageIntentData to read the message id.
        return new MessageIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.findViewById(R.id.netease_mpay__title_close).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        StorageManager2 storage = new StorageManager2(activity, intentData.getGameId());
        final AccountRecord account = storage.getAccountStore().getAccount(intentData.getUserType());
        // Returning here means no URL is built and no web load starts when the account or its
        // token is missing.
        if (account == null || TextUtils.isEmpty(account.token)) {
            new PlainResultIntent().finishActivity(activity);
            return;
        }
        // The device id is read straight from storage, so unlike BaseTask's getProfile no device
        // registration happens here.
        final String deviceId = storage.getAccountInfoStore().getAccount().deviceId;
        webView.loadUrl(new ServerClient(activity, intentData.getGameId(), intentData.getUserType()).buildWebRequest(
                new MailboxRequest(0, "messages/" + ((MessageIntentData) intentData).messageId) {
                    @Override
                    public ArrayList<NameValuePair> buildParams(Context context) {
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new NameValuePair("device_id", deviceId));
                        params.add(new NameValuePair("user_id", account.userId));
                        params.add(new NameValuePair("token", account.token));
                        return params;
                    }
                }).url);
    }

    @Override
    public void closeWindow() {
        // Finishes without setting a result, unlike the no-login path in onCreate.
        activity.finish();
    }
}
