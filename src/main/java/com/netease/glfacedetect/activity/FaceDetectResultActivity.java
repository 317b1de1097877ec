/*
 * Shows the outcome of face detection and returns a result code to the caller. start packs type,
 * code, tip and the in-process flag into the intent, and onCreate reads them back with defaults
 * before building the view. A retryable outcome shows a retry button that returns -1000. Otherwise
 * success or failure starts a 3000 ms ResultCloseCountdown, which is paused and resumed with the
 * activity and stopped on destroy, and any other outcome shows a close button.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.R;

/**
 * 活体检测 - 结果页
 */
public class FaceDetectResultActivity extends BaseActivity {

  private int resultType;
  private String resultTip;
  private int code;
  private boolean onProcess;

  TextView actionView;
  CountdownTimer countdown;

  /**
   * Several incoming codes fold into 1301–1304 and a listed set passes through unchanged. Anything
   * else, including the default 0, becomes 1500: for example 906 gives 1303, 1402 gives 1402 and
   * 500 gives 1500.
   */
  private int computeResultCode() {
    if (code == 804) {
      return 1301;
    }
    if (code == 925) {
      return 1302;
    }
    if (code == 906 || code == 806 || code == 819) {
      return 1303;
    }
    if (code == 400 || code == 444) {
      return 1304;
    }
    if (code == 1 || code == 1401 || code == 1403 || code == 1402 || code == 1100) {
      return code;
    }
    return 1500;
  }

  public static void start(Activity activity, int resultType, int code, String tip, boolean onProcess, int requestCode) {
    CLog.i("FaceDetectLog", "FaceDetectResultActivity start code=%s, tip=%s", code, tip);
    Intent intent = new Intent(activity, FaceDetectResultActivity.class);
    intent.putExtra("result_type", resultType);
    intent.putExtra("code", code);
    intent.putExtra("result_tip", tip);
    intent.putExtra("is_on_process", onProcess);
    activity.startActivityForResult(intent, requestCode);
  }

  private void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      // Without the extras the type defaults to 3, the code to 0 and the flag to false.
      resultType = intent.getIntExtra("result_type", 3);
      resultTip = intent.getStringExtra("result_tip");
      code = intent.getIntExtra("code", 0);
      onProcess = intent.getBooleanExtra("is_on_process", false);
    }

    // 1 成功，2 失败，3 出错
    if (resultType != 1 && resultType != 2 && resultType != 3) {
      // Out-of-range types are forced to 3, so the icon choice below always hits one of its three
      // cases.
      resultType = 3;
    }

    CLog.i("FaceDetectLog", "FaceDetectResultActivity initData code=%s, tip=%s", code, resultTip);
    // A missing or empty tip gets the timeout text for codes 444 and 400 and the generic error
    // text for any other code.
    if (TextUtils.isEmpty(resultTip)) {
      if (code == 444 || code == 400) {
        resultTip = "已超时，请重试";
      } else {
        resultTip = "调用出错，请退出重试或联系业务方";
      }
    }
  }

  final boolean canRetry() {
    // Retry needs both the in-process flag and one of five codes, so code 1403 with onProcess
    // false does not qualify.
    if (onProcess && (code == 1403 || code == 444 || code == 400 || code == 906 || code == 819)) {
      return true;
    }
    return false;
  }

  final void finishWithResult() {
    setResult(computeResultCode());
    finish();
  }

  private void initView() {
    findViewById(R.id.iv_close).setOnClickListener(new ResultBackClickListener(this));
    ImageView resultIcon = findViewById(R.id.iv_result_type);

    TextView resultTipView = findViewById(R.id.tv_result_tip);
    actionView = findViewById(R.id.tv_action);
    resultTipView.setText(resultTip);

    // A retryable result never starts the countdown, so countdown stays null and the lifecycle
    // hooks skip it.
    if (canRetry()) {
      actionView.setText("返回重试");
    } else {
      if (resultType == 1 || resultType == 2) {
        countdown = new ResultCloseCountdown(this).start(3000, 1000);
      } else {
        actionView.setText("关闭");
      }
    }

    resultIcon.setImageResource(
        resultType == 1 ? R.drawable.ic_gl_facedetect_result_success :
        (resultType == 2 ? R.drawable.ic_gl_facedetect_result_fail : R.drawable.ic_gl_facedetect_result_error));
    actionView.setOnClickListener(new ResultClickListener(this));
  }

  @Override
  public void onBackPressed() {
    // Back always returns the mapped code, even when retry is offered.
    finishWithResult();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gl_facedetect_result);

    initData();
    initView();
  }

  @Override
  protected void onDestroy() {
    // Stopping clears the token so a pending tick does nothing after destruction, and it also
    // calls onCancel.
    if (countdown != null) {
      countdown.stop();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (countdown != null) {
      // Freezes the remaining time; onResume restarts from it, so time spent in the background
      // does not count.
      countdown.pause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (countdown != null) {
      // This also runs right after onCreate, restarting the new countdown from the full 3000 ms
      // under a new token.
      countdown.resume();
    }
  }
}
