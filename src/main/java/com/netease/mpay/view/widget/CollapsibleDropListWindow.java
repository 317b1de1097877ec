/*
 * Adds a collapsible extra row to a drop-down list popup and keeps the popup, list and shadow
 * heights in step with it. The subclass is built with a RowSpec, whose presence marks the last
 * list entry as an extra item, and an ExpandSpec naming the expand and collapse views and their
 * paddings. Once the base class creates the window, onWindowReady looks up those views and passes
 * the expand view to bindExpandView. Later removals, extra-item changes and expand toggles re-run
 * measureExpandedHeight, which sizes the list and shadow views and returns the height that is
 * applied to the popup.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.mpay.widget.shadow.ShadowLayout;

import java.util.ArrayList;

public abstract class CollapsibleDropListWindow extends DropListWindow {

    private RowSpec rowSpec;
    private ExpandSpec expandSpec;
    /**
     * Current expand state. It starts false, so the first applyExpanded(false) from onWindowReady
     * only sets view visibility and does not re-measure.
     */
    private boolean expanded;
    /**
     * True while the last entry in items is the extra row. The index arithmetic in removeItemAt
     * and removeExtraItem depends on it.
     */
    private boolean hasExtraItem;
    private View expandView;
    private View collapseView;

    /**
     * Sets both views' visibility from the flag. Only when the state actually changes does it
     * re-measure and resize the popup, passing the inverse of the new state as the extra-item
     * flag. The field is written last so the comparison sees the old state.
     */
    private void applyExpanded(Activity activity, boolean expanded) {
        if (expandView != null) {
            expandView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        if (collapseView != null) {
            collapseView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        if (this.expanded != expanded) {
            ShadowLayout shadowLayout = shadowLayoutId != 0 ? (ShadowLayout) popupWindow.getContentView().findViewById(shadowLayoutId) : null;
            int height = measureExpandedHeight(activity, shadowLayout, listView, items.size(), itemHeightRes, rowSpec.extraSpacingRes, !expanded, expandSpec.paddingTopRes, expandSpec.paddingBottomRes, expanded, dividerRes, maxItems);
            popupWindow.setHeight(height);
        }
        this.expanded = expanded;
    }

    @Override
    protected void onWindowReady(Activity activity, PopupWindow window) {
        // Runs right after the base class builds the window. With no ExpandSpec, nothing is looked
        // up and bindExpandView is not called.
        if (expandSpec != null) {
            expandView = window.getContentView().findViewById(expandSpec.expandViewId);
            collapseView = window.getContentView().findViewById(expandSpec.collapseViewId);
            applyExpanded(activity, false);
            bindExpandView(expandView);
        }
    }

    @Override
    protected int computeHeight(Activity activity, View view) {
        ShadowLayout shadowLayout = shadowLayoutId != 0 ? (ShadowLayout) view.findViewById(shadowLayoutId) : null;
        ListView lv = (ListView) view.findViewById(listViewId);
        return measureExpandedHeight(activity, shadowLayout, lv, items.size(), itemHeightRes, rowSpec.extraSpacingRes, true, expandSpec.paddingTopRes, expandSpec.paddingBottomRes, false, dividerRes, maxItems);
    }

    public abstract void bindExpandView(View expandView);

    public static class ExpandSpec {
        int expandViewId;
        int paddingTopRes;
        int collapseViewId;
        int paddingBottomRes;

        public ExpandSpec(int expandViewId, int paddingTopRes, int collapseViewId, int paddingBottomRes) {
            this.expandViewId = expandViewId;
            this.paddingTopRes = paddingTopRes;
            this.collapseViewId = collapseViewId;
            this.paddingBottomRes = paddingBottomRes;
        }
    }

    public static class RowSpec {
        int extraSpacingRes;

        public RowSpec(int extraSpacingRes) {
            this.extraSpacingRes = extraSpacingRes;
        }
    }

    public CollapsibleDropListWindow(ArrayList items, int layoutId, int listViewId, int itemLayoutId, int itemHeightResId, int dividerResId,
                                     int maxItems, int widthResId, RowSpec rowSpec, ExpandSpec expandSpec, View anchorView, int marginResId, int dropDownOffsetResId, int shadowLayoutId) {
        super(items, layoutId, listViewId, itemLayoutId, itemHeightResId, dividerResId, maxItems, widthResId, anchorView, marginResId, dropDownOffsetResId, shadowLayoutId);
        this.rowSpec = rowSpec;
        this.expandSpec = expandSpec;
        // The extra row is treated as present from the start exactly when a RowSpec is given.
        this.hasExtraItem = this.rowSpec != null;
    }

    /**
     * Removes a regular row only. An index at or beyond the regular-row count, which includes the
     * extra row's index, returns null and changes nothing.
     */
    public Object removeItemAt(Activity activity, int index) {
        // item count before removal, not counting the extra item
        int count = hasExtraItem ? getItemCount() - 1 : getItemCount();
        Object removed = null;
        if (index < count) {
            removed = super.removeItem(index);
        }
        // Resizes only if a row went away and the list was not already capped. Example: with
        // maxItems 5 and 6 regular rows, removing one leaves count at 6, so the height stays at
        // the 5-row cap.
        if (removed != null && count <= maxItems) {
            ShadowLayout shadowLayout = shadowLayoutId != 0 ? (ShadowLayout) popupWindow.getContentView().findViewById(shadowLayoutId) : null;
            int height = measureExpandedHeight(activity, shadowLayout, listView, items.size(), itemHeightRes, rowSpec.extraSpacingRes, hasExtraItem, expandSpec.paddingTopRes, expandSpec.paddingBottomRes, expanded, dividerRes, maxItems);

            popupWindow.setHeight(height);
            // After the resize, a press while outside-touchable that lands below the new height
            // dismisses the window and is consumed. All other events pass through.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (popupWindow.isOutsideTouchable() && event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (event.getY() > height) {
                            CollapsibleDropListWindow.this.dismiss();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        return removed;
    }

    /**
     * Drops the last entry only if it is currently the extra row. It then clears the flag and
     * applies the requested expand state even when nothing was removed.
     */
    public Object removeExtraItem(Activity activity, boolean expanded) {
        Object removed = null;
        if (hasExtraItem) {
            removed = super.removeItem(getItemCount() - 1);
        }
        hasExtraItem = false;
        applyExpanded(activity,expanded);
        return removed;
    }

    /**
     * Appends the item as the extra row unless one is already present, in which case the item is
     * ignored. The expand state is applied before the flag is set.
     */
    public void addExpandedItem(Activity activity, Object item, boolean expanded) {
        if (!hasExtraItem) {
            super.insertItem(item, getItemCount());
        }
        applyExpanded(activity,expanded);
        hasExtraItem = true;
    }

    /**
     * Subtracts the extra row from count, then sizes the list. Below the cap, the list is rows
     * plus gaps plus the extra row's spacing and divider, and expand paddings are added to the
     * total when expanded. At or over the cap, the list is fixed to maxItemCount rows, and when
     * expanded the paddings are taken out of the list so the total stays unchanged. Example with
     * row 40, divider 1, spacing 8, paddings 10 and 12, cap 5: count 4 with extra leaves 3 rows,
     * list 3*40+2*1+8+1=131, expanded total 153; count 7 gives list 204, expanded list 182, total
     * 204.
     */
    private int measureExpandedHeight(Activity activity, ShadowLayout shadowLayout, ListView listView, int count, int itemHeightResId, int lastItemSpacingResId, boolean extraItemIncluded, int expandTopResId, int expandedBottomResId, boolean expanded, int dividerResId, int maxItemCount) {
        int totalHeight;
        int listHeight;
        if (extraItemIncluded) {
            count--;
        }
        if (count < maxItemCount) {
            listHeight = (count) * activity.getResources().getDimensionPixelSize(itemHeightResId) + (count - 1) * activity.getResources().getDimensionPixelSize(dividerResId);
            if (extraItemIncluded) {
                listHeight += activity.getResources().getDimensionPixelSize(lastItemSpacingResId) + activity.getResources().getDimensionPixelSize(dividerResId);
            }
            totalHeight = expanded ? activity.getResources().getDimensionPixelSize(expandTopResId) + listHeight + activity.getResources().getDimensionPixelSize(expandedBottomResId) : listHeight;
        } else {
            listHeight = maxItemCount * activity.getResources().getDimensionPixelSize(itemHeightResId) + (maxItemCount - 1) * activity.getResources().getDimensionPixelSize(dividerResId);
            totalHeight = listHeight;
            if (expanded) {
                listHeight = listHeight - activity.getResources().getDimensionPixelSize(expandedBottomResId) - activity.getResources().getDimensionPixelSize(expandTopResId);
            }
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = listHeight;
        listView.setLayoutParams(layoutParams);

        if (shadowLayout != null) {
            ViewGroup.LayoutParams popLayoutParams = shadowLayout.getLayoutParams();
            // The shadow view is grown by its shadow distance plus radius, and that larger value
            // is what gets applied to the popup.
            popLayoutParams.height = totalHeight + (int) (shadowLayout.getShadowDistance() + shadowLayout.getShadowRadius());
            shadowLayout.setLayoutParams(popLayoutParams);
            return popLayoutParams.height;
        }
        return totalHeight;
    }

}
