/*
 * Adds right spacing after each item except the last one, as counted by the layout state.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing ;

    public RightSpacingDecoration(int spacing) {
        this.spacing = spacing ;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The count comes from state.getItemCount(), not from the adapter, so the last item is
        // judged against the current layout pass.
        if ( position != state.getItemCount() - 1 ) {
            outRect.right = spacing ;
        }
    }
}
