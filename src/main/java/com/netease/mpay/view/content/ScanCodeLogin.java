/*
 * Hosts the scan-code login screen in one of two forms, decided by whether the account list has
 * users: with users it inflates the with-user layout and shows a UserListLoginView, and otherwise
 * the none-user layout and an OutAuthLoginView. The host callback extends both view listeners, so
 * either view can be given it.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.AccountListUtils;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.subview.OutAuthLoginView;
import com.netease.mpay.view.subview.UserListLoginView;
import com.netease.mpay.widget.AgeTips;

public class ScanCodeLogin extends BaseContent {
    public static class ScanCodeLoginData extends UserListLoginView.LoginState {

        public ScanCodeLoginData(AccountRecord latest, AccountList accountList, String pttUsername, boolean addAnotherUser) {
            super(latest, accountList, pttUsername, addAnotherUser);
        }
    }

    public interface ScanCodeLoginCallback extends ContentListener, UserListLoginView.UserListListener, OutAuthLoginView.OutAuthLoginListener {

    }

    public ScanCodeLogin(Activity activity, ScanCodeLoginData loginData, ScanCodeLoginCallback listener, AgeTips.AgeTipsConfig ageTipsConfig) {
        // The layout must be picked inside the super call; bindViews repeats the same hasUsers
        // test so that the view matches the layout.
        super(activity, loginData, listener, AccountListUtils.hasUsers(loginData.account) ? R.layout.netease_mpay__login_scancode_login_with_user : R.layout.netease_mpay__login_scancode_login_none_user, ageTipsConfig);
    }

    @Override
    protected void bindViews() {
        setBackVisible(false);
        if (AccountListUtils.hasUsers(((ScanCodeLoginData) data).account)) {
            UserListLoginView theUserListView = new UserListLoginView(activity, (UserListLoginView.LoginState) data, (UserListLoginView.UserListListener) listener);
            theUserListView.show();
        } else {
            // This view gets null as its second argument and receives only the listener.
            OutAuthLoginView theOutAuthView = new OutAuthLoginView(activity, null, (OutAuthLoginView.OutAuthLoginListener) listener);
            theOutAuthView.show();
        }
    }
}
