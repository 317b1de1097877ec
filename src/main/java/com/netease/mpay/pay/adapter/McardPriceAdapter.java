/*
 * Lists card prices as tappable rows and remembers which price the user picked, starting with
 * none. Each bind shows either the normal or the selected version of a row by comparing its price
 * with selectedPrice. A tap stores the new price and redraws the whole list, so the old choice
 * turns back to normal. Callers read the choice through getSelectedPrice.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.widget.DebouncedClickListener;

public class McardPriceAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Null means nothing is chosen; otherwise it holds the chosen price value, not a position.
     * Equal prices in the array are therefore all shown as selected together: with prices {10,
     * 10}, one tap shows both rows selected.
     */
    private Integer selectedPrice;
    private int[] prices;

    public McardPriceAdapter(Context context, int[] prices) {
        this.context = context;
        this.prices = prices;
        this.selectedPrice = null; //默认不选中
    }


    @Override
    public int getItemCount() {
        // A null prices array gives an empty list.
        return prices != null ? prices.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PriceViewHolder.
        onBindViewHolder((PriceViewHolder)holder, position);
    }

    public void onBindViewHolder(PriceViewHolder holder, int position) {
        final int price = prices[position];
        holder.setPrice(context, price);

        boolean selected = selectedPrice != null && selectedPrice == price;
        holder.setSelected(selected);
        holder.setClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Tapping the price that is already chosen changes nothing and skips the redraw.
                if (selectedPrice == null || selectedPrice != price) {
                    selectedPrice = price;
                    // A full refresh is used because the position of the previously selected row
                    // is not tracked.
                    notifyDataSetChanged();
                }
            }
        }.build());
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.netease_mpay__mcard_price_item, parent, false);
        return new PriceViewHolder(view);
    }

    public Integer getSelectedPrice() {
        return selectedPrice;
    }

    public static class PriceViewHolder extends RecyclerView.ViewHolder {
        View normalView;
        View selectedView;
        TextView normalPrice;
        TextView selectedPrice;

        PriceViewHolder(View itemView) {
            super(itemView);
            normalView = itemView.findViewById(R.id.netease_mpay__item_normal);
            selectedView = itemView.findViewById(R.id.netease_mpay__item_selected);
            // Both state containers hold a view with the same price id, so each lookup is scoped
            // to its own container.
            normalPrice = normalView.findViewById(R.id.netease_mpay__price);
            selectedPrice = selectedView.findViewById(R.id.netease_mpay__price);
        }

        void setPrice(Context context, int price) {
            // The text is the number followed by the yuan unit string, so 50 becomes "50" plus
            // that unit. Both containers get the same text, so switching state never shows a
            // different price.
            String priceText = price + PluginFacade.getText(context, R.string.netease_mpay__price_unit_yuan);
            normalPrice.setText(priceText);
            selectedPrice.setText(priceText);
        }

        void setSelected(boolean selected) {
            if (selected) {
                normalView.setVisibility(View.GONE);
                selectedView.setVisibility(View.VISIBLE);
            } else {
                normalView.setVisibility(View.VISIBLE);
                selectedView.setVisibility(View.GONE);
            }
        }

        void setClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }
}
