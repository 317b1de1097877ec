/*
 * Sends the given URS device id, together with the game id and the whole device profile, in one
 * transform request. It then repackages the answer as a CredentialResp. The task passes null as
 * the user type to BaseTask.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.TransformUrsRequest;
import com.netease.mpay.server.response.CredentialResp;
import com.netease.mpay.server.response.DeviceResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Base64Util;

/** Gets the device's URS device credentials (its URS device id and key) from the server. */
public class UrsDeviceIdTask extends BaseTask {
    private final String ursDeviceId;

    public UrsDeviceIdTask(Activity activity, String gameId, String ursDeviceId, TaskCallback callback) {
        super(activity, gameId, null, callback);
        this.ursDeviceId = ursDeviceId;
    }

    @Override
    protected CredentialResp request(TaskContext context) throws ServerException {
        DeviceResponse device = new ServerClient(activity, gameId, productId).execute(new TransformUrsRequest(gameId, context.getProfile(), ursDeviceId));
        // The id is handed on as returned. Only the key goes through Base64Util.encode, so callers
        // receive the key as text.
        return new CredentialResp(device.ursDeviceId, Base64Util.encode(device.ursDeviceKey));
    }
}
