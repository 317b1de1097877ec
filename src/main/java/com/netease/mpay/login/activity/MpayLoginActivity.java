/*
 * Hosts login plugin screens and forwards touch, finish and window attach/detach events to the
 * delegate. It picks between two content modes from the activity type carried in the launch
 * intent. Raw layouts are set directly. All other layouts are inflated into the content container
 * of a shared window layout. Both modes then apply full-screen layout and the translucent status
 * fix, so content set by either overload gets the same window treatment.
 */
package com.netease.mpay.login.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePluginActivity;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;

public class MpayLoginActivity extends BasePluginActivity {

    /**
     * True for the exit dialog, native real-name and net test types, whose layouts are set without
     * the window wrapper.
     */
    private boolean isRawLayout;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees every touch before normal dispatch, and it does not change the
        // returned result.
        delegate.onTouchEvent(ev);
        return  super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // The delegate hook runs only after the platform finish call has returned.
        delegate.afterFinish();
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(PluginFacade.getResourceId(R.style.NeteaseMpay_Login_LoginTheme_UseCutout));
        ActivityLauncher.ActivityType activityType = IntentData.getActivityClass(getIntent());
        // This is computed before super.onCreate, so any setContentView call made during creation
        // already sees the right mode.
        isRawLayout = ActivityLauncher.ActivityType.ExitDialogActivity == activityType
                || ActivityLauncher.ActivityType.SetRealnameNativeActivity == activityType
                || ActivityLauncher.ActivityType.NetTestActivity == activityType;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The progress dialog layout is always set raw, even when the activity type is not a raw
        // type.
        if (isRawLayout || layoutResID == R.layout.netease_mpay__login_progress_dialog) {
            super.setContentView(layoutResID);
            setFullScreenLayout();
            fixTranslucentStatus();
        }
        else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            setFullScreenLayout();
            fixTranslucentStatus();

            // The layout is inflated straight into the wrapper's content container, which must
            // already exist from the setContentView call above.
            LayoutInflater.from(this).inflate(layoutResID, ((ViewGroup)findViewById(R.id.netease_mpay__activity_content)));
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike the resource-id overload, this overload has no progress dialog exception. Only
        // isRawLayout decides the mode.
        if (isRawLayout) {
            super.setContentView(view, params);
            setFullScreenLayout();
            fixTranslucentStatus();
        }
        else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            setFullScreenLayout();
            fixTranslucentStatus();

            ((ViewGroup) findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
        }
    }
}
