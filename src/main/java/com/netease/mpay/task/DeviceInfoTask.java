/*
 * Requests a pre-authorization token by sending device facts with the game id: the profile device
 * id and password level, the stored udid, the package name, the brand, the SDK level as text, the
 * OS name and the model.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.login.UrsPreauthTokenRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.widget.Base64Util;

public class DeviceInfoTask extends BaseTask {

    public DeviceInfoTask(Activity activity, String appId, TaskCallback callback) {
        // No product id is used here, so the server client is built with null.
        super(activity, appId, null, callback);
    }

    @Override
    protected TokenResp request(TaskContext context) throws ServerException {
        return (TokenResp) new ServerClient(activity,gameId,productId).execute(
                new UrsPreauthTokenRequest(gameId,context.getProfile().deviceId,
                        context.execution.getPrefStore().getUdid(activity),
                        activity.getPackageName(), Base64Util.getDeviceBrand((Context) activity), String.valueOf(Build.VERSION.SDK_INT), Base64Util.getOsName((Context) activity), Build.MODEL, context.getProfile().passwordLevel));
    }
}
