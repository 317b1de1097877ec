/*
 * Account-and-password login page: it sets the back button by login mode and then lets
 * UrsLoginSubView draw and handle the form, with the host listener also serving as the sub-view's
 * callback.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.view.subview.UrsLoginSubView;
import com.netease.mpay.widget.AgeTips;

public class UrsLoginContent extends BaseContent {

    public interface UrsLoginHostListener extends ContentListener, UrsLoginSubView.UrsLoginCallback {
    }

    public static class UrsLoginSettings extends UrsLoginSubView.UrsLoginParams {
        public UrsLoginSettings(boolean remembered, String username) {
            super(remembered, username);
        }
    }

    public UrsLoginContent(Activity activity, UrsLoginSettings data, UrsLoginHostListener listener, AgeTips.AgeTipsConfig tipsConfig) {
        super(activity, data, listener, R.layout.netease_mpay__login_urs_login, tipsConfig);
    }

    /**
     * Back is hidden when SdkContext reports a designated login, which overrides the visible
     * default from show().
     */
    private void refreshRememberState() {
        setBackVisible(!SdkContext.getInstance().isDesignatedLogin());
    }

    @Override
    protected void bindViews() {
        refreshRememberState();
        // data must be UrsLoginSettings, which is a UrsLoginParams; the listener cast holds
        // because UrsLoginHostListener extends UrsLoginCallback.
        new UrsLoginSubView(activity,
                (UrsLoginSubView.UrsLoginParams) data,
                (UrsLoginSubView.UrsLoginCallback) listener).show();
    }
}
