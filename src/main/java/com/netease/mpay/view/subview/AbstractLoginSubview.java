/*
 * Declares the base for login subviews that hand a SubviewConfig and a SubviewListener to the
 * SubView constructor and must implement onLoad and onRelease; the config carries a style, title,
 * icon flag and enabled flag.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

public abstract class AbstractLoginSubview extends SubView {

    public static class SubviewConfig {
        int style;
        String title;
        boolean showIcon;

        public SubviewConfig(String title, boolean showIcon, boolean enabled) {
            // The three-argument form passes 14 as the style and otherwise sets the same fields as
            // the full constructor.
            this(14, title, showIcon, enabled);
        }

        public SubviewConfig(int style, String title, boolean showIcon, boolean enabled) {
            this.title = title;
            this.showIcon = showIcon;
            this.enabled = enabled;
            this.style = style;
        }

        boolean enabled;
    }

    public interface SubviewListener extends MessageListener {
        void onSelectItem(MobileSmsLoginView.SendCodeResultCallback result);

        void onSelectIndex(int index);

        void onMessage(String text);
    }

    public AbstractLoginSubview(Activity activity, View rootView, SubviewConfig adapter, SubviewListener listener) {
        super(activity, rootView, adapter, listener);
    }

    public abstract void onLoad();

    public abstract void onRelease();
}
