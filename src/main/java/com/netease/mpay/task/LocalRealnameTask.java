/*
 * Produces a token response holding the stored profile's uid without any server call. request
 * reads the uid from the task context profile and returns it as the task result.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class LocalRealnameTask extends BaseTask {

    public LocalRealnameTask(Activity activity, String gameId, String channel, TaskCallback callback) {
        super(activity, gameId, channel, callback);
    }

    @Override
    protected TokenResp request(TaskContext context) throws ServerException {
        AccountInfo2 user = context.getProfile();
        return new TokenResp(user.uid);
    }

    public LocalRealnameTask enableRetry() {
        return this;
    }
}
