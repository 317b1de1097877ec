/*
 * Connects a string-keyed extension-call interface to a CCRecord game recorder. extendFunc routes
 * each methodId to a handler. The handler checks its JSON input, calls the recorder, and reports
 * either through UniCallbackInfo or by writing fields such as "result" into the JSON. The recorder
 * and the RGBA buffer are static, so all instances and the static push helpers share them; init
 * must run first, and otherwise every handler that checks for the recorder answers code 3.
 * Starting a capture can finish later: a microphone permission request or a screen projection
 * request returns early, and the outcome is sent afterwards through extendFuncCall. Recorder
 * events and permission results are also forwarded as JSON messages.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.os.Build;
import android.text.TextUtils;

import com.netease.cc.CCRecord;
import com.netease.cc.Constants;
import com.netease.cc.ICCRecord;
import com.netease.cc.RecordConfig;
import com.netease.cc.ccvkimage.CCHBuffer;
import com.netease.cc.ccvkimage.CCVkImage;
import com.netease.cc.mediaprojection.MediaProjectionUtils;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Registered as the recorder's JSON callback during init, and receives permission results from
 * PermissionUtil.
 */
public class UniCcMomentImplV2 implements ICCRecord.CCGameRecordCallback, PermissionUtil.RequestPermissionResult{

    private static final String TAG = UniCcMomentImplV2.class.getSimpleName();

    /**
     * Shared by every instance and by the static push helpers. Init sets it; unInit and exit clear
     * it. A null value means "not initialized", and checkCcRecorderVideo tests exactly that.
     */
    private static CCRecord ccRecord;

    /**
     * Created only when a capture starts with a "jsonRGBA" description. Both ccPushRGBA and
     * pushGameRGBAData write frames into it, and it is dropped together with the recorder.
     */
    private static CCHBuffer cchBuffer;

    private final SdkBase sdkInst;
    /**
     * Used as the host for permission checks and for media projection requests.
     */
    private final Activity activity;

    /**
     * Per instance, unlike the recorder; freed by releaseCCVkImage, exit or a new Vulkan capture
     * start, not by ccGameRecordUnInit.
     */
    private CCVkImage ccVkImage;
    /**
     * Guards the replacement and release of ccVkImage.
     */
    private final Object ccVkImageLock = new Object();

    /**
     * Set as soon as a LUT init request is passed to the recorder, not when the filter result
     * arrives. Cleared by the LUT release. While it is false, the update handler refuses to run.
     */
    private boolean isLUTInit = false;

    public UniCcMomentImplV2(SdkBase sdkInst, Activity activity) {
        this.sdkInst = sdkInst;
        this.activity = activity;
    }

    /**
     * Sends a JSON string to the SDK; every asynchronous result in this class reaches the game
     * this way.
     */
    public void extendFuncCall(String arg) {
        sdkInst.extendFuncCall(arg);
    }

