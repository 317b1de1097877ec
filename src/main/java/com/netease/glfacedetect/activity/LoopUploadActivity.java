/*
 * Uploads a recorded video and a zip file in parallel, then asks the server to check and verify
 * them. onCreate wires the views, reads both paths, shows a blurred frame and starts the uploads.
 * The two upload callbacks fill videoTask and zipTask, and when both succeed they call
 * finishUpload, which deletes the local files and calls checkFaceVideo. A valid check leads to
 * verifyFace and then to FaceDetectResultActivity, whose result this screen passes back to its own
 * caller, while the give-up prompt holds back upload outcomes until the user continues.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.R;
import com.netease.glfacedetect.activity.api.FaceVerifyApi;
import com.netease.glfacedetect.dialog.ConfirmDialog;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.toast.ToastUtil2;
import com.netease.glfacedetect.upload.FileUploadManager;
import com.netease.glfacedetect.upload.NosTokenProvider;
import com.netease.glfacedetect.upload.UploadInfo;
import com.netease.glfacedetect.upload.UploadTaskInfo;
import com.netease.glfacedetect.utils.CacheFileUtils;
import com.netease.glfacedetect.utils.DisplayUtil;
import com.netease.glfacedetect.utils.FastBlur;

import java.io.File;

public class LoopUploadActivity extends BaseActivity {

  private ImageView previewView,loadingView;
  /**
   * Layout probe that LayoutMeasureListener reads for the top inset and bottom edge.
   */
  View measureView;
  int topOffset;
  float measureBottom;
  /**
   * True while the give-up prompt is open; the upload callbacks then record outcomes without
   * acting on them.
   */
  boolean cancelled;
  /**
   * Shared phase written by both callbacks: 1 while uploading, 2 once both succeeded, 3 after a
   * failure, 4 after a cancel. onUploadStateChanged acts on 2, 3 and 4.
   */
  int uploadState;
  /**
   * Holds the dialog shown last; the button listeners dismiss whatever this field holds.
   */
  ConfirmDialog dialog;

  /**
   * These initial instances stay in place when startUploads returns early, so onDestroy still has
   * tasks to read.
   */
  UploadTaskInfo videoTask = new UploadTaskInfo();
  UploadTaskInfo zipTask = new UploadTaskInfo();

  private FaceVerifyApi viewModel;
  private String videoPath, zipPath;

  /**
   * Second server step, reached from onRecognized after a valid check; it sends both upload tokens
   * to verifyFace, and UploadResultCallback turns the response into the result screen.
   */
  private void startUpload() {
    DialogHelper.show(this, getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________));
    viewModel.verifyFace(videoTask.getToken(), zipTask.getToken(), new UploadResultCallback(this));
  }

  /**
   * Code 804 goes straight to the result screen as type 3 with the in-process flag set. Any other
   * code shows the error dialog, whose button finishes with -1000.
   */
  void onUploadFailed(int code, String msg) {
    CLog.i("FaceDetectLog", "LoopUploadActivity uploadFail code=%s", code);

    if (code == 804) {
      FaceDetectResultActivity.start(this, 3, code, msg, true, 1);
    } else {
      showErrorDialog(getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure),
              getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
    }
  }

  /**
   * @param videoPath 视频路径
   * @param filesPath 压缩包路径
   */
  public static void start(Activity activity, String token, String videoPath, String filesPath, int requestCode) {
    Intent toIntent = new Intent(activity, LoopUploadActivity.class);
    toIntent.putExtra("token", token);
    toIntent.putExtra("videoPath", videoPath);
    toIntent.putExtra("zipPath", filesPath);
    activity.startActivityForResult(toIntent, requestCode);
  }

  /**
   * Places a RelativeLayout child 5 dp below the top inset. Nothing changes while topOffset is
   * still 0 or the view uses another type of layout params.
   */
  void adjustTopMargin(final View view) {
    if (topOffset != 0 && view != null) {
      if (view != null && view.getLayoutParams() != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = topOffset + DisplayUtil.dpToPx(5.0F);
        view.setLayoutParams(params);
      }
    }
  }

  /**
   * The dialog cannot be cancelled by back or by an outside touch, so its button, which finishes
   * the screen, is the only way out.
   */
  private void showErrorDialog(String title, String message) {
    hideLoading();
    dialog = new ConfirmDialog(this);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setPositiveButton(getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_determine), new ConfirmClickListener(this));
    dialog.show();
  }

  /**
   * 提交服务器
   */
  private void submitUpload(String nosToken, String videoUrl, String zipUrl) {
    // The progress dialog is shown before the check call so the user waits on it.
    DialogHelper.show(this,
                   getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________));
    viewModel.checkFaceVideo(nosToken, videoUrl, zipUrl, new LoopUploadCallback(this));
  }

  /**
   * A valid check moves on to verifyFace; otherwise the recognition error dialog ends the screen.
   */
  void onRecognized(boolean valid) {
    if (valid) {
      startUpload();
    } else {
      showErrorDialog(getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_recognition_failure),
                      getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required));
    }
  }

  final void onUploadProgress() {
  }

  /**
   * Replays the latest phase after the give-up prompt is declined. It clears cancelled, then
   * submits if both uploads succeeded or shows the error dialog after a failure or cancel, while
   * phase 1 leaves the uploads running.
   */
  final void onUploadStateChanged() {
    cancelled = false;
    if (uploadState == 2) {
      finishUpload();
    } else if (uploadState == 3 || uploadState == 4) {
      showErrorDialog(getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure),
                      getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
    }
  }

  /**
   * 隐藏加载动画
   */
  final void hideLoading() {
    loadingView.setVisibility(View.GONE);
    if (loadingView.getAnimation() != null) {
      loadingView.clearAnimation();
    }
  }

  /**
   * Reached from a callback only once both tasks are marked successful, or from the replay after
   * the prompt.
   */
  final void finishUpload() {
    // 删除本地视频和zip
    CacheFileUtils.deletePath(videoPath);
    // The local files are deleted before the server call, so they are gone even if that call
    // fails.
    CacheFileUtils.deletePath(zipPath);

    // 请求服务器
    submitUpload(videoTask.getUrl(), videoTask.getToken(), zipTask.getToken());
  }

  /**
   * An extra that is missing gives null, which loadPreviewFrame and isValidFile both turn into a
   * toast or false.
   */
  private void readPaths() {
    videoPath = getIntent().getStringExtra("videoPath");
    zipPath = getIntent().getStringExtra("zipPath");
  }

  private void markCancelled() {
    cancelled = true;
  }

  /**
   * Sets cancelled before showing, so an upload that finishes or fails while the prompt is open
   * only records its outcome until continue replays it or give up finishes the screen.
   */
  final void showGiveUpDialog() {
    dialog = new ConfirmDialog(this);
    dialog.setMessage(getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_));
    dialog.setNegativeButton(getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_continue_uploading), new ContinueUploadListener(this));
    dialog.setPositiveButton(getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_give_up_uploading), new GiveUpUploadListener(this));
    markCancelled();
    dialog.show();
  }

  /**
   * 展示加载动画
   */
  final void showLoading() {
    // Loads the rotation animation again on each call, so calling it after hideLoading restarts
    // the spin.
    loadingView.setVisibility(View.VISIBLE);
    Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.gl_facedetect_rotate_upload_process);
    loadingView.startAnimation(rotateAnimation);
  }

  /**
   * 加载预览图
   */
  private void loadPreviewFrame() {
    // Shows a frame of the video blurred with radius 30. If the blur throws, the unblurred frame
    // is shown, and a missing path, a missing file or a read failure ends in a toast instead.
    MediaMetadataRetriever media = new MediaMetadataRetriever();
    try {

      if (TextUtils.isEmpty(videoPath)) {
        ToastUtil2.show(this, getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
      } else {
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
          media.setDataSource(videoFile.getAbsolutePath());
          Bitmap bitmap = media.getFrameAtTime();
          try {
            bitmap = FastBlur.blur(bitmap, 30, false);
          } catch (Exception e) {
            e.printStackTrace();
          }
          previewView.setImageBitmap(bitmap);
        } else {
          ToastUtil2.show(this, getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil2.show(this, getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
    } finally {
      try {
        // The retriever is released on every path, including the toast branches.
        media.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 开始并行上传
   */
  private void startUploads() {
    // Both files must exist and be non-empty before either upload starts; otherwise a toast is
    // shown and the screen stays open with no uploads running.
    showLoading();
    if (!isValidFile(videoPath) || !isValidFile(zipPath)) {
      hideLoading();
      ToastUtil2.show(this, getResources().getString(R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
      return;
    }

    // The token provider is set on the shared manager before the first upload call.
    FileUploadManager.getInstance().setTokenProvider(new NosTokenProvider());
    int videoRequestId = FileUploadManager.getInstance().upload(new UploadInfo(videoPath, "video/mp4"),
                                                                new VideoUploadCallback(this));
    videoTask = new UploadTaskInfo();
    videoTask.setFileName(videoPath);
    // The request id returned by upload is kept through setRetries and later passed to cancel by
    // onDestroy and by the other file's callbacks.
    videoTask.setRetries(videoRequestId);


    int zipRequestId = FileUploadManager.getInstance().upload(new UploadInfo(zipPath, "application/zip"),
                                                   new ZipUploadCallback(this));
    zipTask = new UploadTaskInfo();
    zipTask.setFileName(zipPath);
    zipTask.setRetries(zipRequestId);
  }

  private void initView() {
    previewView = findViewById(R.id.iv_preview);
    loadingView = findViewById(R.id.iv_loading);
    measureView = findViewById(R.id.v_measure_screenHeight);

    findViewById(R.id.fl_back).setOnClickListener(new CloseClickListener(this));
    findViewById(R.id.tv_give_up).setOnClickListener(new GiveUpClickListener(this));
    // The listener fires after a layout pass, when the probe's position and size are known.
    measureView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutMeasureListener(this));
  }

  private void initViewModel() {
    viewModel = new FaceVerifyApi();
  }

  public boolean isValidFile(String path) {
    try {
      File file = new File(path);
      // Null or empty paths, missing files and zero-length files give false; a null path makes the
      // File constructor throw, which lands in the catch.
      return !TextUtils.isEmpty(path) && file.exists() && file.length() > 0;
    } catch (Exception e) {
      e.printStackTrace();
      CLog.i("FaceDetectLog", "LoopUploadActivity checkFilePath fail");
    }
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any child result, which here comes from the result screen, is forwarded unchanged to this
    // screen's caller before it finishes.
    setResult(resultCode, data);
    finish();
  }

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.activity_gl_facedetect_loop_upload);

    initView();
    // The paths are read before loadPreviewFrame and startUploads, which both use them.
    readPaths();
    initViewModel();

    loadPreviewFrame();
    startUploads();
    CLog.i("FaceDetectLog", "LoopUploadActivity onCreate");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    DialogHelper.dismiss();
    // Cancels both uploads by their stored request ids once the screen is destroyed.
    FileUploadManager.getInstance().cancel(zipTask.getRetries());
    FileUploadManager.getInstance().cancel(videoTask.getRetries());
  }
}
