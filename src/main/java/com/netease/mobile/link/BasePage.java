package com.netease.mobile.link;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A page of a flow, shown by the Navigator in the flow's activity. */
public abstract class BasePage implements WebPageCallback {
    public MobileLinkActivity activity;
    public PageInfo pageInfo;
    public Navigator navigator;
    View view;

    public abstract int getLayoutId();

    /** The page's name in the analytics; null for none. */
    public abstract String getPageName();

    public abstract void onBindView(View rootView);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        onBindView(rootView);
        return rootView;
    }

    public void onStart() {
        if (getPageName() != null) {
            TrackManager.getInstance().track(activity, getPageName());
        }
    }

    public void onStop() {
        FePresentController controller = FePresentController.getInstance();
        if (controller.presentHandle != null) {
            controller.dismiss(controller.presentHandle.dialog);
        }
    }

    public void onPageEnter() {
    }

    public void onPageLeave() {
    }

    public void onBack() {
        goBack();
    }

    public void onConfigChanged() {
    }

    /** Back to the page that opened this one, else the flow ends unfinished. */
    @Override
    public void goBack() {
        if (!navigator.back()) {
            finish(MobileLinkManager.getInstance().getResultCode());
        }
    }

    @Override
    public void finish(int code) {
        pageInfo.listener.onFinish(code);
    }

    /** The game's immersive full screen. */
    public void setupWindow() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
