/*
 * Shows a web page in a WebViewEx for the URL carried by its PageInfo. onCreateView inflates the
 * layout itself, wires the home action to goBack, and then binds the web view. For the
 * GuideInLogin scene, GuideState is marked as showing while the page is up. Page entry and
 * configuration changes rerun notch adaptation for the current orientation.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobile.link.web.WebViewEx;

import java.util.ArrayList;

public final class WebPageFragment extends BasePage implements WebPageCallback {
    @Override
    public final int getLayoutId() {
        return R.layout.mobile_link__web_page;
    }

    @Override
    public final String getPageName() {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with onPageLeave, which clears the flag for the same scene.
        if (this.pageInfo.scene == LoginScene.GuideInLogin)
            GuideState.getInstance().setShowing(true);
        View rootView = inflater.inflate(R.layout.mobile_link__web_page, container, false);
        View actionBar = rootView.findViewById(R.id.mobile_link__action_home);
        actionBar.setOnClickListener((new ClickHandler() {
            @Override
            public final void onClick(View view) {
                WebPageFragment.this.goBack();
            }
        }).asListener());
        // With a null or empty initiatorName the home action is hidden, but the back key still
        // reaches goBack through onBack.
        if (TextUtils.isEmpty(this.pageInfo.initiatorName))
            actionBar.setVisibility(View.GONE);
        onBindView(rootView);
        return rootView;
    }

    @Override
    public final void onBindView(View rootView) {
        WebViewEx webView = (WebViewEx)rootView.findViewById(R.id.mobile_link__web);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // The URL is loaded before registered is called. That call receives the activity, its
        // assets, a ServiceLocator built from the debug flag and the manager's environment, an
        // empty list, and this page as the callback.
        webView.loadUrl(this.pageInfo.url);
        boolean isDebue = CommonUtil.isDebug((Context)this.activity);
        Activity activity = this.activity;
        webView.registered(activity, activity.getAssets(), new ServiceLocator(isDebue, MobileLinkManager.getInstance().environment), new ArrayList(), this);
    }

    @Override
    public final void onStart() {}

    @Override
    public final void onStop() {}

    @Override
    public final void onPageEnter() {
        setupWindow();
        applyOrientation();
    }

    @Override
    public final void onPageLeave() {
        if (this.pageInfo.scene == LoginScene.GuideInLogin)
            GuideState.getInstance().setShowing(false);
    }

    @Override
    public final void onBack() {
        goBack();
    }

    @Override
    public final void onConfigChanged() {
        applyOrientation();
    }

    public final void applyOrientation() {
        // In landscape, the home action is adapted on its left edge and the content on both its
        // left and right edges.
        if (this.activity.getResources().getBoolean(R.bool.mobile_link__config_landscape)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int flag = this.activity.getWindow().getDecorView().getSystemUiVisibility();
                // Only adapt when the fullscreen or hide-navigation layout flag is set.
                if ((flag & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0 && (flag & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0)
                    return;
            }
            NotchAdapter.with((Context)this.activity).adapt((Activity)this.activity, this.activity.getWindow(), new NotchAdapter.Target[] { new NotchAdapter.Target(this.activity.findViewById(R.id.mobile_link__action_home), NotchAdapter.Target.LEFT), new NotchAdapter.Target(this.activity.findViewById(R.id.mobile_link__content), NotchAdapter.Target.LEFT | NotchAdapter.Target.RIGHT) });
        } else {
            // In portrait, only the window itself is passed, with no per-view targets.
            NotchAdapter.with((Context)this.activity).adapt((Activity)this.activity, this.activity.getWindow());
        }
    }
}
