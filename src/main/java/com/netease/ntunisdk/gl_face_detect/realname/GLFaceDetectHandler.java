/*
 * Runs a face-verification flow for an Activity. It checks that the face-detect SDK classes are
 * present, asks the server for a face token through GLFaceTokenTask, then starts GLFaceDetectSDK
 * with that token and reports the outcome to a GLFaceDetectCallback. The scene defaults to
 * on_verify; the add methods switch it and attach identity data, which is sent with the token
 * request only when data is present. FaceDetectParams turns a JSON string into those settings for
 * addFaceDetectParams. Failures use code 8 when the libraries are missing and 5 when the server
 * returns an empty token; other token-task codes pass through unchanged.
 */
package com.netease.ntunisdk.gl_face_detect.realname;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.glfacedetect.GLFaceDetectSDK;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.FaceDetectResultCallBack;
import com.netease.glfacedetect.video.utils.DLog;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.gl_face_detect.Consts;
import com.netease.ntunisdk.gl_face_detect.Utils;
import com.netease.ntunisdk.gl_face_detect.task.GLFaceTokenTask;
import com.netease.ntunisdk.gl_face_detect.task.ServerApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GLFaceDetectHandler {
    public static final String TAG = "GLFaceDetectHandler: ";

    private final Activity mActivity;
    private String mScene;
    private GLFaceDetectData mFaceDetectData;

    public static void init() {
        // Either the SDK DEBUG_MODE property set to 1 or the UniSdk debug flag turns on the face
        // SDK's own logging.
        if (Utils.isDebugMode() || UniSdkUtils.isDebug) {
            UniSdkUtils.d(TAG, "init... debug mode");
            DLog.enableLog();
        }
    }

    public GLFaceDetectHandler(Activity activity) {
        mActivity = activity;
        mScene = Scene.ON_VERIFY;
        mFaceDetectData = null;
    }

    /**
     * Only an on_register scene with data changes state; on_verify params, or on_register without
     * data, leave the handler as it was.
     */
    public GLFaceDetectHandler addFaceDetectParams(FaceDetectParams params){
        if (Scene.ON_REGISTER.equals(params.scene)
                && params.data != null){
            return addOnRegisterScene(params.data);
        }
        return this;
    }

    public GLFaceDetectHandler addOnRegisterScene(GLFaceDetectData data){
        mScene = Scene.ON_REGISTER;
        mFaceDetectData = data;
        return this;
    }

    public GLFaceDetectHandler addOnCustomVerifyScene(GLFaceDetectData data){
        mScene = Scene.ON_GAME_CUSTOM_VERIFY;
        mFaceDetectData = data;
        return this;
    }

    public void openGLFaceDetect(final GLFaceDetectCallback callback) {

        if (!Utils.isSupportGLFaceDetect()) {
            callback.onFailure(8, "not support");
            return;
        }

        GLFaceTokenTask glFaceTokenTask = new GLFaceTokenTask(new ServerApiCallback<String>() {
            @Override
            public void onSuccess(String token) {
                UniSdkUtils.d(TAG, "GLFaceTokenTask onSuccess: " + token);
                if (TextUtils.isEmpty(token)) {
                    callback.onFailure(5, "server error");
                    return;
                }
                openGLFaceDetectSDK(token, callback);
            }

            @Override
            public void onFailure(int errorCode, String failReason) {
                UniSdkUtils.d(TAG, "GLFaceTokenTask onFailure: " + errorCode + " " + failReason);
                callback.onFailure(errorCode, failReason);
            }
        });

        // With no data attached, the task runs without scene, name or ID set, so those body fields
        // stay null.
        if (mFaceDetectData != null) {
            glFaceTokenTask.addGLFaceDetectData(mScene, mFaceDetectData);
        }
        glFaceTokenTask.execute();
    }

    private void openGLFaceDetectSDK(final String faceToken, final GLFaceDetectCallback callback) {
        GLFaceDetectSDK.init(mActivity);
        FaceDetectData data = new FaceDetectData()
                .setToken(faceToken)
                .setCameraPermissionDesc(getCameraPermissionDesc());

        GLFaceDetectSDK.start(mActivity, data, new FaceDetectResultCallBack() {
            @Override
            public void onResult(int i, boolean b, String s) {
                UniSdkUtils.d(TAG, String.format("ret = %s, pass = %s, ext = %s", i, b, s));
                // A passing result returns the server face token, not the SDK's ext string. A
                // failed one still passes the token, together with the SDK's result code and ext.
                if (b) {
                    callback.onSuccess(faceToken);
                } else {
                    callback.onGLFaceSDKFailure(faceToken, i, s);
                }
            }
        }, 0);
    }

    private static String getCameraPermissionDesc() {
        // Falls back to an empty string when the property is unset.
        return SdkMgr.getInst().getPropStr(Consts.GL_FACE_DETECT_CAMERA_PERMISSION_DESC, "");
    }

    public static class Scene {
        public static final String ON_VERIFY = "on_verify";
        public static final String ON_REGISTER = "on_register";
        public static final String ON_GAME_CUSTOM_VERIFY = "on_game_custom_verify";
    }

    public static class FaceDetectParams {
        private static final String SCENE = "scene";
        private static final String REALNAME = "realname";
        private static final String ID_NUM = "id_num";
        private static final String ID_REGION = "id_region";

        private final String scene;
        private final GLFaceDetectData data;

        public FaceDetectParams(String scene, GLFaceDetectData data) {
            this.scene = scene;
            this.data = data;
        }

        /**
         * Returns null in four cases: empty input, malformed JSON, an unknown scene, or
         * on_register missing any of realname, id_region or id_num. on_verify needs no other
         * fields. For example, {"scene":"on_register","realname":"A","id_num":"1"} returns null
         * because id_region is empty.
         */
        public static FaceDetectParams parseParams(String params){
            if (TextUtils.isEmpty(params)) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(params);
                String scene = json.optString(SCENE);
                if (Scene.ON_VERIFY.equals(scene)) {
                    return new FaceDetectParams(scene, null);
                } else if (Scene.ON_REGISTER.equals(scene)) {
                    String realName = json.optString(REALNAME);
                    String idRegion = json.optString(ID_REGION);
                    String idNum = json.optString(ID_NUM);
                    if (TextUtils.isEmpty(realName)
                            || TextUtils.isEmpty(idRegion)
                            || TextUtils.isEmpty(idNum)) {
                        return null;
                    }
                    GLFaceDetectData data = new GLFaceDetectData(realName, idRegion, idNum);
                    return new FaceDetectParams(scene, data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
