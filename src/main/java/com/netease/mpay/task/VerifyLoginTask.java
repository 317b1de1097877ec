/*
 * Posts the verify token and the profile's device id to "/api/users/login/verify" through an
 * anonymous ApiRequest. It turns the answer's "verified" field into a FlagResp. The constructor
 * always sets the task to the foreground, and the callback is typed to FlagResp.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/** Checks the token of a login verification the user finished on another device. */
public class VerifyLoginTask extends BaseTask {
    private final String verifyToken;

    public VerifyLoginTask(Activity activity, String gameId, String userType, String verifyToken, TaskCallback<FlagResp> callback) {
        super(activity, gameId, userType, callback);
        this.verifyToken = verifyToken;
        setForeground();
    }

    @Override
    protected FlagResp request(final TaskContext context) throws ServerException {
        // Kept in a final local so that the anonymous request's buildParams can use it.
        final String deviceId = context.getProfile().deviceId;
        return new ServerClient(activity, gameId, productId).execute(new ApiRequest(1, "/api/users/login/verify") {
            @Override
            public ArrayList<NameValuePair> buildParams(Context ctx) {
                // Only these two parameters are sent. No user id or login token is included.
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("device_id", deviceId));
                params.add(new NameValuePair("verify_token", verifyToken));
                return params;
            }

            @Override
            protected FlagResp parseResponse(Context ctx, JSONObject json) {
                // Only the verified flag is kept; any other fields of the answer are ignored.
                return new FlagResp(getBoolean(json, "verified"));
            }
        });
    }
}