    /**
     * Returns true when methodId is handled here and false otherwise, so the caller can try other
     * handlers. Synchronous handlers report through callbackInfo and by changing jsonObject in
     * place. objects carries arguments that JSON cannot hold, such as byte arrays, texture ids,
     * EGL contexts and Method holders. Exceptions thrown by handlers pass up to the caller.
     */
    public boolean extendFunc(JSONObject jsonObject, String methodId, UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        switch (methodId) {
            case "ccGameRecordInit":
                ccGameRecordInit(jsonObject, callbackInfo);
                return true;
            case "ccGameRecordStartRecord":
                ccGameRecordStartRecord(jsonObject, callbackInfo);
                return true;
            case "ccGameRecordStartCapture":
                // Passes permissionGranted false so that a microphone capture first checks the
                // RECORD_AUDIO permission.
                ccGameRecordStartCapture(jsonObject, callbackInfo, false, objects);
                return true;
            case "ccGameRecordStop":
                ccGameRecordStop(jsonObject, callbackInfo);
                return true;
            case "ccGameRecordExecuteCommand":
                ccGameRecordExecuteCommand(jsonObject, callbackInfo);
                return true;
            case "ccGameRecordUnInit":
                ccGameRecordUnInit(callbackInfo);
                return true;
            case "ccPushRGBA":
                ccPushRGBA(jsonObject, callbackInfo, objects);
                return true;
            case "ccPushRGBAEfficiently":
                ccPushRGBAEfficiently(callbackInfo, objects);
                return true;
            case "pushGameVoiceData":
                pushGameVoiceData(jsonObject, callbackInfo, objects);
                return true;
            case "pushGameVoiceDataEfficiently":
                pushGameVoiceDataEfficiently(callbackInfo, objects);
                return true;
            case "ccGameRecordInitLUTFilter":
                // The LUT "init" id maps to the recorder call that processes a texture through the
                // LUT.
                ccGameRecordProcessTextureWithLut(jsonObject, callbackInfo, objects);
                return true;
            case "ccGameRecordUpdateLUTFilter":
                ccGameRecordUpdateTextureWithLut(jsonObject, callbackInfo);
                return true;
            case "ccGameRecordDestroyLUTFilter":
                ccGameRecordReleaseLutResources(callbackInfo);
                return true;
            case "requestPermission":
                checkRequestPermissionResult(jsonObject, callbackInfo);
                return true;
            case "releaseCCVkImage":
                releaseCCVkImage();
                return true;
            case "enableNewPermissionPolicy":
                enableNewPermissionPolicy(jsonObject, callbackInfo);
                return true;
        }
        return false;
    }

