/*
 * Runs the face-verification entry flow. init sets up logging and the shared profile from a
 * Context. start checks its inputs, stores the request data and callback in the static
 * GLFaceDetectProfile, and then opens SDKEntryActivity. The launched screens get that data through
 * the shared profile, not through intent extras. start stops with a toast if DisplayUtil does not
 * report itself initialized, so init has to run first.
 */
package com.netease.glfacedetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.aoe.AIFaceSuite;
import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.toast.ToastUtil2;
import com.netease.glfacedetect.utils.DisplayUtil;
import com.netease.glfacedetect.utils.FaceDetectResultCallBack;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.video.utils.DLog;

public class GLFaceDetectSDK {
    /**
     * Logging is configured before the profile, so the new CLog logger is in place for anything
     * logged afterwards.
     */
    public static void init(Context context) {
        LogConfig.init(context);
        GLFaceDetectProfile.init(context);
    }

    /**
     * 开启人脸识别验证
     * 把识别任务放到了新开一个Activity去做。
     *
     * @param context        调用方上下文，为Activity时以startActivityForResult启动
     * @param data           初始化FaceDetect数据model类
     * @param callBack       结果回调函数
     * @param requestCode 请注意：这个参数只在从Activity中调用此SDK时才有效，传入其他context无效。
     *                      此参数用于Activity.onActivityResult()中进行请求识别。
     */
    public static void start(Context context, FaceDetectData data, FaceDetectResultCallBack callBack, int requestCode) {
        // Debug mode turns on DLog before any check runs, so the DLog messages for the rejection
        // cases below are printed too.
        if(data != null && data.debug) {
            DLog.enableLog();
        }
        // data may still be null here. In that case the domain is logged as null and the request
        // is rejected a few checks later.
        CLog.i("FaceDetectLog", "start domain=%s", data != null ? data.businessDomain : null);

        DLog.d("FACE_DETECT_SDK_start", "发起验证流程申请");
        if (context == null) {
            DLog.d("FACE_DETECT_SDK_start", "context为空");
            return;
        }
        if (!DisplayUtil.isInitialized()) {
            ToastUtil2.show(context, "初始化失败，请检查是否已初始化或传入的Context是否正确");
            CLog.i("FaceDetectLog", "初始化失败 isInitFinish");
            return;
        }
        if (data == null) {
            ToastUtil2.show(context, "请传入正确的初始化参数");
            CLog.i("FaceDetectLog", "初始化失败 data=null");
            return;
        }
        // The token is read back from the profile, so the token check below only works after this
        // call has stored data.
        GLFaceDetectProfile.setFaceDetectData(data);

        if (TextUtils.isEmpty(GLFaceDetectProfile.getToken())) {
            ToastUtil2.show(context, "请传入正确的token");
            CLog.i("FaceDetectLog", "初始化失败 token=null");
            return;
        }
        if (context == null) {
            ToastUtil2.show(context, "参数错误");
            CLog.i("FaceDetectLog", "初始化失败 context=null");
            return;
        }

        // The callback is stored only after every check passes, so a rejected start leaves any
        // earlier callback in the profile untouched.
        GLFaceDetectProfile.setCallBack(callBack);

        // The library version is optional: any Exception or Error from creating the suite is
        // printed and the launch continues without setting it.
        try {
            AIFaceSuite aiFaceSuite = new AIFaceSuite();
            GLFaceDetectProfile.setSDKVersion(aiFaceSuite.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        DLog.d("FACE_DETECT_SDK_begin", "验证通过，拉起验证流程");
        Intent intent = new Intent(context, SDKEntryActivity.class);
        // From an Activity, the result comes back through onActivityResult with requestCode. Any
        // other Context gets NEW_TASK, which starting an activity from a non-Activity context
        // requires, and requestCode is unused.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        CLog.i("FaceDetectLog", "start finish");
    }
}
