/*
 * Sends a user name and password to the web login endpoint under the fixed product id "webLogin"
 * and returns the server's QrPayResponse.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.WebLoginRequest;
import com.netease.mpay.server.response.QrPayResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.ServerException;

public class WebLoginTask extends BaseTask {
    private String userName;
    private String password;

    public WebLoginTask(Activity activity, String appId, TaskCallback callback) {
        super(activity, appId, "webLogin", callback);
    }

    @Override
    protected QrPayResponse request(TaskContext context) throws ServerException {
        return  (QrPayResponse) new ServerClient(activity,gameId,productId).execute(
                new WebLoginRequest().withCredentials(userName, password));
    }

    /**
     * Needs to be called before the task runs, because otherwise request sends null credentials;
     * it returns this so it can be chained.
     */
    public WebLoginTask setCredentials(String userName, String password){
        this.userName = userName;
        this.password = password;
        return this;
    }
}
