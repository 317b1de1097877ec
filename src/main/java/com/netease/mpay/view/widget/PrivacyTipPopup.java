/*
 * Shows a small text tip below an anchor view. The popup is inflated on the first showPopup and
 * then reused, and it does not take touches. showPopup does nothing when the tip is already
 * visible or the anchor is not visible. Exceptions are logged instead of thrown.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.PluginFacade;

public class PrivacyTipPopup {

    private final Activity activity;
    private final View anchor;
    private PopupWindow popup;

    public PrivacyTipPopup(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    private PopupWindow createPopup() {
        View layout = activity.getLayoutInflater().inflate(R.layout.netease_mpay__login_privacy_tip, null);
        PopupWindow popup = new PopupWindow(
                layout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        TextView text = (TextView)layout.findViewById(R.id.netease_mpay__login_privacy_tip);
        // The text is fetched through PluginFacade rather than read directly from the activity's
        // resources.
        text.setText(PluginFacade.getText(this.activity, R.string.netease_mpay__check_agree_to_login));
        popup.setOutsideTouchable(false);
        popup.setTouchable(false);
        return popup;
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void showPopup() {
        try {
            if (popup == null) {
                popup = createPopup();
            }
            if (popup.isShowing()) {
                return;
            }
            if (anchor.getVisibility() != View.VISIBLE) {
                return;
            }
            // Both offsets are dimension resource ids, resolved to pixels below. The x offset is
            // negated, shifting the tip to the left of the anchor's left edge.
            int xoff = R.dimen.netease_mpay__space_23;
            int yoff = R.dimen.netease_mpay__space_3;
            popup.showAsDropDown(anchor, -activity.getResources().getDimensionPixelSize(xoff), activity.getResources().getDimensionPixelSize(yoff));
        } catch (Exception e) {
            // Any exception from inflating or showing is logged, and the tip stays hidden.
            Logger2.logException(e);
        }
    }
}
