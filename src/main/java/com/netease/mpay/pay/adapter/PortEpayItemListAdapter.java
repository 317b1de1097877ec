/*
 * Recycler adapter for the epay sub-method list: it wraps each sub-method in an EpayItemState
 * carrying a selected flag and renders it through EpayItemViewHolder. Selection flows through
 * selectMatchingItem, which marks the row with a matching key, clears the others and notifies
 * changed rows; the PayMethodState listener is then told of the choice. Rows of the isTypeTwo kind
 * show an arrow instead of a checkbox and are forwarded to the listener on click without being
 * marked. The constructor restores the state's selected item only if it is enabled.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.fragment3.data.PayMethodState;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class PortEpayItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final RecyclerView recyclerView;
    /**
     * Supplies the items, the initial selection and the listener that receives every selection.
     */
    private final PayMethodState listConfig;
    private final List<EpayItemState> items = new ArrayList<>();
    public PortEpayItemListAdapter(Context context, RecyclerView recyclerView, PayMethodState listConfig) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listConfig = listConfig;

        // Items must exist before the initial selection, which walks them.
        setItems(listConfig.getOtherItems());
        OrderInit.SubPayMethod selected = listConfig.getSelectedItem();
        // A missing or disabled initial selection leaves every row unselected and the listener
        // silent.
        if (selected != null && selected.enabled) {
            OrderInit.SubPayMethod selectedItem = EpayItemState.selectMatchingItem(this, items, selected.key);
            if (selectedItem != null) {
                listConfig.listener.onPayMethodSelected(selectedItem);
            }
        }
    }

    /**
     * Index of the first selected row, or -1 when none is selected.
     */
    public int getSelectedIndex() {
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            EpayItemState item = items.get(i);
            if (item.selected) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EpayItemState itemState = items.get(position);

        EpayItemViewHolder epayItemViewHolder = (EpayItemViewHolder) holder;
        epayItemViewHolder.bind(itemState, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                OrderInit.SubPayMethod channel = itemState.item;
                // Clicks on disabled rows are ignored entirely.
                if (!channel.enabled) {
                    return;
                }
                // Type-two rows skip the selected flag; the listener gets them directly on every
                // click.
                if (channel.isTypeTwo()) {
                    listConfig.listener.onPayMethodSelected(channel);
                    return;
                }
                // Clicking a row that is already selected does nothing, so the listener is not
                // told twice.
                if (!itemState.selected) {
                    selectByChannelId(channel.key);
                }
            }
        }.build());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.netease_mpay__pay_v3_port_epayitem_list_item, parent, false);
        return new EpayItemViewHolder(view);
    }

    @Nullable
    public OrderInit.SubPayMethod getSelectedItem() {
        for (EpayItemState item : items) {
            if (item.selected) {
                return item.item;
            }
        }
        return null;
    }

    /**
     * The listener is told only when some row matches channelId; with no match, all rows are
     * cleared without notice.
     */
    public void selectByChannelId(String channelId) {
        Logger2.d("PortEpayItemListV3Adapter: notifyDataSetChanged1: " + channelId);
        OrderInit.SubPayMethod selected = EpayItemState.selectMatchingItem(this, items, channelId);
        if (selected != null) {
            listConfig.listener.onPayMethodSelected(selected);
        }
    }

    /**
     * Every row starts unselected; selection is applied afterwards by key.
     */
    private void setItems(List<OrderInit.SubPayMethod> items) {
        this.items.clear();

        int itemsCount = items.size();
        for (int i = 0; i < itemsCount; i++) {
            this.items.add(new EpayItemState(items.get(i)));
        }
    }

    /**
     * Holds the row's views, looked up once by id; bind fills them from a state.
     */
    private static class EpayItemViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        private ImageView iconView;
        private TextView nameView;
        private CheckBox checkBox;
        private ImageView arrowView;
        private TextView discountView;
        private TextView otherInfoView;

        public EpayItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.iconView = itemView.findViewById(R.id.netease_mpay__method_icon);
            this.nameView = itemView.findViewById(R.id.netease_mpay__method_name);
            this.checkBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
            this.arrowView = itemView.findViewById(R.id.netease_mpay__iv_arrow_right);
            this.discountView = itemView.findViewById(R.id.netease_mpay__epay_method_discount_info);
            this.otherInfoView = itemView.findViewById(R.id.netease_mpay__method_other_info);
        }

        public void bind(EpayItemState itemState, View.OnClickListener clickListener) {
            // A missing state or sub-method leaves the row as it was, including any previous click
            // listener.
            if (itemState == null || itemState.item == null) {
                return;
            }
            Logger2.d("EpayItemViewHolder.onBindViewHolder: " + itemState.item + " " + itemState.selected);
            OrderInit.SubPayMethod item = itemState.item;
            // The load size is twice the netease_mpay__ic_22 dimension in pixels.
            int iconSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageRequest.load(iconView, item.iconUrl, iconSize, item.getIconResId());
            nameView.setText(item.name);
            // The name colour shows whether the sub-method is enabled.
            nameView.setTextColor(context.getResources().getColor(item.enabled ? R.color.netease_mpay__font_p22 : R.color.netease_mpay__font_p28));
            PayViewUtils.setOptionalText(item.getDescriptionText(), otherInfoView);
            PayViewUtils.setTextOrHide(item.getFirstDiscountDesc(), discountView);
            updateIndicators(item, itemState.selected);
            itemView.setOnClickListener(clickListener);
            // Registers the row for click tracking under the sub-method's epay channel key on
            // every bind.
            StatsTracker.getInstance().trackViewClicked(itemView, item.getEpayChannelKey());
        }

        private void updateIndicators(OrderInit.SubPayMethod channel, boolean isSelected) {
            // Type-two rows show the arrow, hide the checkbox, and return before any checkbox
            // state is set.
            boolean isExpandableItem = channel.isTypeTwo();
            this.checkBox.setVisibility(isExpandableItem ? View.GONE : View.VISIBLE);
            this.arrowView.setVisibility(isExpandableItem ? View.VISIBLE : View.GONE);
            if (isExpandableItem) {
                return;
            }

            // A disabled sub-method is shown unchecked even if its state says selected.
            if (!channel.enabled) {
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
            } else {
                checkBox.setEnabled(true);
                checkBox.setChecked(isSelected);
            }
        }
    }

    /**
     * Pairs a sub-method with this list's selection flag; the flag is held here, not in the
     * sub-method.
     */
    private static class EpayItemState {
        public OrderInit.SubPayMethod item;
        public boolean selected;

        public EpayItemState(OrderInit.SubPayMethod item) {
            this.item = item;
            this.selected = false;
        }

        /**
         * Returns true only when the flag actually changed, which decides whether a row is
         * re-bound.
         */
        public boolean updateSelected(boolean selected) {
            boolean modified = this.selected != selected;
            this.selected = selected;
            return modified;
        }

        /**
         * Same walk as the channel list. The row with a matching key is marked and notified unless
         * it is already selected, in which case the walk stops there. Other rows are notified only
         * when their flag changes. Keys are compared with TextUtils.equals, so a null key matches
         * a null predicate.
         */
        static OrderInit.SubPayMethod selectMatchingItem(RecyclerView.Adapter adapter, List<EpayItemState> items, String predicate) {
            OrderInit.SubPayMethod selected = null;
            for (int i = 0; i < items.size(); i++) {
                EpayItemState channelItemState = items.get(i);
                OrderInit.SubPayMethod item = channelItemState.item;
                if (TextUtils.equals(item.key, predicate)) {
                    if (channelItemState.selected) {
                        selected = item;
                        break;
                    }
                    channelItemState.updateSelected(true);
                    adapter.notifyItemChanged(i);
                    selected = item;
                } else if (channelItemState.updateSelected(false)) {
                    adapter.notifyItemChanged(i);
                }
            }
            return selected;
        }
    }
}
