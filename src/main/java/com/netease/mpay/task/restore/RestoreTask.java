/*
 * Asks the server for restore data for the current profile. It then stamps the profile's
 * openRecord with the current time and saves the profile through the account info store before
 * returning the response. If the request throws, the stamp and save are skipped.
 */
package com.netease.mpay.task.restore;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.restore.RestoreDataRequest;
import com.netease.mpay.server.response.restore.RestoreResponse;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class RestoreTask extends BaseTask {

    public RestoreTask(Activity activity, String gameId, String private_key, TaskCallback callback) {
        super(activity, gameId, private_key, callback);
    }

    @Override
    protected RestoreResponse request(TaskContext context) throws ServerException {
        AccountInfo2 ai = context.getProfile();
        ServerClient sc = new ServerClient(activity, this.gameId, this.productId);
        RestoreResponse response = sc.execute(new RestoreDataRequest(ai));
        // the app's first open is done: later opens back the accounts up instead
        ai.openRecord = String.valueOf(System.currentTimeMillis());
        context.execution.getAccountInfoStore().saveAccount(ai);
        return response;
    }
}
