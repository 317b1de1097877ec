package com.netease.epay.sdk.face.net;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;

import org.json.JSONObject;

/**
 * The face provider's requests to the epay server.
 */
public class WebankBiz {
    /** Asks the server for the outcome of the face check of a verify id (fetch_face_result.htm). */
    public static void fetchFaceResult(FragmentActivity activity, JSONObject params, String bizType, String uuid,
                                       String verifyId, NetCallback<FetchFaceResultResp> callback) {
        LogicUtil.jsonPut(params, "bizType", bizType);
        LogicUtil.jsonPut(params, "uuid", uuid);
        LogicUtil.jsonPut(params, "verifyId", verifyId);
        HttpClient.startRequest("fetch_face_result.htm", params, false, activity, callback);
    }
}
