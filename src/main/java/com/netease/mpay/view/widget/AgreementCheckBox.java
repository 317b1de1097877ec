/*
 * Turns a pair of views into a two-state toggle in which one view of the pair is shown and the
 * other is gone, with viewA visible meaning checked. Clicks on either view arrive through the
 * inherited debounced listener. Each click swaps the pair and then reports the new state to an
 * optional OnToggleListener, while setShown sets the state without any notification.
 */
package com.netease.mpay.view.widget;

import android.view.View;

import com.netease.mpay.widget.DebouncedClickListener;

public class AgreementCheckBox extends DebouncedClickListener {
    public interface OnToggleListener {
        public void onToggle(boolean toggled);
    }

    View viewA;
    View viewB;
    OnToggleListener toggleListener;

    public AgreementCheckBox(View a, View b, boolean checked) {
        viewA = a;
        viewB = b;
        viewA.setOnClickListener(this);
        viewB.setOnClickListener(this);
        setShown(checked);
    }

    public AgreementCheckBox setToggleListener(OnToggleListener listener) {
        toggleListener = listener;
        return this;
    }

    @Override
    public void onDebouncedClick(View v) {
        if (viewA.getVisibility() == View.VISIBLE) {
            viewA.setVisibility(View.GONE);
            viewB.setVisibility(View.VISIBLE);
        } else {
            viewA.setVisibility(View.VISIBLE);
            viewB.setVisibility(View.GONE);
        }
        if (null != toggleListener) {
            // Reports the state after the swap, so a click that hides viewA passes false.
            toggleListener.onToggle(isShown());
        }
    }

    public boolean isShown() {
        return null != viewA && viewA.getVisibility() == View.VISIBLE;
    }

    public void setShown(boolean shownOrNot) {
        if (shownOrNot) {
            viewA.setVisibility(View.VISIBLE);
            viewB.setVisibility(View.GONE);
        } else {
            viewA.setVisibility(View.GONE);
            viewB.setVisibility(View.VISIBLE);
        }
    }
}
