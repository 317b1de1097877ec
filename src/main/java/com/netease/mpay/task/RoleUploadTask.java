/*
 * Uploads a game role description for one account unless it was already sent, and reports the
 * outcome through its own two-method callback together with a user-facing message. request
 * validates the map, honours the upload switch from the pref store, skips the network when the
 * pref store already records the same role, and after a successful upload records the role so the
 * next call returns early. message starts as a warning text and is replaced on the uploaded paths;
 * onResult passes it on as desc for both success and error.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.RoleUploadRequest;
import com.netease.mpay.server.response.ParamsResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

import java.util.HashMap;
import java.util.Map;

public class RoleUploadTask extends BaseTask {

    private HashMap roleInfo;
    private String message;
    private RoleUploadCallback roleUploadCallback;
    private AccountRecord account;

    public interface RoleUploadCallback {
        void onSuccess(ParamsResp resp, String desc);
        void onError(TaskCallback.TaskError error,String message,String desc);
    }

    public RoleUploadTask(Activity activity, String appId,String productId, AccountRecord account,Map roleInfo, RoleUploadCallback roleUploadCallback) {
        // No TaskCallback goes to the base; results reach roleUploadCallback through onResult
        // instead.
        super(activity, appId, productId, null);
        // A shallow copy, so later changes to the caller's map do not alter what is sent; null
        // stays null and is rejected in request.
        this.roleInfo = roleInfo!=null ? new HashMap<Object, Object>(roleInfo) : null;
        this.roleUploadCallback = roleUploadCallback;
        this.account = account;

        message = PluginFacade.getText(activity, R.string.netease_mpay__warnning);


    }

    @Override
    protected ParamsResp request(TaskContext context) throws ServerException {
        ParamsResp resp = null;

        if(roleInfo==null){
            throw new ServerException.UnknownServerException(PluginFacade.getText(activity, R.string.netease_mpay__role_info_empty));
        }
        //角色id必填
        if(TextUtils.isEmpty((CharSequence)roleInfo.get("role_id"))){
            throw new ServerException.UnknownServerException(PluginFacade.getText(activity, R.string.netease_mpay__role_id_empty));
        }

        if(!context.execution.getPrefStore().getAccountInfo().roleUploadEnabled){
            // When uploading is disabled, onSuccess receives a null response.
            return null;
        }

        // A role already saved for this user id returns its own map wrapped as the response, with
        // no server call.
        if(context.execution.getPrefStore().isUploaded(account.userId, roleInfo)){
            message = PluginFacade.getText(activity, R.string.netease_mpay__role_upload)+account.userName;
            return new ParamsResp(roleInfo);
        }

        try {
            resp = (ParamsResp) new ServerClient(activity,gameId,productId).execute(
                                    new RoleUploadRequest(account.userId,context.getProfile().deviceId,context.getProfile().uniqueId,account.token, roleInfo));
            // Saved only after the server call returns, so a failed upload is sent again on the
            // next attempt.
            context.execution.getPrefStore().saveRole(account.userId, roleInfo);
            message = PluginFacade.getText(activity, R.string.netease_mpay__role_uploaded)+account.userName;
        } catch (ServerException e) {
            // Server errors are rethrown with code -1, keeping only the error message.
            throw new ServerException(-1,e.getErrorMessage());
        }

        return resp;
    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callback) {
        // The callback passed in is replaced by this adapter, so only roleUploadCallback sees the
        // result.
        super.onResult(result, new TaskCallback() {

            public void handleSuccess(ParamsResp resp){
                if(null != roleUploadCallback){
                    roleUploadCallback.onSuccess(resp, message);
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((ParamsResp)o);
            }

            @Override
            public void onError(TaskError error, String message) {
                if(null != roleUploadCallback){
                    // message here is the error text from the task, while
                    // RoleUploadTask.this.message is the task's own text passed as desc, which
                    // request only changes on its success paths.
                    roleUploadCallback.onError(error, message, RoleUploadTask.this.message);
                }
            }
        });

    }
}
