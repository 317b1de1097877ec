/*
 * Draws a line drawable over the list after each visible child except the last one attached. The
 * line spans the parent's padded width, inset by the child's own horizontal padding.
 */
package com.netease.mpay.pay.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable drawable;

    public LineDividerDecoration(Context context) {
        super();

        // The resource is loaded once and then reused for every divider by moving its bounds.
        drawable = context.getResources().getDrawable(R.drawable.netease_mpay__img_pay_v3_line);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft() ;
        final int right = parent.getWidth() - parent.getPaddingRight() ;
        final int childCount = parent.getChildCount() ;
        // Stopping at childCount - 1 skips the last attached child, which need not be the last
        // adapter item when the list is scrolled.
        for (int i = 0; i< childCount - 1; ++i) {
            final View child = parent.getChildAt(i) ;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams() ;
            // No item offsets are reserved for the line, so it is drawn over whatever lies just
            // below the child's bottom margin.
            final int top = child.getBottom() + params.bottomMargin ;
            final int bottom = top + drawable.getIntrinsicHeight() ;
            drawable.setBounds(left + child.getPaddingLeft(), top, right - child.getPaddingRight(), bottom);
            drawable.draw(c);
        }
    }

}
