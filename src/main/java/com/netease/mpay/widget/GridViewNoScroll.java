/*
 * A GridView that measures its height with an unbounded AT_MOST spec. It therefore takes the full
 * height of all its rows instead of scrolling inside itself. The width spec from the parent is
 * passed through unchanged.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewNoScroll extends GridView {
    public GridViewNoScroll(Context context) {
        super(context);
    }
    /**
     * 通过MeasureSpec.AT_MOST参数可以使控件的大小根据其子类的大小而定。
     * MeasureSpec.AT_MOST不具体的指出父类的限制条件，只要不超过最大尺寸即可。
     * 同理，控件内部的所有子控件都会有各自的MeasureSpec。根据其MeasureSpec来调整其占用的空间。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because MeasureSpec keeps the mode in the top two bits
        // of the int. Integer.MAX_VALUE itself would spill into the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public GridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



}
