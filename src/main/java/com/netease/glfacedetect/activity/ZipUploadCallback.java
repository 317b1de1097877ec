/*
 * Tracks the zip upload for the upload screen, filling zipTask with its token, URL, state, MIME
 * type and percent and updating the shared uploadState. It mirrors the video callback: the second
 * of the two successes triggers submission, and a failure or cancel here cancels the video upload.
 * While cancelled is set by the give-up prompt, outcomes are stored and only replayed when the
 * user continues.
 */
package com.netease.glfacedetect.activity;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.upload.FileUploadManager;
import com.netease.glfacedetect.upload.UploadStartListener;

class ZipUploadCallback implements UploadStartListener {

  final LoopUploadActivity activity;

  ZipUploadCallback(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onContextCreated() {
    CLog.i("FaceDetectLog", "LoopUploadActivity upload zip onStart");
  }

  @Override
  public void onUploadStarted(String token, String url, String videoUrl) {
    activity.zipTask.setToken(token);
    activity.zipTask.setUrl(url);
  }

  @Override
  public void onSuccess(String mimeType) {
    CLog.i("FaceDetectLog", "LoopUploadActivity upload zip suc");

    activity.zipTask.setState(1);
    activity.zipTask.setMimeType(mimeType);
    // 压缩包上传成功
    if (activity.videoTask.isSuccess()) {
      // 视频也已完成，开始提交服务器
      activity.uploadState = 2;
      if (!activity.cancelled) {
        activity.finishUpload();
      }
    }
  }

  @Override
  public void onFailure(int errorCode, String errorMsg) {
    CLog.i("FaceDetectLog", "LoopUploadActivity upload zip failed code=%s msg=%s", errorCode, errorMsg);
    activity.zipTask.setState(2);
    // Stored regardless of cancelled, so the replay after the prompt still reports this failure.
    activity.uploadState = 3;

    if (!activity.cancelled) {
      activity.onUploadFailed(errorCode, errorMsg);
    }

    // 取消视频上传
    FileUploadManager.getInstance().cancel(activity.videoTask.getRetries());
  }

  @Override
  public void onCanceled() {
    activity.uploadState = 4;
    FileUploadManager.getInstance().cancel(activity.videoTask.getRetries());
    CLog.i("FaceDetectLog", "LoopUploadActivity upload zip onCanceled");
  }

  @Override
  public void onProgress(long uploadedBytes, long totalBytes) {
    // Zip progress stops affecting uploadState once the video has succeeded.
    if (!activity.videoTask.isSuccess()) {
      activity.uploadState = 1;
      if (!activity.cancelled) {
        // Share of bytes sent as a whole percent: 300 of 1200 bytes gives 25. A zero total with
        // zero sent gives NaN, which becomes 0.
        activity.zipTask.setPriority((int) ((uploadedBytes * 1.0 / totalBytes) * 100));
        activity.onUploadProgress();
      }
    }
  }
}
