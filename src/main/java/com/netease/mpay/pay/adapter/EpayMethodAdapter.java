/*
 * Shows the sub pay methods of the channel held in a PayMethodState as a list where at most one
 * row is checked. The constructor wraps each sub method in an EpayItem. It then applies the
 * state's remembered selection, if that method is enabled, and reports it through the state's
 * listener. Taps go through selectItem, which uses EpayItem.updateSelection to move the check,
 * refresh only the rows whose flag changed, and notify the listener. getSelectedItem reads the
 * current choice back from the same item list.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.fragment3.data.PayMethodState;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class EpayMethodAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Holds EpayItem wrappers in the order of the sub method list; the selection lives on these
     * wrappers, not on the data objects.
     */
    private final List items = new ArrayList();
    private final PayMethodState payData;

    public EpayMethodAdapter(Context context, PayMethodState data) {
        this.context = context;
        this.payData = data;
        setItems(data.channel.getSubPayInfo().subPayMethods);
        OrderInit.SubPayMethod selectedItem = payData.getSelectedItem();
        // With no remembered selection, every row starts unchecked and the listener is not called.
        if (selectedItem == null) return;
        // A disabled remembered method is ignored, in line with the click handler, which never
        // selects a disabled row.
        if (selectedItem.enabled) {
            OrderInit.SubPayMethod select = EpayItem.updateSelection(this, items, selectedItem.key);
            if (select != null) {
                data.listener.onPayMethodSelected(select);
            }
        }
    }


    /**
     * Returns the info of the first item whose selected flag is set, or null when none is;
     * updateSelection keeps that to one item.
     */
    public OrderInit.SubPayMethod getSelectedItem() {
        for (int i = 0; i < items.size(); i++) {
            EpayItem item = (EpayItem) items.get(i);
            if (item.selected && item.info != null) {
                return item.info;
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EpayItem item = (EpayItem) items.get(position);
        ((EpayItemViewHolder) holder).bind(item, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Disabled rows still get a click listener, but tapping them does nothing.
                if (!item.info.enabled) {
                    return;
                }

                // Tapping the row that is already checked is ignored, so a click fires the
                // listener only on a real change.
                if (!item.selected) {
                    selectItem(item.info.key);
                }
            }
        }.build());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.netease_mpay__pay_v3_land_epayitem_list_item, parent, false);
        return new EpayItemViewHolder(itemView);
    }

    /**
     * Moves the check to the row whose key equals itemKey and reports it; an unknown key clears
     * every row and reports nothing. Called directly with the key of the row already checked,
     * updateSelection returns that method at once and the listener is called again.
     */
    public void selectItem(String itemKey) {
        OrderInit.SubPayMethod select = EpayItem.updateSelection(this, items, itemKey);
        if (select != null) {
            payData.listener.onPayMethodSelected(select);
        }
    }


    private static class EpayItem {
        public OrderInit.SubPayMethod info;
        public boolean selected;

        public EpayItem(OrderInit.SubPayMethod item) {
            info = item;
            selected = false;
        }

        public boolean setSelected(boolean selected) {
            boolean changed = this.selected != selected;
            this.selected = selected;
            return changed;
        }


        /**
         * Walks the list once, checking the row whose key matches and unchecking the rest, and
         * calls notifyItemChanged only for rows whose flag actually changed. For rows [a checked,
         * b, c] and key "b": a is cleared and refreshed, b is set and refreshed, c is untouched,
         * and b's info is returned. Returns null when no key matches.
         */
        static OrderInit.SubPayMethod updateSelection(RecyclerView.Adapter adapter, List list, String key) {
            OrderInit.SubPayMethod ret = null;
            for (int i = 0; i < list.size(); ++i) {
                EpayItem item = (EpayItem) list.get(i);
                OrderInit.SubPayMethod data = item.info;
                if (TextUtils.equals(data.key, key)) {
                    // Finding the match already checked ends the walk early and leaves later rows
                    // as they are, which is correct while only one row can be checked.
                    if (item.selected) {
                        return data;
                    }
                    item.setSelected(true);
                    adapter.notifyItemChanged(i);
                    ret = data;
                } else if (item.setSelected(false)) {
                    adapter.notifyItemChanged(i);
                }
            }
            return ret;
        }
    }


    /**
     * Replaces all wrappers with new ones that start unchecked, so any earlier selection is
     * dropped.
     */
    private void setItems(List list) {
        items.clear();
        for (int i = 0; i < list.size(); ++i) {
            items.add(new EpayItem((OrderInit.SubPayMethod) list.get(i)));
        }
    }

    private static class EpayItemViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private TextView name;
        private TextView otherInfo;
        private TextView bindAccountTip;
        private TextView discountInfo;
        private ImageView icon;
        private CheckBox checkBox;

        public EpayItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.netease_mpay__method_icon);
            name = itemView.findViewById(R.id.netease_mpay__method_name);
            checkBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
            discountInfo = itemView.findViewById(R.id.netease_mpay__epay_method_discount_info);
            otherInfo = itemView.findViewById(R.id.netease_mpay__method_other_info);
            bindAccountTip = itemView.findViewById(R.id.netease_mpay__pay_tv_bind_account_tip);
        }

        /**
         * A null item, or one without info, leaves the recycled row showing its previous content.
         */
        public void bind(EpayItem item, View.OnClickListener listener) {
            if (item == null || item.info == null) {
                return;
            }

            OrderInit.SubPayMethod data = item.info;
            Resources resources = context.getResources();
            int iconSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            // The icon is requested at twice the ic_22 size, with the method's own resource id
            // passed alongside the URL.
            ImageRequest.load(icon, data.iconUrl, 2 * iconSize, data.getIconResId());
            name.setText(data.name);
            // The enabled flag picks between the p22 and p28 font colors.
            name.setTextColor(resources.getColor(data.enabled ? R.color.netease_mpay__font_p22 : R.color.netease_mpay__font_p28));
            PayViewUtils.setOptionalText(data.getDescriptionText(), otherInfo);
            PayViewUtils.setOptionalText(data.getBindDescription(), bindAccountTip);
            PayViewUtils.setTextOrHide(data.getFirstDiscountDesc(), discountInfo);
            // The checkbox only displays state: it is disabled along with the method, its checked
            // state comes from the wrapper, and clicks are handled on the whole row.
            updateCheckBox(data, item.selected);
            itemView.setOnClickListener(listener);
            StatsTracker statsTracker = StatsTracker.getInstance();
            statsTracker.trackViewClicked(itemView, data.getEpayChannelKey());
        }


        private void updateCheckBox(OrderInit.SubPayMethod data, boolean selected) {
            checkBox.setEnabled(data.enabled);
            checkBox.setChecked(selected);
        }
    }
}
