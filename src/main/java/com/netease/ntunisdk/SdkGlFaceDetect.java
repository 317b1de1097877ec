/*
 * Runs a face-detection check on request and reports the outcome to the host. extendFunc accepts
 * only the methodId "startGLFaceDetect". startGLFaceDetect builds GLFaceDetectData from realname,
 * idNum and idRegion. startGLFaceDetectImpl then requires login and data, and unless disabled,
 * runs RealnameMatchTask before openGLFaceDetect drives GLFaceDetectHandler. Each step that stops
 * reports one integer status through a single GLFaceDetectCallback2, which adds "status" (plus
 * "face_detect_code" and "token" when present) to the request JSON and sends it with
 * extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.gl_face_detect.Utils;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectCallback;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectCallback2;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectHandler;
import com.netease.ntunisdk.gl_face_detect.task.RealnameMatchTask;
import com.netease.ntunisdk.gl_face_detect.task.ServerApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkGlFaceDetect extends SdkBase {
    public final static String TAG = "UniSDK GlFaceDetect";

    private static final String VER = "1.2.2";
    private static final String CHANNEL = "netease_gl_face_detect";

    public SdkGlFaceDetect(Context ctx) {
        super(ctx);

        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener finishInitListener) {
        UniSdkUtils.d(TAG, "init...");

        GLFaceDetectHandler.init();

        UniSdkUtils.d(TAG, "GlFaceDetect.onInitFinish: OK");
        onInitFinish(finishInitListener, 0);
    }

    /**
     * The listener is null-checked here; init always passes code 0.
     */
    private void onInitFinish(OnFinishInitListener finishInitListener,int code) {
        if(finishInitListener==null){
            return;
        }
        finishInitListener.finishInit(code);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * Login is not handled by this channel, so both session and uid are null.
     */
    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public void extendFunc(String paramString) {
        try {
            JSONObject params = new JSONObject(paramString);
            String methodId = params.optString("methodId");

            UniSdkUtils.d(TAG, "extendFunc: " + methodId + " " + paramString);

            // The methodId match ignores case and there is no channel filter. Other methods are
            // ignored, and a string that is not JSON is only logged, so the host gets no reply.
            if ("startGLFaceDetect".equalsIgnoreCase(methodId)) {
                startGLFaceDetect(params);
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    /**
     * {"methodId":"startGLFaceDetect",
     * "realname":"...",
     * "idNum":"...",
     * "idRegion":"86",
     * "disableRealnameMatch":false
     * }
     * {
     * "status":0,
     * "face_detect_code" :0，
     * "token": "token"
     * }
     */
    private void startGLFaceDetect(final JSONObject obj) {
        // This branch returns without calling extendFuncCall, so the caller receives no status.
        if (Utils.isNeteaseChannel()) {
            /**
             * 网易渠道不支持
             */
            UniSdkUtils.d(TAG, "call startGLFaceDetect, user netease channel, ignore");
            return;
        }

        // optBoolean defaults to false, so name/ID matching runs unless the request sets the flag
        // to true.
        final boolean disableRealnameMatch = obj.optBoolean("disableRealnameMatch");

        String realname = obj.optString("realname");
        String idNum = obj.optString("idNum");
        // idRegion falls back to "86" only when the key is absent.
        String idRegion = obj.optString("idRegion", "86");

        // Data is null only when both realname and idNum are empty. If just one is given, the
        // object is still built with the other as an empty string.
        GLFaceDetectData data = TextUtils.isEmpty(realname) && TextUtils.isEmpty(idNum)
                ? null
                : new GLFaceDetectData(realname, idRegion, idNum);

        GLFaceDetectCallback2 wrapperCallback = new GLFaceDetectCallback2() {
            @Override
            public void onFinish(int code, Integer faceDetectCode, String token) {
                UniSdkUtils.d(TAG, "startGLFaceDetect onFinish : code = " + code
                        + ", faceDetectCode = " + faceDetectCode
                        + ", token = " + token);

                // The request object itself is filled and sent, so the reply still carries
                // methodId, realname, idNum and any other keys the caller supplied.
                returnDetectResult(obj, code, faceDetectCode, token);
            }

            // face_detect_code is added only when not null and token only when non-empty. A caller
            // who is not logged in therefore gets the request plus "status":4 alone.
            public void returnDetectResult(JSONObject retData,
                                           int status, Integer faceDetectCode, String token) {
                try {
                    UniSdkUtils.d(TAG, "startGLFaceDetect-returnOpenResult:" + status);
                    retData.put("status", status);
                    if (faceDetectCode != null) {
                        retData.put("face_detect_code", faceDetectCode);
                    }
                    if (!TextUtils.isEmpty(token)) {
                        retData.put("token", token);
                    }
                    SdkGlFaceDetect.this.extendFuncCall(retData.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "startGLFaceDetect-returnOpenResult JSONException:" + e.getMessage());
                }
            }
        };

        startGLFaceDetectImpl(data, wrapperCallback, disableRealnameMatch);
    }

    private void startGLFaceDetectImpl(
            final GLFaceDetectData data,
            final GLFaceDetectCallback2 callback,
            final boolean disableRealnameMatch) {

        // Login is checked before data, so a request with neither login nor name/ID reports 4, not
        // 11.
        if (!SdkMgr.getInst().hasLogin()) {
            callback.onFinish(4, null, "");
            return;
        }

        if (data == null) {
            callback.onFinish(11, null, "");
            return;
        }

        /**
         * 1.检查姓名和身份证号，除非跳过此步骤
         */
        if (disableRealnameMatch) {
            openGLFaceDetect(data, callback);
        } else {
            // The match result arrives asynchronously: true opens face detection, false reports
            // 12, and a failure forwards the task's own errorCode as the status.
            new RealnameMatchTask(data.realname, data.idNum, new ServerApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isNameIdMatched) {
                    UniSdkUtils.d(TAG, "RealnameMatchTask onSuccess: " + isNameIdMatched);
                    if (isNameIdMatched) {
                        openGLFaceDetect(data, callback);
                    } else {
                        callback.onFinish(12, null, "");
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    UniSdkUtils.d(TAG, "RealnameMatchTask onFailure: " + errorCode + " " + errorMsg);
                    callback.onFinish(errorCode, null, "");
                }
            }).execute();
        }
    }

    /**
     * 2.姓名和身份证号校验通过后，拉起人脸检测
     */
    private void openGLFaceDetect(
            final GLFaceDetectData data,
            final GLFaceDetectCallback2 callback) {
        // myCtx is cast to Activity, so this path requires the SDK to have been created with an
        // Activity context. The scene data is added before openGLFaceDetect starts the flow.
        GLFaceDetectHandler faceDetectHandler = new GLFaceDetectHandler((Activity) myCtx);
        faceDetectHandler.addOnCustomVerifyScene(data);
        faceDetectHandler.openGLFaceDetect(new GLFaceDetectCallback() {
            @Override
            public void onSuccess(String token) {
                UniSdkUtils.d(TAG, "startGLFaceDetect onSuccess : " + token);
                // Success reports status 0 with the token and no face_detect_code.
                callback.onFinish(0, null, token);
            }

            @Override
            public void onGLFaceSDKFailure(String token, int faceDetectCode, String parsedRes) {
                UniSdkUtils.d(TAG, "startGLFaceDetect onGLFaceSDKFailure : "
                        + "faceToken = " + token
                        + ", rawCode = " + faceDetectCode
                        + ", rawExt = " + parsedRes);

                // This is the only path that sets face_detect_code: status 3 with the handler's
                // raw code and token.
                callback.onFinish(3, faceDetectCode, token);
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, "startGLFaceDetect onFailure : code = " + code + ", msg = " + msg);
                // A failure code of 8 maps to status 1, and every other code maps to 2; for
                // example, code 5 gives 2.
                int status = (code == 8)
                        ? 1
                        : 2;

                callback.onFinish(status, null, "");
            }
        });
    }
}
