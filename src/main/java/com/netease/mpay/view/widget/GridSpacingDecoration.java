/*
 * Item decoration that spreads a fixed gap between the columns of a GridLayoutManager and adds
 * bottom spacing under every row except the last. Offsets are computed per item from its adapter
 * position. With any other layout manager, or an empty adapter, the default offsets are used.
 */
package com.netease.mpay.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int bottomSpacing;

    // spacing is gap spacing
    // bottom is bottom gap
    public GridSpacingDecoration(int spacing, int bottom) {
        this.spacing = spacing;
        this.bottomSpacing = bottom;
    }

    private int getSpanCount(RecyclerView parent) {
        int spanCount = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            spanCount = grid.getSpanCount();
        }
        return spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Requires an adapter to be set on the RecyclerView.
        int count = recyclerView.getAdapter().getItemCount();
        int spanCount = getSpanCount(recyclerView);
        if (spanCount <= 0 || count <= 0) {
            super.getItemOffsets(outRect, view, recyclerView, state);
            return;
        }

        int position = recyclerView.getChildAdapterPosition(view);
        // Example with spacing 30 and 3 columns: total is 20 per item and start is 10, so the
        // columns get (left, right) of (0,20), (10,10) and (20,0), and every inner gap adds to 30.
        // The column comes from position modulo span count, which matches the layout when each
        // item takes one span.
        int total = spacing * (spanCount - 1);
        total = total / spanCount;

        int start = spacing - total;
        int spanIndex = position % spanCount;
        int left = spanIndex * start; // left spacing of view
        int right = total - left;     // right spacing of view

        outRect.set(left, 0, right, isLastRow(count, spanCount, position) ? 0 : bottomSpacing);
    }

    // add gap after only if not last row
    private boolean isLastRow(int itemCount, int spanCount, int childIndex) {
        // Example: 7 items in 3 columns give mod 1, so only index 6 is in the last row; 6 items
        // give mod 0, so indices 3 to 5 are.
        int mod = itemCount % spanCount;
        int startLastIndex = itemCount - (mod > 0 ? mod : spanCount);
        return childIndex >= startLastIndex;
    }
}
