/*
 * Tracks the video upload for the upload screen, writing its token, URL, state, MIME type and
 * percent into videoTask and moving the shared uploadState. Submission starts from whichever of
 * this callback and the zip callback succeeds second. A failure or cancel here also cancels the
 * zip upload. While the give-up prompt has set cancelled, outcomes are only recorded and the
 * prompt's continue button replays them.
 */
package com.netease.glfacedetect.activity;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.upload.FileUploadManager;
import com.netease.glfacedetect.upload.UploadStartListener;

class VideoUploadCallback implements UploadStartListener {

  final LoopUploadActivity activity;

  VideoUploadCallback(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onContextCreated() {
    CLog.i("FaceDetectLog", "LoopUploadActivity upload video onStart");
  }

  @Override
  public void onUploadStarted(String token, String url, String videoUrl) {
    activity.videoTask.setToken(token);
    activity.videoTask.setUrl(url);
  }

  @Override
  public void onSuccess(String mimeType) {
    CLog.i("FaceDetectLog", "LoopUploadActivity upload video onSuccess");

    activity.videoTask.setState(1);
    activity.videoTask.setMimeType(mimeType);
    // 视频上传成功
    if (activity.zipTask.isSuccess()) {
      // 压缩包也已完成，开始提交服务器
      activity.uploadState = 2;
      if (!activity.cancelled) {
        activity.finishUpload();
      }
    }
  }

  @Override
  public void onFailure(int errorCode, String errorMsg) {
    activity.videoTask.setState(2);
    // The failure phase is recorded even when cancelled, so continuing from the prompt still shows
    // the error.
    activity.uploadState = 3;

    if (!activity.cancelled) {
      activity.onUploadFailed(errorCode, errorMsg);
    }

    // 取消压缩包上传
    FileUploadManager.getInstance().cancel(activity.zipTask.getRetries());
    CLog.i("FaceDetectLog", "LoopUploadActivity upload video onFailure code=%s msg=%s", errorCode, errorMsg);
  }

  @Override
  public void onCanceled() {
    activity.uploadState = 4;
    FileUploadManager.getInstance().cancel(activity.zipTask.getRetries());
    CLog.i("FaceDetectLog", "LoopUploadActivity upload video onCanceled");
  }

  @Override
  public void onProgress(long uploadedBytes, long totalBytes) {
    // Once the zip has succeeded, video progress no longer moves uploadState.
    if (!activity.zipTask.isSuccess()) {
      activity.uploadState = 1;
      if (!activity.cancelled) {
        // Percent of bytes sent: 512 of 2048 bytes gives 25. With both values zero the NaN result
        // casts to 0.
        activity.videoTask.setPriority((int) ((uploadedBytes * 1.0 / totalBytes) * 100));
        activity.onUploadProgress();
      }
    }
  }
}
