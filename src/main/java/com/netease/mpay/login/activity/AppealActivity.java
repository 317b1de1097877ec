package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.FromIntentData;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.widget.webview.WebViewHandler;

/**
 * The login pages' appeal page: the server's appeal web page (in the common config) of the account the page was
 * opened for, 2 a mobile account's, else a mail (URS) account's. A login on the page ends it with that login.
 */
public class AppealActivity extends WebViewHandler {

    public AppealActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected FromIntentData parseIntentData(Intent intent) {
        return new FromIntentData(intent);
    }

    @Override
    protected LoadState createLoadState() {
        return new LoadState(((FromIntentData) intentData).getCommonData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonConfig config = new GlobalConfigStore(activity).getCommonConfig();
        String url = ((FromIntentData) intentData).from == 2 ? config.serviceYdAppeal : config.serviceUrsAppeal;
        if (TextUtils.isEmpty(url)) {
            closeWindow();
        } else {
            webView.loadUrl(url);
        }
    }
}
