/*
 * Fetches a face token from the face server. execute builds a JSON body of scene, identity, game
 * id, channels and access token, then POSTs it through the "PAY" HTTPQueue with no retries. When
 * the response code is 0, the face_token goes to the callback; any other outcome, including an
 * empty or unparsable response, reports failure 5. addGLFaceDetectData must be called before
 * execute, since the body is built inside execute.
 */
package com.netease.ntunisdk.gl_face_detect.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.gl_face_detect.Consts;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;

import org.json.JSONException;
import org.json.JSONObject;

public class GLFaceTokenTask extends BaseTask<String> {
    public static final String TAG = "GLFaceTokenTask: ";

    private String mScene;
    private String mRealname;
    private String mIdNum;

    public GLFaceTokenTask(ServerApiCallback<String> callback) {
        super(callback);
    }

    /**
     * Copies realname and idNum out of data, so data must be non-null.
     */
    public GLFaceTokenTask addGLFaceDetectData(String scene, GLFaceDetectData data){
        mScene = scene;
        mRealname = data.realname;
        mIdNum = data.idNum;
        return this;
    }

    @Override
    public void execute() {

        // switch to the test server when the GAS3 url points to a test environment
        checkServerUrl();

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(buildBody());

        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String s, String s1) {
                UniSdkUtils.d(TAG, "processResult: " + s);
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        // A missing code throws JSONException and falls through to the failure
                        // below, as does a missing face_token on code 0. Code 0 with an empty
                        // token still goes to onSuccess, and GLFaceDetectHandler then rejects it.
                        int code = jsonObject.getInt(Consts.CODE);
                        if (code == 0) {
                            String token = jsonObject.getString(Consts.FACE_TOKEN);
                            mCallback.onSuccess(token);
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, e.getMessage());
                }
                mCallback.onFailure(5, "server error");
                return false;
            }
        };

        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put(Consts.SCENE, mScene);
            json.put(Consts.REALNAME, mRealname);
            json.put(Consts.ID_NUM, mIdNum);
            json.put(Consts.GAME_ID, SdkMgr.getInst().getPropStr("JF_GAMEID"));
            json.put(Consts.LOGIN_CHANNEL, SdkMgr.getInst().getChannel());
            json.put(Consts.APP_CHANNEL, SdkMgr.getInst().getAppChannel());

            String accessToken = SdkMgr.getInst().getPropStr("UNISDK_JF_ACCESS_TOKEN");
            // The GAS token is used only when the access-token property is empty.
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS_TOKEN");
            }
            json.put(Consts.GAS_ACCESS_TOKEN, accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private String buildUrl() {
        // path() replaces any path already in SERVER_URL, so the request goes to the prefix's host
        // with the get_ds_token path.
        Uri uri = Uri.parse(Consts.SERVER_URL)
                .buildUpon()
                .path(Consts.API_GET_DS_TOKEN)
                .build();
        return uri.toString();
    }

    private static void checkServerUrl() {
        String gasUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        if (TextUtils.isEmpty(gasUrl)) {
            UniSdkUtils.d(TAG, "gas3Url empty, skip check.");
            return;
        }
        // Any occurrence of "test" in the URL matches, for example a host containing "gas3-test".
        // Nothing here resets SERVER_URL to production when the check does not match.
        if (gasUrl.contains("test")) {
            Consts.SERVER_URL = Consts.TEST_URL_PREFIX;
        }
    }
}
