/*
 * A NestedScrollView that reports each fling to an optional listener and tracks whether the
 * content has been scrolled to its end.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {

    public interface OnFlingListener{
        void onFling(int velocityY);
    }

    /**
     * Starts true and changes only once a scroll happens.
     */
    private boolean scrolledToBottom = true;
    private OnFlingListener flingListener;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // The listener is told only after the scroll view has started its own fling.
        if(null != flingListener){
            flingListener.onFling(velocityY);
        }
    }

    public boolean hasScroll2Bottom(){
        return scrolledToBottom;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View contentView = getChildAt(0);
        int contentViewHeight = contentView.getMeasuredHeight();

        // The view counts as at the bottom when the scroll offset plus the visible height reaches
        // the first child's measured height; with a height of 500 and content of 1200, an offset
        // of 700 counts as bottom.
        if (t + getHeight() >= contentViewHeight) {
            // 已经滚动到底部
            scrolledToBottom =  true;
        }else{
            scrolledToBottom = false;
        }
    }

    public void setOnFlingListener(OnFlingListener listener){
        this.flingListener = listener;
    }
}
