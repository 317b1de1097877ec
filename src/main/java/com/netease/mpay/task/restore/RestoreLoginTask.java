/*
 * Uploads external login data for restore with one UploadDataRequest that combines the current
 * profile and the stored ExLoginData. It returns nothing, so a caller learns only whether the
 * upload ran without a ServerException.
 */
package com.netease.mpay.task.restore;

import android.app.Activity;

import com.netease.mpay.login.restore.ExLoginData;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.restore.UploadDataRequest;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class RestoreLoginTask extends BaseTask {

    /**
     * Final, so the same login data is uploaded each time request runs.
     */
    private final ExLoginData loginInfo;

    public RestoreLoginTask(Activity activity, String gameId, String params, ExLoginData loginInfo, TaskCallback callback) {
        super(activity, gameId, params, callback);
        this.loginInfo = loginInfo;
    }

    @Override
    protected Void request(TaskContext context) throws ServerException {
        ServerClient sc = new ServerClient(activity, this.gameId, this.productId);
        sc.execute(new UploadDataRequest(context.getProfile(), loginInfo));
        return null;
    }
}
