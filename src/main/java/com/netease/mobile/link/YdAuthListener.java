package com.netease.mobile.link;

import android.text.TextUtils;

/** After the one-pass prefetch of a link: the one-pass page, else the page of the account's phone or the help page. */
public final class YdAuthListener {
    private final MobileLinkActivity activity;
    private final LinkInfo linkInfo;

    public YdAuthListener(MobileLinkActivity activity, LinkInfo linkInfo) {
        this.activity = activity;
        this.linkInfo = linkInfo;
    }

    public void onReady() {
        LoadingManager.getInstance().hide();
        activity.navigator.navigate(PageFactory.createYdPhonePage(LoginScene.Link, "", activity.callback));
    }

    public void onFailed() {
        LoadingManager.getInstance().hide();
        activity.navigator.navigate(TextUtils.isEmpty(linkInfo.phone)
                ? PageFactory.createHelpPage(LoginScene.Link, "", activity.callback)
                : PageFactory.createVerifyPage(LoginScene.Link, "", activity.callback));
    }
}
