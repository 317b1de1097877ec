/*
 * SMS login page: the account string passed in becomes data, and SmsLoginSubView draws the form
 * with the host listener as its callback.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.SmsLoginSubView;
import com.netease.mpay.widget.AgeTips;

public class UrsSmsLoginContent extends BaseContent {

    public interface UrsSmsLoginHostListener extends ContentListener, SmsLoginSubView.SmsLoginCallback {
    }

    public UrsSmsLoginContent(Activity activity, String account, UrsSmsLoginHostListener listener, AgeTips.AgeTipsConfig tipsConfig) {
        super(activity, account, listener, R.layout.netease_mpay__login_urs_login_sms, tipsConfig);
    }

    @Override
    protected void bindViews() {
        // Back and close stay visible as show() set them.
        new SmsLoginSubView(activity, (String) data, (SmsLoginSubView.SmsLoginCallback) listener).show();
    }
}
