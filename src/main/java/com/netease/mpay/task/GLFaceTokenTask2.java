/*
 * Requests a face-verification token for the stored account, and the task always runs in the
 * foreground. Callers may chain setFaceData before executing to set the scene and identity fields.
 * executeTask sends them with the device id, user id and token in a FaceTokenRequest and returns
 * the reply as a TokenResp.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.realname.FaceTokenRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.TaskCallback;

public class GLFaceTokenTask2 extends StoredAccountTask {

    /**
     * Stays "on_verify" when setFaceData is never called; the name and id fields are then null in
     * the request.
     */
    private String scene = "on_verify";
    private String realName;
    private String idRegion;
    private String idNumber;

    public GLFaceTokenTask2(Activity context, String appId, String channel, TaskCallback callback) {
        super(context, appId, channel, callback);
        setForeground();
    }

    /**
     * Only affects the request if called before the task executes, since executeTask reads the
     * fields then; a null faceData throws NullPointerException.
     */
    public GLFaceTokenTask2 setFaceData(String scene, GLFaceDetectData faceData) {
        this.scene = scene;
        this.realName = faceData.realname;
        this.idRegion = faceData.idRegion;
        this.idNumber = faceData.idNum;

        return this;
    }

    @Override
    protected TokenResp executeTask(TaskContext context) throws ServerException {
        FaceTokenRequest request = new FaceTokenRequest(context.getProfile().deviceId,
                storedAccount.userId, storedAccount.token, scene, realName, idRegion, idNumber
        );

        ServerClient serverClient = new ServerClient(activity, super.gameId, super.productId);
        return (TokenResp) serverClient.execute(request);
    }
}
