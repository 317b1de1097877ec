/*
 * Base for offset decorations that need to know where a header sits in the list. getItemOffsets
 * reads the item count and the view's adapter position. For a PayChannelAdapter2 it also finds the
 * first item of view type 2, and it passes all three values to the subclass's calculateOffsets.
 * Any other adapter gets a header index of -1. A ClassCastException or NullPointerException is
 * logged and the view falls back to RecyclerView's default offsets.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.pay.adapter.PayChannelAdapter2;

import java.util.ArrayList;

public abstract class OffsetDecorationBase extends RecyclerView.ItemDecoration {

    OffsetDecorationBase() {
    }

    /**
     * Scans the list in order and stops at the first match. A null list, null entries or no type-2
     * item leave the result at -1.
     */
    private int findFirstTypedItemIndex(PayChannelAdapter2 adapter) {
        int index = -1 ;

        ArrayList<PayChannelAdapter2.ChannelListItem> items = adapter.getItems() ;
        if (null != items) {
            for (int i=0; i<items.size(); ++i) {
                PayChannelAdapter2.ChannelListItem item = items.get(i) ;
                if ( null != item && 2 == item.viewType ) {
                    index = i ;
                    break ;
                }
            }
        }

        return index ;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (null == adapter) {
                // With no adapter the method returns without setting outRect at all.
                return;
            }
            int headerIndex = -1 ;
            if ( adapter instanceof PayChannelAdapter2) {
                headerIndex = findFirstTypedItemIndex((PayChannelAdapter2)adapter) ;
            }
            // For a view that is no longer bound this can be RecyclerView.NO_POSITION (-1), and
            // the value is passed on unchanged.
            int position = parent.getChildAdapterPosition(view);
            int count = adapter.getItemCount();

            calculateOffsets(outRect, count, position, headerIndex);
            return;
        }
        catch (ClassCastException e) {
            Logger2.logException(e);
        }
        catch (NullPointerException e) {
            Logger2.logException(e) ;
        }
        super.getItemOffsets(outRect, view, parent, state);
    }

    /**
     * @param headerIndex Index of the first item of view type 2, or -1 if there is none
     */
    abstract void calculateOffsets(Rect outRect, int itemCount, int position, int headerIndex) ;

}
