/*
 * Adds bottom spacing under each item except the header, the item directly above it and the last
 * item.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;

public class LastRowSpacingDecoration extends OffsetDecorationBase {

    private int spacing ;

    public LastRowSpacingDecoration(int spacing) {
        super();
        this.spacing = spacing ;
    }

    @Override
    void calculateOffsets(Rect outRect, int itemCount, int position, int headerIndex) {
        // With no header, headerIndex is -1, so the first two tests never match a position of 0 or
        // more, and only the last item loses its spacing.
        outRect.set(
                0,
                0,
                0,
                headerIndex == position || headerIndex - 1 == position || itemCount - 1 == position ? 0 : spacing);
    }
}
