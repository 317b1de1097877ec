/*
 * Hosts plugin pages inside a pay-window layout. Touch, finish and window attach and detach events
 * are forwarded to the inherited delegate. Both setContentView overloads first install the outer
 * window layout and the full-screen layout, then place the caller's content inside the
 * netease_mpay__activity_content container.
 */
package com.netease.mpay.pay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BasePluginActivity;
import com.netease.mpay.R;

public class MpayPayActivity extends BasePluginActivity
{
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees every touch event before normal dispatch. The value returned comes
        // from super.
        delegate.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // The delegate is notified only after the activity has started finishing.
        delegate.afterFinish();
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate so the window is created with it.
        setTheme(R.style.NeteaseMpay_Login_LoginTheme_UseCutout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        setFullScreenLayout();
        // Inflating with the container as root attaches the requested layout directly inside the
        // pay window.
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.netease_mpay__activity_content));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        // The given view is inserted at index 0 of the content container, ahead of any children
        // the window layout already has there.
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        setFullScreenLayout();
        ((ViewGroup) findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
    }
}
