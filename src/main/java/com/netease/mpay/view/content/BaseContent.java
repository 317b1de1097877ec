/*
 * Base for each full-screen page an Activity shows. show() applies the login theme, inflates the
 * page's layout, wires the shared back, close and age-tips views, and then hands off to the
 * subclass's bindViews(). The back button reports onCancel and the close button reports onClose to
 * the shared ContentListener. Subclasses keep their page input in data, which show() itself never
 * reads.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.AgeTips;
import com.netease.mpay.widget.DebouncedClickListener;

public abstract class BaseContent {

    public final Activity activity;
    /**
     * Page input whose concrete type each subclass chooses and casts to in its own code.
     */
    public Object data;
    public final ContentListener listener;
    public View backButton;
    public View closeButton;

    protected int layoutId;
    /**
     * Cached icon: show() always looks it up again, while applyAgeTips looks it up only when it is
     * still null.
     */
    protected ImageView ageTipsIcon;

    protected AgeTips.AgeTipsConfig ageTipsConfig;

    /**
     * Pages built without a config get AgeTips.EMPTY, so the config passed to applyAgeTips is not
     * null.
     */
    public BaseContent(Activity activity, Object data, ContentListener listener, int layoutId) {
        this(activity, data, listener, layoutId, AgeTips.EMPTY);
    }

    public BaseContent(Activity activity, Object data, ContentListener listener, int layoutId, AgeTips.AgeTipsConfig tipsConfig) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.layoutId = layoutId;
        this.ageTipsConfig = tipsConfig;
    }

    /**
     * Replaces the input only; nothing is redrawn until code that reads data runs again.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public void release() {
    }

    protected abstract void bindViews();

    /**
     * Returns quietly when there is no Activity or the layout has no age-tips icon; tipsConfig
     * must not be null, because its fields are read unchecked.
     */
    protected void applyAgeTips(final AgeTips.AgeTipsConfig tipsConfig) {
        if (activity == null) {
            return;
        }
        if (ageTipsIcon == null) {
            ageTipsIcon = activity.findViewById(R.id.netease_mpay__icon_agetips);
        }
        if (ageTipsIcon == null) {
            return;
        }
        // Example: enabled with a null age still hides the icon.
        if (tipsConfig.enabled && tipsConfig.age != null) {
            ageTipsIcon.setVisibility(View.VISIBLE);
            ageTipsIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (tipsConfig.callback != null) {
                        tipsConfig.callback.onDismiss();
                    }
                }
            }.build());
            AgeTips.show(activity, ageTipsIcon, tipsConfig);
        } else {
            ageTipsIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Final so every page keeps this order: the layout must exist before any findViewById, and
     * bindViews() runs last so that subclasses can change the defaults, for example by hiding
     * back.
     */
    public final void show() {
        if(activity == null) {
            return;
        }
        // The theme is set before setContentView so the inflated views use it.
        activity.setTheme(PluginFacade.getResourceId(R.style.NeteaseMpay_Login_LoginTheme));
        activity.setContentView(layoutId);
        backButton = activity.findViewById(R.id.netease_mpay__go_back);
        closeButton = activity.findViewById(R.id.netease_mpay__close_window);
        ageTipsIcon = activity.findViewById(R.id.netease_mpay__icon_agetips);
        setBackVisible(true);
        setCloseVisible(true);
        applyAgeTips(ageTipsConfig);
        bindViews();
    }

    /**
     * Finds the button lazily, sets its visibility and attaches a new debounced click listener on
     * every call; a layout without the button is skipped.
     */
    protected void setCloseVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        if(closeButton == null) {
            closeButton = activity.findViewById(R.id.netease_mpay__close_window);
        }
        if (closeButton != null) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            closeButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    listener.onClose();
                }
            }.build());
        }
    }

    protected void setBackVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        if(backButton == null) {
            backButton = activity.findViewById(R.id.netease_mpay__go_back);
        }
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            backButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    listener.onCancel();
                }
            }.build());
        }
    }
}
