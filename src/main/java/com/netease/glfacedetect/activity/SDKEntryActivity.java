/*
 * Entry screen of the face-detect flow. On create it builds the consent UI and queries the masked
 * real-name info. Once the consent box is checked, the identify button asks the server for a
 * procedure check, then starts FaceDetectActivity and waits for its result. Back, close and the
 * detect screen's result all end in handleResponse. That method clears the video cache, notifies
 * the callback from GLFaceDetectProfile, sets the activity result and finishes.
 */
package com.netease.glfacedetect.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.R;
import com.netease.glfacedetect.activity.api.FaceDetectApi;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.utils.CacheFileUtils;
import com.netease.glfacedetect.utils.FaceDetectResultCallBack;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.video.utils.DLog;

public class SDKEntryActivity extends BaseActivity {

    /**
     * Sends the network requests; it is created in initViewModel before loadData uses it, so
     * onCreate must keep that order.
     */
    private FaceDetectApi viewModel;
    TextView nameTv;
    TextView idNumTv;
    ImageView mCheckIv;
    /**
     * Consent state: it starts false in initView, CheckClickListener flips it and
     * IdentifyClickListener checks it.
     */
    boolean isChecked;
    int btnUnCheckColor;
    TextView toFaceDetectTv;
    public static final String TAG_SDK_ENTRY = "FACE_DETECT_SDK_";

    private void handleResponse(int resultCode) {
        handleResponse(resultCode, "");
    }

    /**
     * Only result code 1 counts as a pass; for example, 1402 from back gives pass false. The
     * profile callback and the returned Intent both carry the same pass flag and message.
     */
    private void handleResponse(int resultCode, String msg) {
        CacheFileUtils.clearVideoDir();
        //Activity结束响应,业务回调
        boolean resultBool = (resultCode == 1);
        FaceDetectResultCallBack resultCallBack = GLFaceDetectProfile.getCallBack();
        if (resultCallBack != null) {
            DLog.d(TAG_SDK_ENTRY + "response", "code:" + resultCode + ",pass:" + resultBool);
            resultCallBack.onResult(resultCode, resultBool, msg);
        }
        Intent intent = new Intent();
        intent.putExtra("gl_face_detect_result_pass", resultBool);
        intent.putExtra("gl_face_detect_result_ext", msg);
        setResult(resultCode, intent);
        finish();
    }

    private void initView() {
        ImageView closeIv = (ImageView) findViewById(R.id.iv_close);
        closeIv.setOnClickListener(new CloseClickListener2(this));
        nameTv = (TextView) findViewById(R.id.tv_name);
        idNumTv = (TextView) findViewById(R.id.tv_id_num);
        TextView agreementTv = (TextView) findViewById(R.id.tv_agreement);
        // The span runs from 《 to 》 inclusive, hence end + 1 in setSpan.
        SpannableString spannableString = new SpannableString("我同意授权示例按《隐私政策》采集并使用人脸信息用于核实身份");
        int start = spannableString.toString().indexOf("《");
        int end = spannableString.toString().indexOf("》");
        spannableString.setSpan(new PrivacyLinkSpan(this), start, end + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTv.setText(spannableString);
        // LinkMovementMethod is what lets taps reach the span's onClick.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());

        toFaceDetectTv = (TextView) findViewById(R.id.tv_identify);
        // The identify button starts in the unchecked look, matching isChecked being false.
        btnUnCheckColor = Color.parseColor("#F6ADAD");
        toFaceDetectTv.setBackgroundColor(btnUnCheckColor);
        isChecked = false;
        mCheckIv = (ImageView) findViewById(R.id.iv_check);
        mCheckIv.setImageResource(R.drawable.ic_gl_facedetect_uncheck);
        mCheckIv.setOnClickListener(new CheckClickListener(this));
        toFaceDetectTv.setOnClickListener(new IdentifyClickListener(this));

        TextView backTv = (TextView) findViewById(R.id.tv_not_identify);
        backTv.setOnClickListener(new BackClickListener(this));
    }

    private void initViewModel() {
        viewModel = new FaceDetectApi();
    }

    private void loadData() {
        CLog.i("FaceDetectLog", "SDKEntryActivity loadData");
        // QueryRealNameCallback dismisses this loading dialog when the query returns.
        DialogHelper.showLoading(SDKEntryActivity.this);

        viewModel.queryRealName(new QueryRealNameCallback(this));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SDKEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.i("FaceDetectLog", "SDKEntryActivity onCreate");
        setContentView(R.layout.activity_gl_facedetect_real_name);

        initView();
        initViewModel();

        loadData();
    }

    @Override
    public void onBackPressed() {
        // Back reports code 1402, which handleResponse treats as not passed.
        handleResponse(1402);
    }

    /**
     * Tries to open the policy URL with ACTION_VIEW. If starting that Intent throws, it opens
     * WebActivity with the same URL instead.
     */
    final void openWeb() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://privacy.example/face-privacy-policy.html");
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // No external browser available: fall back to the in-app web page
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "https://privacy.example/face-privacy-policy.html");
            startActivity(intent);
        }
    }

    /**
     * Shows loading, then requests the procedure check; StartIdentifyCallback opens the detect
     * screen on success or shows the error screen.
     */
    final void toIdentify() {
        DialogHelper.showLoading(SDKEntryActivity.this);
        viewModel.requestProcedureCheck(new StartIdentifyCallback(this));
    }

    /**
     * Passes the detect screen's result code straight through. The message extra is used only when
     * non-empty; with no data or an empty message, an empty message is reported.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String msg = data.getStringExtra("gl_face_detect_result_ext");
            if (!TextUtils.isEmpty(msg)) {
                handleResponse(resultCode, msg);
                return;
            }
        }
        handleResponse(resultCode);
    }
}
