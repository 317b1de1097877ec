/*
 * Carries the inputs for the login screen: the server's page layout, channel lists, agreement
 * settings and app identifiers. It also holds saved accounts, a mock flag and a one-key token that
 * can be set after construction. The setters return this so calls can be chained, and the content
 * view reads the fields directly within the package.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.subview.OnePassLoginView;

import java.util.ArrayList;

public class LoginParams {
    final LoginEntrance.PresentPages loginResponse;
    final ArrayList channels;
    final ArrayList extraItems;
    final String userHint;
    final boolean ruleSelectedDefault;
    final String ruleText;
    final int appId;
    final int serverType;
    final int loginFlags;

    AccountRecord defaultAccount;
    AccountList accountList;

    boolean outAuthMock = false;
    /**
     * Volatile so that a token written on one thread is visible to readers on another; null means
     * no one-key token is held.
     */
    volatile OnePassLoginView.AccountInfo oneKeyToken;


    public LoginParams(LoginEntrance.PresentPages loginResponse,
                       ArrayList channels,
                       ArrayList extraItems,
                       String userHint,
                       boolean ruleSelectedDefault,
                       String ruleText,
                       int appId,
                       int serverType,
                       int loginFlags) {
        this.loginResponse = loginResponse;
        this.channels = channels;
        this.extraItems = extraItems;

        this.userHint = userHint;
        this.ruleSelectedDefault = ruleSelectedDefault;
        this.ruleText = ruleText;
        this.appId = appId;
        this.oneKeyToken = null;
        this.serverType = serverType;
        this.loginFlags = loginFlags;
    }

    public LoginParams setUserInfo(AccountRecord defaultAccount, AccountList history) {
        this.defaultAccount = defaultAccount;
        this.accountList = history;
        return this;
    }

    public boolean hasSingleQrcodeAccount() {
        // True only for exactly one non-null saved account whose login type is 17; a null list
        // gives false.
        return this.accountList != null && this.accountList.accounts.size() == 1 && this.accountList.accounts.get(0) != null && this.accountList.accounts.get(0).loginType == 17;
    }

    public boolean isAccountListEmpty() {
        // A missing list counts as empty.
        return this.accountList == null || this.accountList.accounts.isEmpty();
    }

    public LoginParams setOutAuthMock(boolean outAuthMock) {
        this.outAuthMock = outAuthMock;
        return this;
    }

    /**
     * Wraps the token with this instance's appId and replaces any token held before.
     */
    public LoginParams setOneKeyToken(String token, String from, String vendor) {
        this.oneKeyToken = new OnePassLoginView.AccountInfo(token, from, vendor, this.appId);
        return this;
    }

    public boolean isAuthEnabled() {
        return this.loginResponse.isFirstPageEmpty();
    }
}