    /**
     * Below API 21 it answers 998 and does nothing else. Otherwise it adds the game id from the
     * JF_GAMEID property as "projectID" into jsonParam, creates a fresh CCRecord that replaces the
     * static one, and writes the recorder's return code into jsonObject "result".
     */
    private void ccGameRecordInit(JSONObject jsonObject, UniCallbackInfo callbackInfo) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callbackInfo.respCode = 998;
            callbackInfo.respMsg = "unsupported android version";
            return;
        }
        String paramName = "jsonParam";
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonObject, paramName);
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        jsonParam.put("projectID", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        CmLog.d(TAG, "ccGameRecordInit", "jsonParam: ", jsonParam);

        ccRecord = new CCRecord();
        // Passing this registers the instance as the callback, so recorder events arrive at
        // JsonCallback.
        int result = ccRecord.ccGameRecordInit(jsonParam.toString(), this);
        CmLog.d(TAG, "ccGameRecordInit", "ccRecord version: ", ccRecord.getVersion());

        jsonObject.put("result", result);
    }

    /**
     * Returns true when the caller must stop because no recorder exists. In that case it fills in
     * respCode 3 with an initialization-error message.
     */
    private boolean checkCcRecorderVideo(UniCallbackInfo callbackInfo) {
        if (ccRecord == null) {
            callbackInfo.respCode = 3;
            callbackInfo.respMsg = "初始化异常";
            return true;
        }
        return false;
    }

    @Override
    public void JsonCallback(String json) {
        try {
            CmLog.d(TAG, "JsonCallback", json);

            JSONObject tempJsonObject = new JSONObject();
            tempJsonObject.put("channel", sdkInst.getChannel());
            tempJsonObject.put("methodId", "ccJsonCallback");
            tempJsonObject.put("result", new JSONObject(json));

            UniCallbackUtil.injectRespSuccess(tempJsonObject);
            UniCallbackUtil.injectNoError(tempJsonObject);

            extendFuncCall(tempJsonObject.toString());
        } catch (Exception e) {
            CmLog.logException(TAG, "JsonCallback", e);
        }
    }

    @Override
    public void onPermissionResult(JSONObject jsonObject, boolean permissionGranted, boolean micAudioIsNecessary) {
        try {
            CmLog.d(TAG, "onPermissionResult", "hasPermission: ", permissionGranted);
            CmLog.d(TAG, "onPermissionResult", "micAudioIsNecessary: ", micAudioIsNecessary);

            boolean skipTest = !permissionGranted && micAudioIsNecessary;

            if (skipTest) {
                JSONObject tempJsonObject = new JSONObject();
                tempJsonObject.put("channel", sdkInst.getChannel());
                tempJsonObject.put("methodId", jsonObject.getString("methodId"));
                UniCallbackUtil.injectRespInfo(tempJsonObject, 4, "没有权限");
                UniCallbackUtil.injectNoError(tempJsonObject);
                extendFuncCall(tempJsonObject.toString());
                return;
            }

            UniCallbackInfo callbackInfo = new UniCallbackInfo();
            callbackInfo.respCode = 0;
            callbackInfo.respMsg = "success";
            // No objects are passed, so the capture path sees an empty array and, for the Vulkan
            // branch, reads its source from the JSON.
            ccGameRecordStartCapture(jsonObject, callbackInfo, true);
            // The capture handler clears callbackNow only after its checks pass and then sends its
            // own result. If it is still set here, a check failed, and that error is sent from
            // this point.
            if (callbackInfo.callbackNow) {
                UniCallbackUtil.injectRespInfo(jsonObject, callbackInfo.respCode, callbackInfo.respMsg);
                UniCallbackUtil.injectErrorInfo(jsonObject, callbackInfo.errorCode, callbackInfo.errorMsg);

                extendFuncCall(jsonObject.toString());
            }
        } catch (Exception e) {
            CmLog.logException(TAG, "onPermissionResult", e);
        }
    }

    /**
     * Handles the "requestPermission" result message. It returns at once when the request code is
     * not one PermissionUtil recognizes. The original capture input is recovered from the message,
     * and a refusal counts as a grant when that input does not mark the microphone as necessary.
     * callbackNow starts false, so the dispatcher sends nothing itself.
     */
    private void checkRequestPermissionResult(JSONObject jsonObject, UniCallbackInfo callbackInfo) throws Exception {
        callbackInfo.callbackNow = false;

        CmLog.d(TAG, "checkRequestPermissionResult", "disableUnisdkPermissionRefuseTips: ", PermissionUtil.disableUnisdkPermissionRefuseTips);
        if (PermissionUtil.disableUnisdkPermissionRefuseTips != null) {
            // Copies the refuse-tips setting into the SDK property before the result is handled,
            // but only when PermissionUtil holds a value.
            SdkMgr.getInst().setPropInt("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS", PermissionUtil.disableUnisdkPermissionRefuseTips);
        }

        if (!PermissionUtil.checkRequestCode(jsonObject)) {
            return;
        }

        JSONObject oriJsonInput = PermissionUtil.getOriJsonInput(jsonObject);

        boolean permissionGranted = PermissionUtil.handleRequestResult(jsonObject);
        if (!permissionGranted) {
            boolean micAudioIsNecessary = oriJsonInput.optBoolean("micAudioIsNecessary");
            CmLog.d(TAG, "checkRequestPermissionResult", "micAudioIsNecessary: ", micAudioIsNecessary);
            if (!micAudioIsNecessary) {
                permissionGranted = true;
            }
        }
        if (permissionGranted) {
            // Set to true before the call so that a check failure, which leaves it untouched, can
            // be detected and sent below. It is reset afterwards so the dispatcher does not send
            // the same answer a second time.
            callbackInfo.callbackNow = true;
            ccGameRecordStartCapture(oriJsonInput, callbackInfo, true);
            if (callbackInfo.callbackNow) {
                callbackInfo.callbackNow = false;
                UniCallbackUtil.injectRespInfo(oriJsonInput, callbackInfo.respCode, callbackInfo.respMsg);
                UniCallbackUtil.injectErrorInfo(oriJsonInput, callbackInfo.errorCode, callbackInfo.errorMsg);

                extendFuncCall(oriJsonInput.toString());
            }
        } else {
            JSONObject tempJsonObject = new JSONObject();
            tempJsonObject.put("channel", sdkInst.getChannel());
            tempJsonObject.put("methodId", oriJsonInput.getString("methodId"));
            UniCallbackUtil.injectRespInfo(tempJsonObject, 4, "没有权限");
            UniCallbackUtil.injectNoError(tempJsonObject);

            extendFuncCall(tempJsonObject.toString());
        }
    }

    /**
     * Checks its inputs in order: "jsonParam" and "captureType" are required. "enableMic" defaults
     * to 0; only 1 selects the microphone, so 0 or 2 keep game voice. "noRecordConfig" and
     * "micAudioIsNecessary" are read from the outer object, not from jsonParam. After these
     * checks, callbackInfo.callbackNow is cleared because the result is always sent later through
     * extendFuncCall.
     */
    private void ccGameRecordStartCapture(JSONObject jsonObject, UniCallbackInfo callbackInfo, boolean permissionGranted, Object... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        String paramName = "jsonParam";
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonObject, paramName);
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        paramName = "captureType";
        MediaSourceUtil.VideoSource captureType = MediaSourceUtil.parseVideoSource(ClassChecker.checkIntegerType(jsonParam, paramName));
        if (captureType == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        MediaSourceUtil.AudioSource audioSource = MediaSourceUtil.AudioSource.GAME_VOICE;

        paramName = "enableMic";
        Integer val = ClassChecker.checkIntegerType(jsonParam, paramName, 0);
        if (val == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }
        if (val == 1) {
            audioSource = MediaSourceUtil.AudioSource.MIC;
        }

        paramName = "noRecordConfig";
        Boolean noRecordConfig = ClassChecker.checkBooleanType(jsonObject, paramName, false);
        if (noRecordConfig == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        paramName = "micAudioIsNecessary";
        Boolean micAudioIsNecessary = ClassChecker.checkBooleanType(jsonObject, paramName, false);
        if (micAudioIsNecessary == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        callbackInfo.callbackNow = false;

        // Permission is requested only for microphone audio that has not already been granted. The
        // request returns here, and capture resumes from the permission result path with the same
        // jsonObject.
        if (!permissionGranted && audioSource == MediaSourceUtil.AudioSource.MIC) {
            if (!PermissionUtil.checkPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                PermissionUtil.requestPermission(sdkInst.getChannel(), activity, jsonObject, micAudioIsNecessary, Manifest.permission.RECORD_AUDIO);
                return;
            }
        }

        // audioSource is reassigned above, so the anonymous callback needs a final copy.
        final MediaSourceUtil.AudioSource finalAudioSource = audioSource;
        if (captureType == MediaSourceUtil.VideoSource.SCREEN) {

            // Screen capture first needs a MediaProjection. The request is completed through
            // sdkOnActivityResult, and the start continues in onSuccess.
            MediaProjectionUtils.RequestMediaProjection(activity, new MediaProjectionUtils.ReqMediaProjectionCallback() {
                @Override
                public void onSuccess(int resultCode, int requestCode, MediaProjection mediaProjection) {
                    doCcGameRecordStartCapture(jsonObject, jsonParam, captureType, finalAudioSource, mediaProjection, objects);
                }

                @Override
                public void onError(int error, String errMsg) {
                    try {
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("channel", sdkInst.getChannel());
                        tempJsonObject.put("methodId", "ccGameRecordStartCapture");
                        UniCallbackUtil.injectRespSuccess(tempJsonObject);
                        // Reports the projection failure as response success with error code 1 and
                        // the text "error: errMsg". An exception while building this message is
                        // swallowed.
                        UniCallbackUtil.injectErrorInfo(tempJsonObject, 1, error + ": " + errMsg);

                        extendFuncCall(tempJsonObject.toString());
                    } catch (Exception e) { }
                }
            });
            return;
        }
        doCcGameRecordStartCapture(jsonObject, jsonParam, captureType, finalAudioSource, null, objects);
    }

    /**
     * Always ends by sending jsonObject through extendFuncCall, whether with "result", with a
     * parameter error, or with exception details. With noRecordConfig the recorder gets a null
     * config. Otherwise the source is chosen by captureType: a screen projection, a game texture,
     * or, for any other type, a Vulkan source.
     */
    private void doCcGameRecordStartCapture(JSONObject jsonObject, JSONObject jsonParam,
                                            MediaSourceUtil.VideoSource captureType,
                                            MediaSourceUtil.AudioSource audioSource,
                                            MediaProjection mediaProjection, Object... objects) {
        try {
            int result;
            boolean noRecordConfig = jsonObject.optBoolean("noRecordConfig", false);
            CmLog.d(TAG, "doCcGameRecordStartCapture", "noRecordConfig: ", noRecordConfig);
            if (noRecordConfig) {
                result = ccRecord.ccGameRecordStartCapture(jsonParam.toString(), null);
            } else {
                RecordConfig.Builder builder = new RecordConfig.Builder();

                if (captureType == MediaSourceUtil.VideoSource.SCREEN) {
                    builder.withScreenCapture(mediaProjection);
                } else if (captureType == MediaSourceUtil.VideoSource.GAME_TEXTURE) {
                    if (objects != null && objects.length > 0) {
                        // Expects objects as [Integer texture id, EGLContext, Object[]]. When no
                        // objects are given, capture starts with a config that has no texture
                        // source.
                        builder.withGameTexture((Integer) objects[0], (EGLContext) objects[1], (Object[]) objects[2]);
                    } else {
                        CmLog.d(TAG, "doCcGameRecordStartCapture", "no game_texture array");
                    }
                } else {

                    // With no objects, the Vulkan source comes from the JSON, and "jsonRGBA" wins
                    // when both descriptions are present.
                    if (objects.length == 0) {
                        JSONObject jsonRGBA = ClassChecker.checkJSONObjectType(jsonObject, "jsonRGBA");
                        JSONObject jsonVkImage = ClassChecker.checkJSONObjectType(jsonObject, "jsonVkImage");

                        if (jsonRGBA == null && jsonVkImage == null) { // 两个都为空时
                            UniCallbackUtil.injectRespInfo(jsonObject, 2, "参数错误，请检查：jsonRGBA or jsonVkImage");
                            UniCallbackUtil.injectNoError(jsonObject);

                            extendFuncCall(jsonObject.toString());
                            return;
                        }

                        if (jsonRGBA != null) {
                            int jsonRGBAWidth = jsonRGBA.optInt("width");
                            int jsonRGBAHeight = jsonRGBA.optInt("height");

                            // Replaces the static buffer with one of width by height; a missing
                            // width or height reads as 0. Later ccPushRGBA calls feed this buffer.
                            cchBuffer = new CCHBuffer(jsonRGBAWidth, jsonRGBAHeight);

                            builder.withVulkanCapture(cchBuffer);
                        } else {
                            long pDevice = jsonVkImage.optLong("vkDevice");
                            int width = jsonVkImage.optInt("width");
                            int height = jsonVkImage.optInt("height");

                            // The previous image is freed first, so only one image per instance is
                            // alive at a time.
                            releaseCCVkImage();
                            synchronized (ccVkImageLock) {
                                ccVkImage = new CCVkImage(pDevice, width, height);
                            }

                            long pImage = ccVkImage.GetVkImage();

                            CmLog.d(TAG, "doCcGameRecordStartCapture", "vkImage: ", pImage);

                            // The native image handle goes back in the reply so the game can
                            // render into that image.
                            jsonObject.put("vkImage", pImage);

                            builder.withVulkanCapture(ccVkImage);
                        }

                    } else {
                        Object vulkanImage = objects[0];
                        // A HardwareBuffer is used only on API 26 and above. Any other object, or
                        // an older device, leaves the config without a Vulkan source.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (vulkanImage instanceof HardwareBuffer) {
                                builder.withVulkanCapture((HardwareBuffer) vulkanImage);
                            }
                        }
                    }
                }

                result = ccRecord.ccGameRecordStartCapture(jsonParam.toString(), builder.build());
            }

            jsonObject.put("result", result);
            UniCallbackUtil.injectRespSuccess(jsonObject);
            UniCallbackUtil.injectNoError(jsonObject);

            extendFuncCall(jsonObject.toString());

        } catch (Exception e) {
            CmLog.logException(TAG, "doCcGameRecordStartCapture", e);
            try {
                // Even on an exception the reply is marked as response success, with the exception
                // carried in the error fields.
                UniCallbackUtil.injectRespSuccess(jsonObject);
                UniCallbackUtil.injectExceptionInfo(jsonObject, e);

                extendFuncCall(jsonObject.toString());
            } catch (Exception ex) {}
        }
    }

    /**
     * objects[0] must be the byte[] audio. A "size" that is 0 or missing falls back to the full
     * length; for example, size 0 with a 4096-byte buffer pushes 4096 bytes. "doNotCallback"
     * defaults to true, so a reply is sent only when it is explicitly false.
     */
    private void pushGameVoiceData(JSONObject jsonObject, UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        boolean doNotCallback = jsonObject.optBoolean("doNotCallback", true);
        byte[] buffer = (byte[]) objects[0];
        int size = jsonObject.optInt("size");
        if (size <= 0) {
            size = buffer.length;
        }

        ccRecord.ccGameRecordPushGameVoice(buffer, size);
        callbackInfo.callbackNow = !doNotCallback;
    }

    /**
     * Static entry point for direct calls, so it does not depend on an instance. A null buffer or
     * a missing recorder is silently ignored, and exceptions are only logged.
     */
    public static void pushGameVoiceData(byte[] buffer, int size) {
        try {
            if (buffer != null && ccRecord != null) {
                if (size <= 0) {
                    size = buffer.length;
                }
                ccRecord.ccGameRecordPushGameVoice(buffer, size);
            }
        } catch (Exception e) {
            CmLog.logException(TAG, "pushGameVoiceData", e);
        }
    }

    /**
     * The caller passes a one-element Method[] holder, and this handler fills it with an
     * accessible reflective handle to PushGameVoiceDataEfficiently.pushGameVoiceData(byte[], int).
     * The caller can then invoke that method directly instead of going through JSON dispatch. A
     * missing holder, a holder of another type, or a length other than 1 is reported as a
     * parameter error on "objects".
     */
    private void pushGameVoiceDataEfficiently(UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        if (objects.length == 0 || !(objects[0] instanceof Method[])) {
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method[] methods = (Method[]) objects[0];
        if (methods.length != 1) {
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method method = PushGameVoiceDataEfficiently.class.getDeclaredMethod("pushGameVoiceData", byte[].class, int.class);
        method.setAccessible(true);
        methods[0] = method;
    }

    /**
     * Passes the serialized "jsonParam" to the recorder and stores its return code in "result".
     */
    private void ccGameRecordStartRecord(JSONObject jsonObject, UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        String paramName = "jsonParam";
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonObject, paramName);
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        CmLog.d(TAG, "ccGameRecordStartRecord", "jsonParam: ", jsonParam);
        int result = ccRecord.ccGameRecordStartRecord(jsonParam.toString());

        jsonObject.put("result", result);
    }

    /**
     * The integer "recordType" is converted with GameRecordType.fromValue before stopping; the
     * stop call's outcome is not written back.
     */
    private void ccGameRecordStop(JSONObject jsonObject, UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        String paramName = "recordType";
        Integer val = ClassChecker.checkIntegerType(jsonObject, paramName);
        if (val == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        Constants.GameRecordType recordType = Constants.GameRecordType.fromValue(val);
        ccRecord.ccGameRecordStop(recordType);
    }

    /**
     * Needs both the recorder and the RGBA buffer, and the buffer exists only after a capture was
     * started with "jsonRGBA". The size and doNotCallback rules match pushGameVoiceData, and
     * PushRGBA's return value is stored in "result".
     */
    private void ccPushRGBA(JSONObject jsonObject, UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        if (cchBuffer == null) {
            callbackInfo.respCode = 3;
            callbackInfo.respMsg = "初始化异常";
            return;
        }

        boolean doNotCallback = jsonObject.optBoolean("doNotCallback", true);
        byte[] buffer = (byte[]) objects[0];

        int size = jsonObject.optInt("size");
        if (size <= 0) {
            size = buffer.length;
        }

        int result = cchBuffer.PushRGBA(buffer, size);

        jsonObject.put("result", result);
        callbackInfo.callbackNow = !doNotCallback;
    }

    /**
     * Returns PushRGBA's value, or -1001 when the buffer is null, no RGBA buffer exists, or an
     * exception occurs. Only the buffer is checked, not the recorder.
     */
    public static int pushGameRGBAData(byte[] buffer, int size) {
        try {
            if (buffer != null && cchBuffer != null) {
                if (size <= 0) {
                    size = buffer.length;
                }
                return cchBuffer.PushRGBA(buffer, size);
            } else {
                CmLog.e(TAG, "pushGameRGBAData", "data is null or cchBuffer is null");
                return -1001;
            }
        } catch (Exception e) {
            CmLog.logException(TAG, "pushGameRGBAData", e);
            return -1001;
        }
    }

    /**
     * Uses the same holder protocol as pushGameVoiceDataEfficiently, but fills in
     * PushGameRGBADataEfficiently.ccGamePushRGBAData(byte[], int).
     */
    private void ccPushRGBAEfficiently(UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        if (objects.length == 0 || !(objects[0] instanceof Method[])) {
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method[] methods = (Method[]) objects[0];
        if (methods.length != 1) {
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
            return;
        }

        Method method = PushGameRGBADataEfficiently.class.getDeclaredMethod("ccGamePushRGBAData", byte[].class, int.class);
        method.setAccessible(true);
        methods[0] = method;
    }

    /**
     * "jsonCommand" is required; its serialized form goes to the recorder, and the return code is
     * stored in "result".
     */
    private void ccGameRecordExecuteCommand(JSONObject jsonObject, UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        String paramName = "jsonCommand";
        JSONObject jsonCommand = ClassChecker.checkJSONObjectType(jsonObject, paramName);
        if (jsonCommand == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        int result = ccRecord.ccGameRecordExecuteCommand(jsonCommand.toString());

        jsonObject.put("result", result);
    }

    /**
     * Shuts down and drops the shared recorder and the RGBA buffer. Later calls therefore answer
     * code 3 until init runs again.
     */
    private void ccGameRecordUnInit(UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        ccRecord.ccGameRecordUnInit();
        ccRecord = null;

        cchBuffer = null;
    }

    /**
     * objects must hold [int texture id, non-null EGLContext], and "lutPath" must be non-empty. A
     * missing width or height reads as 0. The filtered texture id arrives later in
     * onLutFilterApplied. Both success and failure are sent as response success, and a failure
     * adds error code 1.
     */
    private void ccGameRecordProcessTextureWithLut(JSONObject jsonObject, UniCallbackInfo callbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        if (objects != null && objects.length > 0) {
            int textureId = (int) objects[0];
            EGLContext eglCtx = (EGLContext) objects[1];
            if (eglCtx == null) {
                UniCallbackUtil.injectParamError(callbackInfo, "eglCtx");
                return;
            }

            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");
            String lutPath = jsonObject.optString("lutPath");

            if (TextUtils.isEmpty(lutPath)) {
                UniCallbackUtil.injectParamError(callbackInfo, "lutPath");
                return;
            }

            callbackInfo.callbackNow = false;

            CmLog.d(TAG, "ccGameRecordProcessTextureWithLut", eglCtx.toString(), " ,textureId: " + textureId);

            // Set before the asynchronous result arrives, so updates are allowed even if the
            // filter later reports a failure.
            isLUTInit = true;
            ccRecord.ccGameRecordProcessTextureWithLut(textureId, width, height, lutPath, eglCtx, new ICCRecord.LutFilterCallback() {
                @Override
                public void onLutFilterApplied(int textureId, boolean success) {
                    CmLog.d(TAG, "onLutFilterApplied", "resultTextureId: ", textureId, ", success: " + success);
                    try {
                        if (success) {
                            jsonObject.put("resultTextureId", textureId);

                            UniCallbackUtil.injectRespSuccess(jsonObject);
                            UniCallbackUtil.injectNoError(jsonObject);
                        } else {
                            jsonObject.put("resultTextureId", textureId);

                            UniCallbackUtil.injectRespSuccess(jsonObject);
                            UniCallbackUtil.injectErrorInfo(jsonObject, 1, "no success");
                        }
                        extendFuncCall(jsonObject.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            CmLog.d(TAG, "ccGameRecordProcessTextureWithLut", "no game_texture array");
            UniCallbackUtil.injectParamError(callbackInfo, "objects");
        }
    }

    /**
     * When LUT init has not been requested, it replies 999 at once through extendFuncCall and
     * clears callbackNow, so the dispatcher does not answer as well.
     */
    private void ccGameRecordUpdateTextureWithLut(JSONObject jsonObject, UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        CmLog.d(TAG, "ccGameRecordUpdateTextureWithLut", "isLUTInit: ", isLUTInit);
        if (!isLUTInit) {
            callbackInfo.callbackNow = false;

            UniCallbackUtil.injectRespInfo(jsonObject, 999, "LUTFilter not Init");
            extendFuncCall(jsonObject.toString());
            return;
        }

        ccRecord.ccGameRecordUpdateTextureWithLut();
    }

    /**
     * Frees the recorder's LUT resources and clears the flag, so later updates are refused until
     * init runs again.
     */
    private void ccGameRecordReleaseLutResources(UniCallbackInfo callbackInfo) throws Exception {
        if (checkCcRecorderVideo(callbackInfo)) return;

        ccRecord.ccGameRecordReleaseLutResources();
        isLUTInit = false;
    }

    /**
     * The host activity must forward its results here; otherwise a pending screen projection
     * request never reaches its callback.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        MediaProjectionUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Repeat calls are harmless because a second call finds null and does nothing.
     */
    private void releaseCCVkImage() {
        synchronized (ccVkImageLock) {
            if (ccVkImage != null) {
                ccVkImage.Release();
            }
            ccVkImage = null;
        }
    }

    /**
     * Unlike ccGameRecordUnInit, it works without a recorder and also frees the Vulkan image; any
     * exception is only logged.
     */
    public void exit() {
        try {
            if (ccRecord != null) {
                ccRecord.ccGameRecordUnInit();
            }
            ccRecord = null;

            cchBuffer = null;
            releaseCCVkImage();
        } catch (Exception e) {
            CmLog.logException(TAG, "exit", e);
        }
    }

    /**
     * "enable" is required. The value goes to the MediaProjectionUtils helper that the screen
     * capture path uses.
     */
    private void enableNewPermissionPolicy(JSONObject jsonObject, UniCallbackInfo callbackInfo) {
        String paramName = "enable";
        Boolean isEnable = ClassChecker.checkBooleanType(jsonObject, paramName);
        if (isEnable == null) {
            UniCallbackUtil.injectParamError(callbackInfo, paramName);
            return;
        }

        MediaProjectionUtils.enableNewPermissionPolicy(isEnable);
    }
}
