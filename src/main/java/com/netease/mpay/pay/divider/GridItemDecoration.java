/*
 * Computes grid offsets for each cell. Column spacing is split so that every cell gives up the
 * same width, and rows get bottom spacing except the last one. A header item found by the base
 * class gets no offsets and splits the grid into a part before it and a part after it.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;

public class GridItemDecoration extends OffsetDecorationBase {

    private int spacing ;
    private int bottomSpacing ;
    private int columns ;

    public GridItemDecoration(int spacing, int bottomSpacing, int columns) {
        super();
        this.spacing = spacing ;
        this.bottomSpacing = bottomSpacing ;
        this.columns = columns ;
    }

    @Override
    void calculateOffsets(Rect outRect, int itemCount, int position, int headerIndex) {
        // This is the width each cell gives up. For example, 3 columns with spacing 12 gives 8, so
        // left offsets are 0, 4, 8 and right offsets are 8, 4, 0, which leaves a gap of 12 between
        // every pair of cells.
        int totalSpacing = ( columns - 1 ) * spacing / columns ;
        //三种情况，1 不考虑分类 2 分类间隔在头部 3 分类间隔在尾部
        if ( headerIndex < 0 ) {
            //常规处理
            int thisColumnLeftSpacing = position % columns * (spacing - totalSpacing );
            // This is the last-row test. With 7 items in 3 columns, position 6 gives 6 >= 4 and
            // gets no bottom spacing, while position 5 gives 5 >= 6, which is false, so it keeps
            // its spacing.
            outRect.set(
                    thisColumnLeftSpacing ,
                    0 ,
                    totalSpacing - thisColumnLeftSpacing ,
                    position >= itemCount + position % columns - columns ? 0 : bottomSpacing);
        }
        else if ( headerIndex == position ) {
            //分类行
            outRect.set( 0, 0, 0, 0 );
        }
        else if ( headerIndex > position ) {
            //分类前面
            int thisColumnLeftSpacing = position % columns * (spacing - totalSpacing );
            // Bottom spacing is dropped for the items in the last row before the header.
            outRect.set( thisColumnLeftSpacing,0, totalSpacing - thisColumnLeftSpacing ,
                    position / columns < ( headerIndex - 1 ) / columns ? bottomSpacing : 0);
        }
        else {
            //分类后面
            int thisColumnLeftSpacing = ( position + 1) % columns * (spacing - totalSpacing );
            // The column is taken from position + 1, so the header's slot counts in the column
            // index of the items after it.
            outRect.set(thisColumnLeftSpacing,0,totalSpacing - thisColumnLeftSpacing ,
                    position >= itemCount + ( position + 1 ) % columns - columns ? 0 : bottomSpacing);
        }
    }
}
