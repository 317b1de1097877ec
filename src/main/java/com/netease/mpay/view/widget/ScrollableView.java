/*
 * Behaves as a plain ScrollView: the touch-listener add and remove methods do nothing with their
 * argument, and dispatchTouchEvent hands every event straight to ScrollView.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollableView extends ScrollView {

	public interface TouchListener {
	}

	public ScrollableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableView(Context context) {
		super(context);
	}

	public void addOnTouchListener(TouchListener listener) {
	}

	public void removeOnTouchListener() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
