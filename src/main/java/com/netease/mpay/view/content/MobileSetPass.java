/*
 * Hosts the screen for setting a password on a phone account: the phone string is kept as the
 * content data, and bindViews hides the back control and shows a SetMobilePassView built from that
 * phone and the listener.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.SetMobilePassView;

public class MobileSetPass extends BaseContent {
    public interface MobileSetPassCallback extends ContentListener, SetMobilePassView.SetPassCallback {
    }

    public MobileSetPass(Activity activity, String phone, MobileSetPassCallback listener) {
        super(activity, phone, listener, R.layout.netease_mpay__mobile_set_pass);
    }

    @Override
    protected void bindViews() {
        setBackVisible(false);
        (new SetMobilePassView(activity, ((String) data), (SetMobilePassView.SetPassCallback) listener)).show();
    }
}
