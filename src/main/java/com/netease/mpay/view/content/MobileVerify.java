/*
 * Hosts the phone-verification screen: bindViews hides the back control and shows a
 * MobileVerifyView built from the data, cast to VerifyArgs, and the listener, cast to
 * VerifyCallback.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.MobileVerifyView;

public class MobileVerify extends BaseContent {
    public interface MobileVerifyCallback extends ContentListener, MobileVerifyView.VerifyCallback {
    }

    /**
     * Adds nothing to VerifyArgs; it only names the argument type this screen's constructor
     * accepts.
     */
    public static class MobileVerifyData extends MobileVerifyView.VerifyArgs {

        public MobileVerifyData(String phone, boolean hasGuestWebAttach) {
            super(phone, hasGuestWebAttach);
        }
    }

    public MobileVerify(Activity activity, MobileVerifyData arg, MobileVerifyCallback listener) {
        super(activity, arg, listener, R.layout.netease_mpay__mobile_verify);
    }

    @Override
    protected void bindViews() {
        setBackVisible(false);
        (new MobileVerifyView(activity, ((MobileVerifyView.VerifyArgs) data), ((MobileVerifyView.VerifyCallback) listener))).show();
    }
}
