/*
 * Updates the one-click mobile login link for the stored account on the server, then copies the
 * server's answer into the local account record when the answer is a known value.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.mobilelink.UpdateRlStatusRequest;
import com.netease.mpay.server.response.IntegerResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.ServerException;

public class MobileLinkTask extends StoredAccountTask {
    private boolean bindFlag;
    private String mobileToken;

    public MobileLinkTask(Activity activity, String appId, String productId,
                          boolean bindFlag,String mobileToken,TaskCallback callback) {
        super(activity, appId, productId, callback);

        this.bindFlag = bindFlag;
        this.mobileToken = mobileToken;
    }

    @Override
    protected IntegerResp executeTask(TaskContext context) throws ServerException {
        IntegerResp resp = (IntegerResp) new ServerClient(activity, gameId, productId).execute(
                new UpdateRlStatusRequest(context.getProfile().deviceId, storedAccount.userId, storedAccount.token, bindFlag,mobileToken));

        // Only 0 and 1 are understood. Any other value, for example 2, leaves mobileLink null, so
        // the local record is not touched, though the response is still returned.
        Boolean mobileLink = null;
        if(resp.value==0){
            mobileLink = false;
        }else if(resp.value==1){
            mobileLink = true;
        }

        // 更新一键登陆绑定状态
        if(mobileLink!=null){

            // Re-reads the record by user id and saves it back for this product, so relatedLogin
            // is the only field changed here.
            AccountRecord ac = context.execution.getAccountStore().getAccount(storedAccount.userId);
            ac.relatedLogin = mobileLink;
            context.execution.getAccountStore().saveAccount(ac,productId,true);
        }

        return resp;
    }
}
