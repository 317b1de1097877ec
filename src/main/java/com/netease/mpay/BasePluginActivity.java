/*
 * Hosts a BasePage inside a PluginActivityProxy. onCreate resolves and registers the page for this
 * activity, parses its intent data and runs its setup hooks; lifecycle, touch, result and
 * permission callbacks then go to that page. The applySkin flag decides whether resources and the
 * plugin handler come from PluginFacade and the proxy, or from the origin resources and a fresh
 * handler. The flag is cleared after creation for pages that handle web links. ready gates
 * configuration changes to the page, paused tells ActivityLauncher whether a resume follows a
 * pause, and lastConfiguration is the fold-detection baseline.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.view.widget.FEPresentController;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.Map;

public abstract class BasePluginActivity extends PluginActivityProxy implements ITrackerHelper {
    /**
     * Assigned at the top of onCreate, to a stub page when none is registered, so the unchecked
     * calls in the other overrides always find a page once creation has started.
     */
    protected BasePage delegate;
    private boolean ready = false;
    /**
     * Checked on every getResources and getPluginHandler call, so changing it affects every later
     * lookup. It is cleared after creation for WebLinksHandler pages.
     */
    private boolean applySkin = true;
    /**
     * Set in onPause, then read and reset in onResume, so only a resume that follows a pause
     * reports true to ActivityLauncher.
     */
    private boolean paused = false;
    private boolean ignored = false;
    private String pageName;
    private Map pageProperties;
    /**
     * Null until the first focus gain or configuration change; handleConfigChange compares new
     * configurations against it.
     */
    private Configuration lastConfiguration;

    private void disableSkinIfWebLinks() {
        if (delegate instanceof WebLinksHandler)
            setApplySkin(false);
    }

    private void applyLocaleSettings() {
        if (ServerConfig.sConfig != null)
            ServerConfig.sConfig.applyLocale(this);
    }

    /**
     * The page sees each touch first. The keyboard is hidden for touches outside an edit text
     * while a view has focus. An exception from normal dispatch is logged and the event counts as
     * unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        delegate.onTouchEvent(ev);

        View view = getCurrentFocus();
        if (view != null && ViewUtils.isTouchOutsideEditText(this, ev)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger2.logException(e);
            return false;
        }
    }

    /**
     * Stretches the window to match its parent in both directions; it does nothing when there is
     * no window.
     */
    protected void setFullScreenLayout() {
        Window window = getWindow();
        if (null != window) {
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Exceptions from finishing or the fade transition are logged and swallowed, so the API state
     * is still updated when it is unavailable.
     */
    @Override
    public void finish() {
        try {
            super.finish();
            ViewUtils.applyFadeTransition(this);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        if (!ServiceLocator.getInstance().isApiAvailable()) {
            ServiceLocator.getInstance().updateApiState(this, true);
        }
    }

    @Override
    public String getAppKey() {
        return StatsTracker.getInstance().getAppKey();
    }

    @Override
    public String getLibTag() {
        return StatsTracker.getInstance().getLibTag();
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * With skinning off, a new PluginHandler is created on every call instead of the shared
     * PluginFacade handler being returned.
     */
    @Override
    public PluginHandler getPluginHandler() {
        return applySkin ? PluginFacade.getPluginHandler() : new PluginHandler("");
    }

    /**
     * With skinning off, the origin resources are returned. applySkin is cleared only after the
     * page's onCreate, so anything the page loads during creation still comes from the skinned
     * resources.
     */
    @Override
    public Resources getResources() {
        if (!applySkin) {
            return getOriginResources();
        }
        return super.getResources();
    }

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return pageProperties;
    }

    public boolean isApplySkin() {
        return applySkin;
    }

    @Override
    public boolean isIgnored() {
        return ignored;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data, ActivityResult2.create(resultCode, data));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the activity, with a fade, only when the page's handleBackPressed returns
        // false.
        if (!delegate.handleBackPressed()) {
            super.onBackPressed();
            ViewUtils.applyFadeTransition(this);
        }
    }

    /**
     * Locale is reapplied on every change, and the page is told only while ready. The fold check
     * runs against the old snapshot before that snapshot is replaced with a copy.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.d("BA: onConfigurationChanged: " + delegate.getClass().getSimpleName());
        applyLocaleSettings();
        if (ready) {
            delegate.onConfigurationChanged(newConfig);
        }
        handleConfigChange(newConfig);
        lastConfiguration = new Configuration(newConfig);
    }

    /**
     * Locale and SDK state are restored before the page lookup. If no page is registered, a stub
     * page whose parseIntentData returns null is installed, super.onCreate still runs, and the
     * activity finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyLocaleSettings();
        SdkStateBundle.restoreState(this, savedInstanceState);
        delegate = ActivityLauncher.ActivityType.fromActivity(this);
        if (delegate == null) {
            // No page is registered for this activity: use an empty page and close
            delegate = new BasePage(this){
                @Override
                protected IntentData parseIntentData(Intent intent) {
                    return null;
                }
            };
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }

        // Registration, intent parsing, result dispatch, window style and the pre-create hook all
        // run before super.onCreate.
        ActivityLauncher.ActivityType.register(delegate);
        delegate.intentData = delegate.parseIntentData(getIntent());
        delegate.dispatchIntentResult();
        delegate.applyWindowStyle();
        delegate.onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Saved SDK state in the bundle makes the activity close without creating the page; ready
        // stays false.
        if (SdkStateBundle.isStateSaved(savedInstanceState)) {
            Log.d("MpayDebug", "needRebuild: " + delegate.getClass().getSimpleName());
            super.finish();
            return;
        }
        ready = true;
        // Any Throwable from page creation closes the activity and shows its message. In that case
        // disableSkinIfWebLinks() is skipped and skinning stays on.
        try {
            delegate.onCreate(savedInstanceState);
            Logger2.d("BA: onCreate: " + delegate.getClass().getSimpleName());
            disableSkinIfWebLinks();
        } catch (Throwable th) {
            super.finish();
            Logger2.showError(th.getMessage(), this);
            th.printStackTrace();
        }
    }

    /**
     * A null view from the page falls back to the proxy's default view creation.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View createdView = delegate.createView(name, context, attrs);
        return createdView == null ? super.onCreateView(name, context, attrs) : createdView;
    }

    /**
     * The page is torn down before the proxy's onDestroy.
     */
    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        Logger2.d("BA: onDestroy: " + delegate.getClass().getSimpleName());
        super.onDestroy();
        if (!ServiceLocator.getInstance().isApiAvailable()) {
            ServiceLocator.getInstance().updateApiState(this, true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        delegate.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The flags change and FEPresentController is cleared before the page pauses, so later
        // configuration changes skip the page until focus or creation sets ready again.
        paused = true;
        FEPresentController.getInstance().clear();
        ready = false;
        delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        delegate.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        applyLocaleSettings();
        super.onRestart();
        delegate.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (delegate != null) {
            delegate.onRestoreState(savedInstanceState);
        }
    }

    /**
     * The local ignored copies paused before the reset. Example: create then resume passes false,
     * and pause then resume passes true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ServiceLocator.getInstance().updateApiState(this, true);
        delegate.applyWindowStyle();
        delegate.onResume();
        boolean ignored = paused;
        paused = false;
        ActivityLauncher.ActivityType.onResumed(delegate, ignored);
    }

    /**
     * SDK state is saved before page state, and both are saved before the proxy's own save.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SdkStateBundle.saveState(outState);
        if (delegate != null) {
            delegate.onSaveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }

    /**
     * On focus gain the snapshot comes from getResources, so it follows the applySkin choice. The
     * page is notified for both gaining and losing focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.d("BA: onWindowFocusChanged: " + delegate.getClass().getSimpleName() + " " + hasFocus);
        if (hasFocus) {
            delegate.applyWindowStyle();
            ready = true;
            lastConfiguration = new Configuration(getResources().getConfiguration());
            ServiceLocator.getInstance().updateApiState(this, true);
        }
        delegate.onFocusChanged(hasFocus);
    }

    public void setApplySkin(boolean applySkin) {
        this.applySkin = applySkin;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageProperties(Map<String, Object> pageProperties) {
        this.pageProperties = pageProperties;
    }

    public void fixTranslucentStatus() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The page is notified only when ViewUtils reports a fold change between the stored snapshot
     * and the new configuration.
     */
    private void handleConfigChange(Configuration config) {
        if(ViewUtils.isFoldStateChanged(lastConfiguration, config))
            delegate.onFoldStateChanged();
    }

    /**
     * Always answers false to the proxy.
     */
    @Override
    public boolean forceReset() {
        return false;
    }
}
