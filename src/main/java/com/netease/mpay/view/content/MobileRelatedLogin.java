/*
 * Shows an account-picking screen: bindViews hands the data, as SelectAccountView.AccountViewArgs,
 * and the listener, as its AccountSelectCallback side, to SelectAccountView.create and shows the
 * result. The host interface adds nothing of its own, so all selection events come from that view.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountListResponse;
import com.netease.mpay.view.subview.SelectAccountView;
import com.netease.mpay.widget.AgeTips;

public class MobileRelatedLogin extends BaseContent {

    public interface MobileRelatedLoginCallback extends ContentListener, SelectAccountView.AccountSelectCallback {
    }

    /**
     * Only passes its phone, back flag and account list up to AccountViewArgs, so the instance can
     * be cast back in bindViews.
     */
    public static class MobileRelatedLoginData extends SelectAccountView.AccountViewArgs {

        public MobileRelatedLoginData(String phone, boolean backFlag, AccountListResponse response) {
            super(phone, backFlag, response);
        }
    }

    public MobileRelatedLogin(Activity activity, MobileRelatedLoginData data, MobileRelatedLoginCallback listener, AgeTips.AgeTipsConfig ageTipsConfig) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_related_login2, ageTipsConfig);
    }

    @Override
    protected void bindViews() {
        SelectAccountView theAccountView = SelectAccountView.create(activity, (SelectAccountView.AccountViewArgs) data, ((SelectAccountView.AccountSelectCallback) listener));
        theAccountView.show();
    }
}
