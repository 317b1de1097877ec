/*
 * Runs a real-name face check in two stages. First a GLFaceTokenTask2 fetches a token from the
 * server for the game and session. Then the GLFaceDetectSDK runs face detection with that token,
 * and the result is passed to a RealNameCallback. The builder methods choose a scene string and
 * optional identity data to send with the token request. Each one overwrites both fields, so the
 * last call wins. VerifyScene parses a JSON description of the scene so that callers can feed it
 * to withScene.
 */
package com.netease.mpay.realname;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.glfacedetect.GLFaceDetectSDK;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.FaceDetectResultCallBack;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.GLFaceTokenTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.SdkBaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerifier {

    private final Activity activity;
    private final String gameId;
    private final String sessionId;
    /**
     * Defaults to "on_verify". This value reaches the token task only when faceData is set, so the
     * default scene is never sent.
     */
    private String scene;
    private GLFaceDetectData faceData;

    public RealNameVerifier(Activity activity, String gameId, String sessionId) {
        this.activity = activity;
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.scene = "on_verify";
        this.faceData = null;
    }

    public RealNameVerifier withRegisterData(GLFaceDetectData faceData) {
        this.scene = "on_register";
        this.faceData = faceData;
        return this;
    }

    /**
     * Only a register scene that carries face data changes anything. An "on_verify" scene leaves
     * any earlier scene and data as they are, rather than resetting them.
     */
    public RealNameVerifier withScene(VerifyScene verifyScene) {
        if ("on_register".equals(verifyScene.scene) && verifyScene.faceData != null) {
            return withRegisterData(verifyScene.faceData);
        }
        return this;
    }

    public RealNameVerifier withCustomVerifyData(GLFaceDetectData faceData) {
        this.scene = "on_game_custom_verify";
        this.faceData = faceData;
        return this;
    }

    public void startVerify(final RealNameCallback callback) {
        // When the face detection SDK is absent, the callback fails at once with code 8 and "not
        // support", and no network task starts.
        if (!ChannelSupport.hasFaceDetectSdk()) {
            callback.onFailure(8, "not support");
            return;
        }
        GLFaceTokenTask2 task = new GLFaceTokenTask2(activity, gameId, sessionId, new TaskCallback() {
            public void onTokenReceived(TokenResp tokenResp) {
                Logger2.d("GLFaceTokenTask onSuccess: " + tokenResp.token);
                // An empty or null token is treated as a server failure with code 5, and detection
                // is not started.
                if (TextUtils.isEmpty(tokenResp.token)) {
                    callback.onFailure(5, "server error");
                    return;
                }
                startFaceDetect(tokenResp.token, callback);
            }

            @Override
            public void onSuccess(Object result) {
                onTokenReceived((TokenResp) result);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String desc) {
                Logger2.d("GLFaceTokenTask onFailure: " + error + " " + desc);
                // Task errors are mapped to the public error codes before being passed on, with
                // the task's description unchanged.
                int err = MpayApi.ErrorCode.convertErrCode(error);
                callback.onFailure(err, desc);
            }
        });
        // The field is copied into a local once, so the null check and the setFaceData call see
        // the same value.
        GLFaceDetectData faceData = this.faceData;
        if (faceData != null) {
            task.setFaceData(scene, faceData);
        }
        task.execute();
    }

    /**
     * The SDK is initialised right before each start. The same token is handed back on both
     * success and failure, so the caller can tie the outcome to this request.
     */
    private void startFaceDetect(final String token, final RealNameCallback callback) {
        GLFaceDetectSDK.init(this.activity);
        FaceDetectData data = new FaceDetectData()
                .setToken(token)
                .setCameraPermissionDesc(getCameraPermissionDesc());
        GLFaceDetectSDK.start(activity, data, new FaceDetectResultCallBack() {
            @Override
            public void onResult(int ret, boolean isSuccess, String s) {
                Logger2.d("GLFaceDetectHandler: " + String.format("ret = %s, pass = %s, ext = %s", ret, isSuccess, s));
                if (isSuccess) {
                    callback.onSuccess(token);
                } else {
                    callback.onDetectFailed(token, ret, s);
                }
            }
        }, 0);
    }

    /**
     * The camera permission text comes from the SDK property under this key.
     */
    private static String getCameraPermissionDesc() {
        return SdkBaseUtils.getProp("GL_FACE_DETECT_CAMERA_PERMISSION_DESC", "");
    }

    public static class VerifyScene {
        private final String scene;
        private final GLFaceDetectData faceData;

        public VerifyScene(String scene, GLFaceDetectData faceData) {
            this.scene = scene;
            this.faceData = faceData;
        }

        /**
         * Returns null for empty input, malformed JSON, an unknown scene, or a register scene
         * missing any of realname, id_region or id_num. For example,
         * {"scene":"on_register","realname":"A","id_region":"B"} yields null because id_num is
         * empty.
         */
        public static VerifyScene parse(String json) {
            if (TextUtils.isEmpty(json)) return null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                String scene = jsonObject.optString("scene");
                if ("on_verify".equals(scene)) {
                    return new VerifyScene(scene, null);
                } else if ("on_register".equals(scene)) {
                    String name = jsonObject.optString("realname");
                    String id_region = jsonObject.optString("id_region");
                    String id_num = jsonObject.optString("id_num");
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id_region) || TextUtils.isEmpty(id_num)) {
                        return null;
                    }
                    GLFaceDetectData faceData = new GLFaceDetectData(name, id_region, id_num);
                    return new VerifyScene(scene, faceData);
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }

            return null;
        }
    }
}
