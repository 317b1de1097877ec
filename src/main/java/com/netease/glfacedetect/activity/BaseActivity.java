/*
 * Base activity shared by the face-detect screens. On create it tints the system bars, and it
 * turns a failed server result into a jump to the result screen with type 3.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.os.Bundle;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.statusbar.StatusBarUtils;

public class BaseActivity extends Activity {

    /**
     * Does nothing for a successful result. Otherwise it passes on the server's code and message,
     * or code 1500 with an empty message when the result or its inner result is null, along with
     * retry and type.
     */
    protected void handleServerError(GLResult result, boolean retry, int type) {
        if (result != null && result.isSuccess()) {
            return;
        }
        if (result != null && result.getResult() != null) {
            FaceDetectResultActivity.start(this, 3, result.getResult().getCode(),
                    result.getResult().getMessage(), retry, type);
        } else {
            FaceDetectResultActivity.start(this, 3, 1500,
                    "", retry, type);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarColor();
    }

    public void setSystemBarColor() {
        setSystemBarColor(this);
    }

    /**
     * Uses getStatusBarColor, which subclasses can override, as the status bar color and the
     * primary dark color as the second color given to StatusBarUtils.
     */
    public void setSystemBarColor(BaseActivity activity) {
        StatusBarUtils.setStatusBarColor(activity, activity.getResources().getColor(getStatusBarColor()), activity
                .getResources().getColor(R.color.gl_facedetect_colorPrimaryDark));
    }

    public int getStatusBarColor() {
        return R.color.gl_facedetect_transparent;
    }
}
