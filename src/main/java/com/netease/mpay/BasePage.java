/*
 * Base class for a page that runs inside a FragmentActivity and keeps that activity, its parsed
 * intent data of type T, a title and a lazily built Alerter2. Styling, orientation, title and
 * action-bar changes go through ChannelSupport or through views the activity holds. Page name and
 * ignored flag are forwarded only when the activity is a BasePluginActivity, and are silently
 * dropped otherwise. The remaining methods are empty hooks named after activity lifecycle and
 * input events, meant for subclasses to override; the two back-handling hooks return false by
 * default.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ViewUtils;

public abstract class BasePage<T extends IntentData> {
    public final FragmentActivity activity;

    /**
     * Public and may be null; dispatchIntentResult checks both this and its config before using
     * them.
     */
    public T intentData;
    protected String title;
    private Alerter2 dialogHelper;

    public BasePage(FragmentActivity activity) {
        this.activity = activity;
        // Starts as an empty string, and setTitle turns null into empty, so title is never null.
        title = "";
        dialogHelper = null;
    }

    public void applyWindowStyle() {
        ChannelSupport.applyWindowStyle(activity, activity.getWindow());
    }

    public void dispatchIntentResult() {
        if (intentData != null && intentData.getMpayConfig() != null) {
            // Only the config is applied here; when either the intent data or its config is
            // missing, nothing happens.
            ChannelSupport.applyOrientation(activity, intentData.getMpayConfig());
        }
    }

    public void toast(final String msg) {
        getDialogHelper().showToast(msg);
    }

    public String getPageName() {
        if (activity instanceof BasePluginActivity) {
            return ((BasePluginActivity) activity).getPageName();
        }
        // Hosts other than BasePluginActivity have no page name, so callers must handle null.
        return null;
    }

    public boolean isViewAlive() {
        return ViewUtils.isActivityDestroyed(activity);
    }

    public Alerter2 getDialogHelper() {
        if (dialogHelper == null) {
            // Created on first use and reused, so toasts and dialogs from one page share one
            // helper bound to this activity.
            dialogHelper = new Alerter2(activity);
        }
        return dialogHelper;
    }

    /**
     * 设置是否为忽略的page
     */
    public void setPageIgnored(boolean ignored) {
        if (activity instanceof BasePluginActivity) {
            ((BasePluginActivity) activity).setIgnored(ignored);
        }
    }

    /**
     * 设置导航栏是否可见
     */
    public void setActionBarVisible(boolean visible) {
        View actionbar = activity.findViewById(R.id.netease_mpay__actionbar);
        if (actionbar != null) {
            actionbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置导航标题
     */
    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        // The field is updated even when no title view exists, so the stored title and the shown
        // one can differ.
        this.title = title;
        // An MpayActivity sets its own title; any other host is written to directly, but only if
        // it has the action-bar view.
        if (activity instanceof MpayActivity) {
            ((MpayActivity) activity).setActionBarTitle(title);
        } else if (activity.findViewById(R.id.netease_mpay__actionbar) != null) {
            ((TextView) (activity.findViewById(R.id.netease_mpay__action_title)))
                    .setText(this.title);
        }
    }

    /**
     * 设置page name
     */
    public void setPageName(String name) {
        if (activity instanceof BasePluginActivity) {
            ((BasePluginActivity) activity).setPageName(name);
        }
    }

    public View createView(String name, Context context, AttributeSet attrs) {
        // Returning null means the page supplies no custom view for this name.
        return null;
    }

    /**
     * Each subclass turns the launching Intent into its own IntentData type.
     */
    protected abstract T parseIntentData(Intent intent);

    public void afterFinish() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent,
                                 ActivityResult2 activityResult2) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    protected void onRestart() {

    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onTouchEvent(MotionEvent event) {

    }

    public void onFocusChanged(boolean hasFocus) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onPreCreate(Bundle savedInstanceState) {

    }

    public void onRestoreState(Bundle savedInstanceState) {

    }

    public void onSaveState(Bundle outState) {

    }

    public void onAttachedToWindow() {

    }

    public boolean handleBackPressed() {
        // False means the page does not consume the back press.
        return false;
    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onDetachedFromWindow() {

    }

    public void onStart() {

    }

    public void onFoldStateChanged() {

    }

    public boolean interceptBack() {
        return false;
    }

    public void onPause() {

    }

    public void onPostResume() {

    }

}
