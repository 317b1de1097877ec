/*
 * Runs a BasePage inside a FragmentActivity. onCreate resolves the page for this activity through
 * ActivityLauncher.ActivityType, registers it, parses its intent data and runs its setup hooks;
 * after that, lifecycle, touch, result and permission callbacks are passed on to that page. The
 * ready flag controls whether configuration changes reach the page. The paused flag tells
 * ActivityLauncher whether a resume follows a pause. lastConfiguration holds the previous
 * configuration for fold detection. Resume and focus gain always call
 * ServiceLocator.updateApiState with true; finish and destroy make that call only when
 * isApiAvailable is false.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.view.widget.FEPresentController;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.Map;

/**
 * Activity host that forwards lifecycle, input, result and permission callbacks to the BasePage
 * held in delegate, and reports page name and properties for tracking. Most overrides use
 * delegate without a null check, so onCreate must assign it before any other callback
 * reaches the page.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements ITrackerHelper {
    protected BasePage delegate;
    /**
     * True from just before the page's onCreate, or from any window focus gain, until the next
     * onPause. While it is false, configuration changes skip the page but still update fold
     * tracking.
     */
    private boolean ready = false;
    /**
     * Starts true and is cleared after creation when the page is a WebLinksHandler; here it is
     * read only through isApplySkin.
     */
    private boolean applySkin = true;
    /**
     * Set by onPause and consumed by onResume, so ActivityLauncher can tell a resume after a pause
     * from the first resume after creation.
     */
    private boolean paused = false;
    private boolean ignored = false;
    private String pageName;
    /**
     * Raw map handed back unchanged by getTrackProperties; it stays null until setPageProperties
     * is called.
     */
    private Map pageProperties;
    /**
     * Fold baseline; null until the first focus gain or configuration change.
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
     * Every touch goes to the page first, whatever dispatch later returns. If a view has focus and
     * the touch falls outside an edit text, the soft keyboard is hidden. An exception from normal
     * dispatch is logged, and the event is reported as unhandled.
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
        }
        catch (Exception e) {
            Logger2.logException(e);
            return false;
        }
    }
    
    /**
     * The fade transition runs after super.finish. An exception from either is logged and
     * swallowed, so the API state check below still runs.
     */
    @Override
    public void finish() {
        try {
            super.finish();
            ViewUtils.applyFadeTransition(this);
        }
        catch (Exception e) {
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
    
    /**
     * The page may consume back. Only when handleBackPressed returns false does the activity go
     * back, with the fade transition.
     */
    @Override
    public void onBackPressed() {
        if (!delegate.handleBackPressed()) {
            super.onBackPressed();
            ViewUtils.applyFadeTransition(this);
        }
    }
    
    /**
     * Locale is reapplied on every change. The page hears of the change only while ready, so a
     * rotation between onPause and the next focus gain is not forwarded. Fold detection compares
     * against the old snapshot, and then the snapshot is replaced by a copy of newConfig.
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
     * Locale and SDK state are restored first. The page is then found, registered and given its
     * intent data, result dispatch, window style and pre-create hook, all before super.onCreate.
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
            // super.onCreate must still run before finishing, or the framework rejects the
            // activity. The stub page keeps delegate non-null for callbacks that still
            // arrive.
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }
        ActivityLauncher.ActivityType.register(delegate);
        delegate.intentData = delegate.parseIntentData(getIntent());
        delegate.dispatchIntentResult();
        delegate.applyWindowStyle();
        delegate.onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // When the bundle shows saved SDK state, the activity closes right after super.onCreate
        // without building the page. ready stays false and the page's onCreate never runs, though
        // later callbacks still reach the page.
        if (SdkStateBundle.isStateSaved(savedInstanceState)) {
        	Log.d("MpayDebug", "needRebuild: " + delegate.getClass().getSimpleName());
            super.finish();
            return;
        }
        // Set before the page's onCreate, and it stays true even if that call throws.
        ready = true;
        // Any Throwable from page creation closes the activity and shows its message. Skinning
        // then stays on, because disableSkinIfWebLinks is skipped.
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
     * The page may supply a view for any tag; a null result falls back to default inflation.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View createdView = delegate.createView(name, context, attrs);
        return createdView == null ? super.onCreateView(name, context, attrs) : createdView;
    }
    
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
    
    /**
     * The flags flip and FEPresentController is cleared before the page's onPause. From here until
     * focus returns, configuration changes bypass the page.
     */
    @Override
    protected void onPause() {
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
     * The local ignored shadows the field and carries the paused flag. Example: create then resume
     * passes false to ActivityLauncher, while pause then resume passes true.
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
     * SDK state is written first, then page state, both before super saves the view hierarchy.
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
     * Gaining focus reapplies window style, sets ready, takes a fresh configuration snapshot as
     * the fold baseline and updates API state. The page is told about both gaining and losing
     * focus.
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
     * The page is notified only when ViewUtils reports a fold change between the stored snapshot,
     * which may still be null, and the new configuration.
     */
    private void handleConfigChange(Configuration config) {
        if(ViewUtils.isFoldStateChanged(lastConfiguration, config))
            delegate.onFoldStateChanged();
    }
}
