/*
 * Shows a list of items in a PopupWindow placed relative to an anchor view and sized to at most
 * maxItems rows. show inflates the layout, lets computeHeight size the list and optional shadow
 * views, and configures the window. After hiding the soft keyboard, it posts the actual display
 * 100 ms later on the main looper, and onWindowReady is called before that display happens. Each
 * show call then looks up the ListView and binds items through a ListAdapter that defers to
 * bindItem. removeItem and insertItem edit items in place and notify the adapter, and dismiss
 * drops the window so the next show builds a new one.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.ListAdapter;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.shadow.ShadowLayout;

import java.util.ArrayList;

public abstract class DropListWindow<T> {

    public interface ShownCallback {
        void onShown();
    }

    protected int layoutRes;
    protected int listViewId;
    protected int itemLayoutRes;
    protected int itemHeightRes;
    protected int maxItems;
    /**
     * Pixel width override. Zero or negative means widthRes is used instead, and a widthRes of -1
     * means wrap content.
     */
    protected int width = -1;
    protected int dividerRes;
    protected int shadowLayoutId;
    protected int widthRes;

    protected int offsetXRes;
    protected int offsetYRes;
    protected View anchorView;
    protected ArrayList<T> items;
    protected PopupWindow popupWindow = null;
    protected ListView listView;
    protected ListAdapter adapterHelper;

    /**
     * Places the window at the anchor's position in its window plus the offsets, measured from the
     * top-left. A null window, for example one dismissed before the delayed post ran, is skipped.
     * The shown callback fires a further 50 ms later, and any failure while showing is logged
     * rather than thrown.
     */
    private void showAt(int offsetX, int offsetY, DropListWindow.ShownCallback callback) {
        if (popupWindow == null) {
            return;
        }
        try {
            int[] position = new int[2];
            anchorView.getLocationInWindow(position);

            popupWindow.setAnimationStyle(R.style.NeteaseMpay_FadeAnimation);
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, position[0] + offsetX, position[1] + offsetY);
            if (callback != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onShown();
                    }
                }, 50);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public abstract void bindItem(View itemView, T itemData, int position);

    public abstract void onDismissed();

    public DropListWindow(ArrayList<T> items, int layoutId, int listViewId, int itemLayoutId, int itemHeightResId, int dividerResId, int maxItems, int widthResId, View anchorView, int dropDownOffsetResId) {
        // Passes the space_0 dimension as the horizontal offset and 0 as the shadow layout id, so
        // no shadow view is looked up.
        this(items, layoutId, listViewId, itemLayoutId, itemHeightResId, dividerResId, maxItems, widthResId, anchorView, R.dimen.netease_mpay__space_0, dropDownOffsetResId, 0);
    }

    public DropListWindow(ArrayList<T> items, int layoutId, int listViewId, int itemLayoutId, int itemHeightResId, int dividerResId, int maxItems, int widthResId, View anchorView, int offsetXResId, int offsetYResId, int shadowLayoutId) {
        this.items = items;
        this.layoutRes = layoutId;
        this.listViewId = listViewId;
        this.itemLayoutRes = itemLayoutId;
        this.itemHeightRes = itemHeightResId;
        this.dividerRes = dividerResId;
        this.maxItems = maxItems;
        this.widthRes = widthResId;
        this.anchorView = anchorView;
        this.offsetXRes = offsetXResId;
        this.offsetYRes = offsetYResId;
        this.shadowLayoutId = shadowLayoutId;
    }

    /**
     * Builds a window only when none is showing. A call while it is visible skips creation but
     * still re-fetches the ListView and builds a new adapter over items.
     */
    public void show(Activity activity, DropListWindow.ShownCallback callback) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View layout = LayoutInflater.from(activity).inflate(layoutRes, null);
            int width = this.width;
            if (width <= 0) {
                width = widthRes != -1 ? activity.getResources().getDimensionPixelSize(widthRes) : ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Height is computed before the window exists. computeHeight also sets the list and
            // shadow view heights inside the inflated layout.
            popupWindow = new PopupWindow(layout, width, computeHeight(activity, layout));

            // Must follow window creation, since setOutsideTouchable does nothing while
            // popupWindow is null. A new PopupWindow starts not outside-touchable, so this call
            // does take effect.
            setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // onDismissed runs 100 ms after the window closes, not during the dismiss call
                    // itself.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DropListWindow.this.onDismissed();
                        }
                    }, 100);
                }
            });
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setClippingEnabled(false);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            int offsetY = activity.getResources().getDimensionPixelSize(offsetYRes);
            int offsetX = activity.getResources().getDimensionPixelSize(offsetXRes);
            boolean inputMethodHidden = ViewUtils.hideSoftInputWithCallback(activity, new ViewUtils.HideCallback() {
                @Override
                public void onResult() {
                    Logger2.d("DropListWindow: onInputMethodHide");
                }
            });
            Logger2.d("DropListWindow: isHide = " + inputMethodHidden);
            // The window appears 100 ms later while onWindowReady runs immediately, so subclasses
            // get the content view before it is on screen.
            showDelayed(offsetX, offsetY, callback);
            onWindowReady(activity, popupWindow);
            StatsTracker.getInstance().hookPopupWindowViewsClicked(popupWindow);
        }
        listView = (ListView) popupWindow.getContentView().findViewById(listViewId);
        adapterHelper = new ListAdapter(activity, listView, items, itemLayoutRes, new ListAdapter.ItemBinder<T>() {
            @Override
            public void bind(View itemView, T itemData, int position) {
                DropListWindow.this.bindItem(itemView, itemData, position);
            }
        });
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null when the list is null or the index is at or past its end.
     */
    public Object getItem(int index) {
        return items != null && index < items.size() ? items.get(index) : null;
    }

    private void showDelayed(final int offsetX, final int offsetY, final DropListWindow.ShownCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showAt(offsetX, offsetY, callback);
            }
        }, 100);
    }

    protected void onWindowReady(Activity activity, PopupWindow popupWindow) {
        //返回视图确定后的通知
    }

    protected int computeHeight(Activity activity, View view) {
        ShadowLayout shadowLayout = shadowLayoutId != 0 ? (ShadowLayout) view.findViewById(shadowLayoutId) : null;
        ListView lv = (ListView) view.findViewById(listViewId);
        return measureHeight(activity, shadowLayout, lv, items.size(), itemHeightRes, dividerRes, maxItems);
    }

    public void setOutsideTouchable(boolean touchable) {
        // Acts only when the value changes. It keeps the window touchable and non-focusable, and
        // calls update only if the window is already showing so the change reaches the screen.
        if (popupWindow != null && popupWindow.isOutsideTouchable() != touchable) {
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(touchable);
            if (popupWindow.isShowing()) {
                popupWindow.update();
            }
        }
    }

    /**
     * Nulling the window makes isShowing false, forces the next show to build a new one, and makes
     * a still-pending delayed showAt do nothing.
     */
    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * Returns null when the list is null or the index is at or past the end. The adapter is
     * notified either way.
     */
    protected Object removeItem(int index) {
        Object removeItem = null;
        if (items != null && index < items.size()) {
            removeItem = items.remove(index);
        }
        if (adapterHelper != null && adapterHelper.getAdapter() != null) {
            adapterHelper.getAdapter().notifyDataSetChanged();
        }
        return removeItem;
    }

    /**
     * An index equal to size appends; larger indexes leave the list unchanged. The item is cast to
     * T without a check.
     */
    protected void insertItem(Object item, int index) {
        if (items != null && index <= items.size()) {
            items.add(index, (T) item);
        }
        if (adapterHelper != null && adapterHelper.getAdapter() != null) {
            adapterHelper.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Caps count at maxItemCount and returns rows plus the gaps between them, or 0 for an empty
     * list, plus shadow distance and radius when a shadow view is given. It sets both the list and
     * the shadow heights. Example: 7 items, cap 5, row 40, divider 1 gives 5*40+4*1=204.
     */
    public static int measureHeight(Activity activity, ShadowLayout shadowLayout, ListView listView, int count, int itemHeightResId, int dividerResId, int maxItemCount) {
        int height = 0;
        if (count > maxItemCount) {
            count = maxItemCount;
        }
        if (count != 0) {
            height = count * activity.getResources().getDimensionPixelSize(itemHeightResId) + (count - 1) * activity.getResources().getDimensionPixelSize(dividerResId);
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = height;
        listView.setLayoutParams(layoutParams);
        if (shadowLayout != null) {
            ViewGroup.LayoutParams popLayoutParams = shadowLayout.getLayoutParams();
            height += (int) (shadowLayout.getShadowDistance() + shadowLayout.getShadowRadius());
            popLayoutParams.height = height;
            shadowLayout.setLayoutParams(popLayoutParams);
        }
        return height;
    }

    /**
     * Same as measureHeight but with a fractional row cap, so the last row can be partly visible.
     * One divider is counted for each started row after the first. Example: cap 3.5, 10 items, row
     * 40, divider 1 gives 3.5*40+(4-1)*1=143. A fraction under 0.1, including an empty list, gives
     * 0, and the double is truncated to int.
     */
    public static int measureHeightFractional(Activity activity, ShadowLayout shadowLayout, ListView listView, int count, int itemHeightResId, int dividerResId, double fractionalMaxCount) {
        double height = 0d;
        double fraction = Math.min(fractionalMaxCount, count);
        if (fraction >= 0.1d) {
            height = fraction * activity.getResources().getDimensionPixelSize(itemHeightResId)
                    + ( Math.ceil(fraction) - 1) * activity.getResources().getDimensionPixelSize(dividerResId);
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = (int) height;
        listView.setLayoutParams(layoutParams);
        if (shadowLayout != null) {
            ViewGroup.LayoutParams popLayoutParams = shadowLayout.getLayoutParams();
            height = popLayoutParams.height = (int) height + (int) (shadowLayout.getShadowDistance() + shadowLayout.getShadowRadius());
            shadowLayout.setLayoutParams(popLayoutParams);
        }
        return (int) height;
    }
}
