/*
 * Lays out pay channels in a RecyclerView, optionally as a two-column grid, and inserts a
 * description row showing the subtitle under the selected channel. ChannelListItem.rebuildList
 * owns the shape of the list. It strips old description and filler rows, moves the selected flag
 * to the channel with the given payMethod, then adds the description row and, in grid mode, a
 * hidden filler when one is needed. A tap on an unselected channel rebuilds through selectChannel,
 * scrolls the description into view and reports to the listener; setChannels swaps the data but
 * keeps the selection by payMethod. The span lookup set on attach makes description rows two
 * columns wide in grid mode.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayChannelAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private String channelTitle;
    /**
     * Mixes channel rows with at most one description row and at most one hidden filler row, so
     * positions here can differ from positions in the channel list passed in.
     */
    private ArrayList items;
    /**
     * Kept so the list can scroll to the description row after a selection.
     */
    private RecyclerView recyclerView;
    private OnPayChannelSelectListener listener;
    private boolean gridMode;

    public PayChannelAdapter2(Context context, String channelTitle, RecyclerView recyclerView, List channels, String selectChannelId, boolean gridMode, OnPayChannelSelectListener listener) {
        this.context = context;
        this.channelTitle = channelTitle;
        this.recyclerView = recyclerView;
        this.gridMode = gridMode;
        items = new ArrayList();
        for (int i = 0; i < channels.size(); ++i) {
            items.add(new ChannelListItem((OrderInit.PayChannel) channels.get(i)));
        }
        // Applies the initial selection before the listener field is set; rebuildList does not use
        // the listener, so nothing is reported here.
        ChannelListItem.rebuildList(items, selectChannelId, this.gridMode);
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to the default view type instead of throwing.
        if (items == null || position >= items.size()) {
            return super.getItemViewType(position);
        }
        return (((ChannelListItem) items.get(position)).viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager must be a GridLayoutManager, otherwise this cast throws.
        GridLayoutManager layout = (GridLayoutManager) recyclerView.getLayoutManager();
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the current items field, so the lookup stays valid after setChannels
                // replaces the list.
                ChannelListItem item = (ChannelListItem) items.get(position);
                //gridMode模式下，且item类型为其他支付方式说明项目时，占两列
                if (gridMode && ChannelListItem.VIEW_TYPE_DESCRIPTION == item.viewType) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChannelListItem item = (ChannelListItem) items.get(position);
        int viewType = item.viewType;
        if (ChannelListItem.VIEW_TYPE_NORMAL == viewType && holder instanceof ChannelViewHolder) {
            ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
            viewHolder.bind(context, channelTitle, item, new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    OrderInit.PayChannel info = (OrderInit.PayChannel) item.data;
                    // Taps on the selected channel are ignored. The order matters: selectChannel
                    // inserts the new description row before scrollToDescription looks for it, and
                    // the listener is told last.
                    if (!item.selected) {
                        selectChannel(info.payMethod);
                        scrollToDescription();
                        listener.onPayChannelSelected(info);
                    }
                }
            }.build());

        } else if (ChannelListItem.VIEW_TYPE_DESCRIPTION == viewType && holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).bind(item);

        } else if (ChannelListItem.VIEW_TYPE_HIDDEN_ITEM == viewType && holder instanceof HiddenItemViewHolder) {
            ((HiddenItemViewHolder) holder).hide();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Filler rows inflate the normal channel layout and are blanked later by
        // HiddenItemViewHolder.hide.
        if (ChannelListItem.VIEW_TYPE_DESCRIPTION == viewType) {
            View view = inflater.inflate(R.layout.netease_mpay__pay_channel_description, parent, false);
            return new DescriptionViewHolder(view);
        } else if (ChannelListItem.VIEW_TYPE_HIDDEN_ITEM == viewType) {
            View view = inflater.inflate(R.layout.netease_mpay__pay_channel, parent, false);
            return new HiddenItemViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.netease_mpay__pay_channel, parent, false);
            return new ChannelViewHolder(view);
        }
    }


    /**
     * Finds the description row (the last one if there are several) and brings it into view. If it
     * has no view yet, the list jumps to it. If it is the last visible row, or in grid mode the
     * row after it is the last visible, and it is not fully shown, the list scrolls down by the
     * space_60 dimension. With no description row, nothing moves.
     */
    private void scrollToDescription() {
        int index = -1;
        for (int i = 0; i < items.size(); ++i) {
            ChannelListItem item = (ChannelListItem) items.get(i);
            if (ChannelListItem.VIEW_TYPE_DESCRIPTION == item.viewType) {
                index = i;
            }
        }

        // 滚动到期望的item，或快要进入屏幕时滚动一下
        if (index >= 0) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            View view = manager.findViewByPosition(index);
            if (view == null) {
                recyclerView.scrollToPosition(index);
            } else {
                int last = manager.findLastVisibleItemPosition();
                if (index == last || (gridMode && last == index + 1)) {
                    int lastComplete = manager.findLastCompletelyVisibleItemPosition();
                    if (index > lastComplete) {
                        recyclerView.scrollBy(0, context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_60));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the rows for channelId and redraws everything, since rows may be added or removed.
     * An id that is already selected leaves the rows as they were. An id that matches no channel
     * leaves every channel unselected and no description row.
     */
    public void selectChannel(String channelId) {
        ChannelListItem.rebuildList(items, channelId, gridMode);
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected row that holds a PayChannel; description and filler rows fail the
     * type check.
     */
    public OrderInit.PayChannel getSelectedChannel() {
        if (items != null) {
            for (Iterator<ChannelListItem> it = items.iterator(); it.hasNext(); ) {
                ChannelListItem item = it.next();
                if (item.selected && (item.data instanceof OrderInit.PayChannel)) {
                    return (OrderInit.PayChannel) item.data;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the new channels as fresh, unselected rows and reselects the previous payMethod if it
     * is present; the listener is not called. A list taken earlier from getItems becomes stale,
     * because the field is replaced.
     */
    public void setChannels(List channels) {
        OrderInit.PayChannel channel = getSelectedChannel();
        items = new ArrayList();
        for (int i = 0; i < channels.size(); ++i) {
            items.add(new ChannelListItem((OrderInit.PayChannel) channels.get(i)));
        }

        selectChannel(channel != null ? channel.payMethod : null);
    }

    /**
     * Returns the live list, including any description and filler rows.
     */
    public ArrayList getItems() {
        return items;
    }

    public interface OnPayChannelSelectListener {
        public void onPayChannelSelected(OrderInit.PayChannel channel);

        /**
         * Fallback listener that only logs a placeholder warning.
         */
        static final OnPayChannelSelectListener EMPTY = new OnPayChannelSelectListener() {
            @Override
            public void onPayChannelSelected(OrderInit.PayChannel channel) {
                Logger2.d("PLACE_HOLDER warning: OnSelectListener.onPayChannelSelected()");
            }
        };
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        public ChannelViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Context context, String title, BaseChannelItem item, View.OnClickListener listener) {
            if (item == null || !(item.data instanceof OrderInit.PayChannel)) {
                return;
            }

            OrderInit.PayChannel data = (OrderInit.PayChannel) item.data;
            ImageView icon = itemView.findViewById(R.id.netease_mpay__channel_icon);
            TextView name = itemView.findViewById(R.id.netease_mpay__channel_name);
            ImageView logo = itemView.findViewById(R.id.netease_mpay__channel_option_associate_logo);
            Resources resources = context.getResources();
            int iconSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            ImageRequest.load(icon, data.discountText, 2 * iconSize, data.getIconResId());
            name.setText(data.name);
            String logoUrl = data.payMethod;
            // The associate logo is shown only for the channel whose payMethod is "yunshanfu".
            boolean yunshanfu = "yunshanfu".equals(logoUrl);
            logo.setVisibility(yunshanfu ? View.VISIBLE : View.GONE);

            ImageView recommend = itemView.findViewById(R.id.netease_mpay__one_step_payment_logo);
            // The recommend marker shows only when isRecommended is true.
            recommend.setVisibility(!data.isRecommended() ? View.GONE : View.VISIBLE);

            bindLabels(context, data);
            updateSelection(item.selected);
            itemView.setOnClickListener(listener);
            StatsTracker statsTracker = StatsTracker.getInstance();
            statsTracker.trackViewClicked(itemView, data.payMethod);
        }

        /**
         * Drops null tags and tags with an empty key or desc, then shows only the first remaining
         * tag. The removal edits channel.tags itself, so later binds see the pruned list.
         */
        private void bindLabels(Context context, OrderInit.PayChannel channel) {
            List tags = channel.tags;
            if (tags == null) {
                return;
            }

            // remove the invalid item
            for (Iterator iterator = tags.iterator(); iterator.hasNext(); ) {
                OrderInit.ChannelTag next = (OrderInit.ChannelTag) iterator.next();
                if (next == null || TextUtils.isEmpty(next.key) || TextUtils.isEmpty(next.desc))
                    iterator.remove();
            }

            TextView label = itemView.findViewById(R.id.netease_mpay__channel_hot1);
            if (channel.tags.size() > 0) {
                OrderInit.ChannelTag tag = (OrderInit.ChannelTag) channel.tags.get(0);
                int drawableId = labelDrawableFor(tag.key);

                label.setText(tag.desc);
                label.setBackgroundDrawable(context.getResources().getDrawable(drawableId));
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }
        }

        /**
         * Any key other than "discount", including null, falls back to the recommend drawable.
         */
        private int labelDrawableFor(String key) {
            if ("discount".equals(key))
                return R.drawable.netease_mpay__img_pay_label_discount;
            else if ("recommend".equals(key))
                return R.drawable.netease_mpay__img_pay_label_recommend;
            else
                return R.drawable.netease_mpay__img_pay_label_recommend;
        }

        /**
         * Sets both indicator views on every bind, so a recycled row never keeps the state of the
         * row it showed before.
         */
        private void updateSelection(boolean select) {
            View selected = itemView.findViewById(R.id.netease_mpay__channel_selected);
            View unselected = itemView.findViewById(R.id.netease_mpay__channel_no_selected);
            if (select) {
                selected.setVisibility(View.VISIBLE);
                unselected.setVisibility(View.GONE);
            } else {
                selected.setVisibility(View.GONE);
                unselected.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class DescriptionViewHolder extends RecyclerView.ViewHolder {

        DescriptionViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(ChannelListItem item) {
            // Rows whose data is not DescriptionData are left unchanged.
            if (item == null || (!(item.data instanceof DescriptionData))) {
                return;
            }

            DescriptionData data = (DescriptionData) item.data;
            TextView left = itemView.findViewById(R.id.netease_mpay__description_to_left);
            TextView right = itemView.findViewById(R.id.netease_mpay__description_to_right);
            // alignLeft puts the text under the left of the two columns it spans, otherwise under
            // the right; only one of the two text views is visible.
            if (data.alignLeft) {
                left.setText(data.text);
                left.setVisibility(View.VISIBLE);
                right.setVisibility(View.GONE);
            } else {
                right.setText(data.text);
                right.setVisibility(View.VISIBLE);
                left.setVisibility(View.GONE);
            }
        }
    }

    private static class HiddenItemViewHolder extends RecyclerView.ViewHolder {

        HiddenItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Hides only the main view, so the filler row stays in the grid and fills the empty
         * column.
         */
        public void hide() {
            View main = itemView.findViewById(R.id.netease_mpay__pay_channel_item_main);
            if (main != null) {
                main.setVisibility(View.GONE);
            }
        }
    }

    public static abstract class BaseChannelItem {
        public Object data;
        public boolean selected;

        public BaseChannelItem() {
            data = null;
            selected = false;
        }

        public BaseChannelItem(OrderInit.PayChannel data) {
            this.data = data;
            selected = false;
        }

        /**
         * Returns true only when the flag actually flips, so callers can skip redrawing unchanged
         * rows.
         */
        public boolean setSelected(boolean selected) {
            boolean changed = this.selected != selected;
            this.selected = selected;
            return changed;
        }

    }

    ;

    private static class DescriptionData {
        public String key;
        public String text;
        private boolean alignLeft; // 对齐到item占据的两个列的左边，还是右边

        DescriptionData(String key, String text, boolean alignLeft) {
            this.key = key;
            this.text = text;
            this.alignLeft = alignLeft;
        }
    }

    public static class ChannelListItem extends BaseChannelItem {
        public static final int VIEW_TYPE_NORMAL = 1;
        public static final int VIEW_TYPE_DESCRIPTION = 2;
        public static final int VIEW_TYPE_HIDDEN_ITEM = 3; // 列表长度为奇数时，最后补齐的item用此类型

        /**
         * Decides which holder onCreateViewHolder builds and, in grid mode, the span size; channel
         * rows use VIEW_TYPE_NORMAL.
         */
        public int viewType;


        ChannelListItem(OrderInit.PayChannel data) {
            viewType = VIEW_TYPE_NORMAL;
            this.data = data;
            selected = false;
        }


        /**
         * The loop removes every description and filler row and sets the selected flag on the
         * channel whose payMethod equals channelId. It counts only channel rows, so selectIndex is
         * that channel's position in the cleaned list. If the match is already selected, the
         * method returns at once; the only description and filler rows come after the selected
         * row, so none have been removed yet and the list stays as it was. A description row is
         * added only when a channel matched and its subtitle is non-empty.
         */
        static void rebuildList(ArrayList list, String channelId, boolean gridMode) {
            String subTitle = null;
            int selectIndex = -1;
            int index = 0;
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                ChannelListItem item = (ChannelListItem) it.next();
                int vt = item.viewType;
                if (VIEW_TYPE_DESCRIPTION == vt || VIEW_TYPE_HIDDEN_ITEM == vt) {
                    it.remove();
                    continue;
                }

                OrderInit.PayChannel data = (OrderInit.PayChannel) item.data;
                if (TextUtils.equals(data.payMethod, channelId)) {
                    if (item.selected) {
                        return;
                    }
                    subTitle = data.subtitle;
                    item.setSelected(true);
                    selectIndex = index;
                } else {
                    item.setSelected(false);
                }
                index++;
            }

            if (!TextUtils.isEmpty(subTitle) && selectIndex >= 0) {
                // 对于网格模式，因为每行有两列，所以对齐到目标item占据的两列中的左或右对齐
                if (gridMode) {
                    // 目标item的列号。注意每行的第一列为0
                    int column = selectIndex % 2;
                    // 在目标item后插入一个“其他支付方式说明”的item
                    int pos = column == 0 ? selectIndex + 2 : selectIndex + 1;
                    // 奇数个item时，如果插入的位置在最后一个item之后，则插入一个“空白”item用于补齐剩余列
                    if (pos > list.size()) {
                        // With five channels and the fifth selected (selectIndex 4, column 0), pos
                        // is 6 while the list has 5 rows. A filler goes to 5 and the description
                        // to 6, completing the last row before the two-column description.
                        // Selecting the fourth instead (index 3, column 1) gives pos 4, which is
                        // within the list, so no filler is added.
                        list.add(pos - 1, new ChannelListItem());
                    }

                    // Column 0 aligns the text left, under the selected item, and column 1 aligns
                    // it right.
                    list.add(pos, new ChannelListItem(channelId, subTitle, column == 0));

                } else {
                    // In list mode the description always goes directly under the selected row,
                    // aligned left.
                    list.add(selectIndex + 1, new ChannelListItem(channelId, subTitle, true));
                }
            }
        }

        // 显示在channelId对应的item的下方
        ChannelListItem(String channelId, String text, boolean alignLeft) {
            viewType = VIEW_TYPE_DESCRIPTION;
            this.data = new DescriptionData(channelId, text, alignLeft);
            selected = false;
        }

        // 补全可能存在的“右侧列”空白
        ChannelListItem() {
            viewType = VIEW_TYPE_HIDDEN_ITEM;
            data = null;
            selected = false;
        }
    }
}
