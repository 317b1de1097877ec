/*
 * Activity that wraps every content layout in a shared window layout and passes events to a
 * delegate. Both setContentView overloads install the window layout, apply the full-screen and
 * status-bar setup, and then put the caller's content into the activity_content group. The theme
 * is chosen in onCreate before the superclass runs, so views built during creation already use it.
 */
package com.netease.mpay.usercenter.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BasePluginActivity;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;

/**
 * Hosts each page inside a shared window layout and forwards touch, attach, detach and finish
 * events to the page.
 */
public class MpayUserCenterActivity extends BasePluginActivity {
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate sees each touch before normal dispatch, and the result still comes from the
        // standard dispatch.
        delegate.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after the activity has already been marked as finishing.
        delegate.afterFinish();
    }

    @Override
    public void onAttachedToWindow() {
        // On attach and on detach the delegate is told before the base class.
        delegate.onAttachedToWindow();
        super.onAttachedToWindow();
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because a theme applied after views are created would not
        // affect them.
        setTheme(PluginFacade.getResourceId(R.style.NeteaseMpay_Login_LoginTheme_UseCutout));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The given id is not used as the root; it is inflated into the content group below, which
        // adds it as a child of that group.
        super.setContentView(R.layout.netease_mpay__user_center_window_activity);
        findViewById(R.id.netease_mpay__container_view_group);

        setFullScreenLayout();
        fixTranslucentStatus();

        // layout for content.
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup)this.findViewById(R.id.netease_mpay__activity_content));
    }

    /**
     * Same window setup as the id-based overload; the view goes in at index 0, ahead of any
     * children the content group already has.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__user_center_window_activity);

        findViewById(R.id.netease_mpay__container_view_group);
        setFullScreenLayout();
        fixTranslucentStatus();

        // layout for content.
        ((ViewGroup)this.findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
    }

}
