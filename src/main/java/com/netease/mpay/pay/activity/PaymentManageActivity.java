/*
 * Web page handler for payment management that fixes the screen to portrait and reloads the
 * management page when the user goes back to it. On each page start, the WebView's current history
 * index is compared with the last one seen. A move onto a URL containing payment_manage that is
 * not the newest history entry triggers a reload.
 */
package com.netease.mpay.pay.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.WebLinksHandler;
import com.netease.mpay.intent.WebLinkIntentData;

public class PaymentManageActivity extends WebLinksHandler {
    /**
     * History index seen at the last page start; -999 matches no real index, so the first page
     * start is always checked.
     */
    private int lastPageIndex = -999;

    public PaymentManageActivity(FragmentActivity activity) {
        super(activity);
    }

    private void reloadIfNeeded(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final WebBackForwardList history = view.copyBackForwardList();
        final int listSize = history.getSize();
        final int indexPage = history.getCurrentIndex();
        Logger2.d("PaymentManageAct: checkReload: listSize:" + listSize + ", from page"
                + lastPageIndex + " to page" + indexPage + "\n" + url);
        // The same index means the same history entry started again, such as the reload issued
        // below, so returning here prevents a reload loop.
        if (lastPageIndex == indexPage) {
            return;
        }
        lastPageIndex = indexPage;

        // 返回到管理页（非历史最后一页）时刷新
        if (url.contains("payment_manage") && indexPage < listSize - 1) {
            Logger2.d("PaymentManageAct: checkReload: reload");
            view.reload();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Both the activity and the stored config are set to portrait, so later orientation checks
        // read the same value.
        ChannelSupport.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((WebLinkIntentData) intentData).getMpayConfig().mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean handleBackPressed() {
        Logger2.d("PaymentManageAct: onBackPressed");
        return super.handleBackPressed();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger2.d("PaymentManageAct: onPageFinished: " + url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap faviconRes) {
        Logger2.d("PaymentManageAct: onPageStarted: " + url);
        super.onPageStarted(view, url, faviconRes);

        reloadIfNeeded(view, url);
    }
}
