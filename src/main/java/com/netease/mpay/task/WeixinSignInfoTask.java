/*
 * Fetches the WeChat QR login signature for one login app id. BaseTask runs request on a
 * background thread, then on the UI thread it hands the returned WeixinSignInfo to the callback's
 * onSuccess, or a ServerException's code to onError.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.WeixinQrSignInfoRequest;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/** Fetches the signature a WeChat QR code login needs for the app. */
public class WeixinSignInfoTask extends BaseTask {
    private final String loginAppId;

    public WeixinSignInfoTask(Activity activity, String gameId, String userType, String loginAppId, TaskCallback<WeixinSignInfo> callback) {
        super(activity, gameId, userType, callback);
        this.loginAppId = loginAppId;
    }

    @Override
    protected WeixinSignInfo request(TaskContext context) throws ServerException {
        // getProfile first registers the device with the server when no device id is stored, so
        // this call can reach the server twice.
        return new ServerClient(activity, gameId, productId).execute(new WeixinQrSignInfoRequest(context.getProfile().deviceId, loginAppId));
    }
}
