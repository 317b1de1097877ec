/*
 * Opens the web link page for a URL on the UI thread and keeps execute waiting until the page
 * reports back through WebLinkListener. The account, session and the account's config go into the
 * launch data, and the listener is passed as the verify callback.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.task.ActionType2;

/**
 * 打开网页链接页面，并以页面返回的结果作为结果
 */
public class WebLinkTransfer extends BaseTransfer {

    public WebLinkTransfer(Activity activity, String account, String session) {
        super(activity, account, session);
    }

    protected void openLink(String url) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // onLinkResult and onSuccess both set the returned string, while onDialogFinish
                // sets null, which makes execute throw UnknownServerException.
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(new IntentData.CommonData(account, session, ServiceLocator.getInstance().getConfig(account)), ActionType2.ActionKind.LINK_URL).setUrl(url).setVerifyCallback(new WebLinkListener() {

                            @Override
                            public void onLinkResult(String result) {
                                setResult(result);
                            }

                            @Override
                            public void onDialogFinish() {
                                setResult(null);
                            }

                            @Override
                            public void onSuccess(String token) {
                                setResult(token);
                            }
                        }), null, null);
            }
        });
    }

    @Override
    protected void process(Object data) {
        openLink((String) data);
    }

    public interface WebLinkListener {
        void onLinkResult(String result);

        void onDialogFinish();

        void onSuccess(String token);
    }
}
