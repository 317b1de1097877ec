/*
 * Deletes local login data for one account and then logs it out on the server. The constructor
 * changes storage at once: with allAccounts it removes the record, and otherwise it calls
 * updateAccount and keeps the returned list. request() walks that list and clears each entry's
 * token, but it returns early when a loginType 1 entry's userId is among the stored type 1
 * accounts. That early return skips the remaining entries and the logout. Finally it sends a
 * LogoutRequest with the original record's token and userId.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LogoutRequest;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.store.AccountStore2;
import com.netease.mpay.task.core.BaseTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 删除所有关于当前登录账号的数据
 */
public class LoginInfoCleanupTask extends BaseTask {
    /**
     * Stays empty when allAccounts is true or the record has no userId, so request() then goes
     * straight to the logout step.
     */
    private ArrayList loginInfoList;
    private AccountRecord loginInfo;

    public LoginInfoCleanupTask(Activity activity, String appId, String appKey, AccountRecord loginInfo, boolean allAccounts) {
        super(activity, appId, appKey, null);
        this.loginInfo = loginInfo;
        this.loginInfoList = new ArrayList();
        if(null != loginInfo) {
            if (!TextUtils.isEmpty(loginInfo.userId)) {
                AccountStore2 store = new StorageManager2(activity, appId).getAccountStore();
                if (allAccounts) {
                    store.removeAccount(loginInfo.userId, loginInfo.token);
                } else {
                    // Runs only for a non-empty userId. The returned list is what request()
                    // iterates.
                    this.loginInfoList = store.updateAccount(loginInfo.userId, loginInfo.token);
                }
            }
        }
    }

    @Override
    protected Void request(TaskContext context) throws ServerException {
        for(Iterator it = this.loginInfoList.iterator(); it.hasNext();) {
            AccountRecord loginInfo = (AccountRecord) it.next();
            if(!TextUtils.isEmpty(loginInfo.userId) && !TextUtils.isEmpty(loginInfo.token)) {
                // For loginType 1 entries the type 1 account list is searched by userId. A match
                // ends request() with null, so no later entry is cleared and no logout is sent.
                if(1 == loginInfo.loginType) {
                    boolean exist = false;
                    ArrayList userList = context.execution.getAccountStore().getAccountsByType(1);
                    for(Iterator iteUser = userList.iterator(); iteUser.hasNext();) {
                        AccountRecord loginInfoUser = (AccountRecord) iteUser.next();
                        if(TextUtils.equals(loginInfo.userId, loginInfoUser.userId)) {
                            exist = true;
                            break;
                        }
                    }
                    if(exist) {
                        return null;
                    }
                }
                context.execution.getAccountStore().updateAccount(loginInfo.userId, null);
            }
        }
        // The logout needs both userId and token of the record given to the constructor, and it is
        // sent on the allAccounts path as well.
        if(null != this.loginInfo && !TextUtils.isEmpty(this.loginInfo.userId) && !TextUtils.isEmpty(this.loginInfo.token)) {
            // tell the server.
            ServerClient serverClient = new ServerClient(activity, gameId, productId);
            LogoutRequest logoutRequest = new LogoutRequest(gameId, context.getProfile().deviceId,
                    context.getProfile().clientId, this.loginInfo.token, this.loginInfo.userId);
            // A ServerException from the logout propagates out of request().
            serverClient.execute(logoutRequest);
        }
        return null;
    }
}
