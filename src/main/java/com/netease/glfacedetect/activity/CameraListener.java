/*
 * Camera callbacks for FaceDetectActivity. Open or preview errors close the screen with a toast,
 * and every non-null camera error is reported through IdentityAuthLogger. A successful open either
 * shows the wait dialog or deletes the cached path in faceToken, depending on the activity's
 * state.
 */
package com.netease.glfacedetect.activity;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.toast.ToastUtil2;
import com.netease.glfacedetect.utils.CacheFileUtils;
import com.netease.glfacedetect.utils.IdentityAuthLogger;
import com.netease.glfacedetect.video.VideoError;
import com.netease.glfacedetect.video.cameraview.CameraDevice;
import com.netease.glfacedetect.video.cameraview.CameraException;
import com.netease.glfacedetect.video.cameraview.CameraListenerAdapter;

class CameraListener extends CameraListenerAdapter {
    final FaceDetectActivity activity;

    CameraListener(FaceDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraError(CameraException exception) {
        super.onCameraError(exception);
        // Reason 1 shows the open-failure toast and reason 2 the preview-failure toast, and both
        // finish the activity; other reasons are only reported below.
        if (exception != null && exception.getReason() == 1) {
            ToastUtil2.show(activity, R.string.gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_open_camera);
            activity.finish();
        } else if (exception != null && exception.getReason() == 2) {
            ToastUtil2.show(activity, R.string
                    .gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_start_preview);
            activity.finish();
        }
        if (exception != null) {
            //上报
            VideoError videoError = VideoError.parse(exception.getReason());
            String errorMsg = "";
            String errorTag = "";
            // Reports tag 3 when the reason parses to VIDEO_REASON_NOT_EXIST and tag 1 for every
            // other reason, each with the parsed message and code.
            if (videoError == VideoError.VIDEO_REASON_NOT_EXIST) {
                errorTag = "3";
                errorMsg = videoError.getMsg();
            } else {
                errorTag = "1";
                errorMsg = videoError.getMsg();
            }
            IdentityAuthLogger.report("0", errorTag, errorMsg, "" + videoError.getCode());
        }
    }

    @Override
    public void onCameraOpened(CameraDevice camera) {
        super.onCameraOpened(camera);
        // States 3 and 4 need the wait dialog on open; in any other state the path in faceToken is
        // deleted instead.
        boolean needWait = activity.state == 3 || activity.state == 4;
        boolean isDestroyed = activity.isDestroyed();
        // Skips all work when the activity is finishing or destroyed, so no dialog is shown on a
        // closing screen.
        if (!activity.isFinishing() && !isDestroyed) {
            activity.detecting = false;
            if (needWait) {
                activity.showWaitDialog();
                IdentityAuthLogger.report("1", "0", "0", "0");
            } else {
                CacheFileUtils.deletePath(activity.faceToken);
            }
        }
    }

    @Override
    public void onCameraFailed(CameraDevice camera, Throwable throwable) {
        super.onCameraFailed(camera, throwable);
        if (throwable != null) {
            // Reports the failure with tag 3 and code 6; the message is concatenated onto an empty
            // string, so a null message is sent as the text null.
            IdentityAuthLogger.report("0", "3", "" + throwable.getMessage(), "6");
        }
    }
}
