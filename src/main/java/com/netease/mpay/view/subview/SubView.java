package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.ViewUtils;

/**
 * Base for a panel inflated from a view stub. initView() runs at most once, on the first show()
 * that has a non-null rootView. D is the panel's data and L its listener.
 */
public abstract class SubView<D, L extends MessageListener> {
    protected Activity activity;
    protected L listener;
    protected D data;

    protected View rootView;
    private boolean initialized;

    protected SubView(Activity activity, View vs, D data, L listener) {
        this.activity = activity;
        // rootView may stay null. show() and hide() then do nothing.
        this.rootView = ViewUtils.inflateViewStub(activity, vs);
        this.data = data;
        this.listener = listener;
        // True until the first show. Here it means "initView() has not run yet", not "already set
        // up".
        this.initialized = true;
    }

    public void setData(D data) {
        this.data = data;
    }

    public Activity getActivity() {
        return activity;
    }

    public void show() {
        if (rootView == null) {
            return;
        }

        // the first show builds the view, later ones only represent it
        if (initialized) {
            initView();
            initialized = false;
        } else {
            onRepresent();
        }
        rootView.setVisibility(View.VISIBLE);
    }

    protected void onRepresent() {
        Logger2.d("represent " + getClass().getSimpleName());
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it. It runs once, before
     * the panel is first made visible.
     */
    abstract void initView();

    public boolean isDismissible() {
        return false;
    }

    public boolean isBlocking() {
        return false;
    }

    protected boolean isAgreementRequired() {
        return true;
    }
}
