/*
 * Lists deposit amounts in a RecyclerView. Each row shows the amount followed by the "dian" unit
 * string, and the formatted price followed by the "yuan" unit string. A debounced tap on a row's
 * select view passes that row's formatted price string, not the raw amount, to the
 * OnAmountClickListener. A null amount array shows as an empty list.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;

public class DepositAmountAdapter extends RecyclerView.Adapter<DepositAmountAdapter.AmountViewHolder> {

    private Context context;
    /**
     * The array is used as given and read by position, so changing it later needs a matching
     * notify call.
     */
    private int[] amounts;

    private OnAmountClickListener listener;

    public DepositAmountAdapter(Context context, int[] amounts, OnAmountClickListener listener) {
        this.context = context;
        this.amounts = amounts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows, so onBindViewHolder is never called with it.
        return null != amounts ? amounts.length : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AmountViewHolder holder, int position) {
        int amount = amounts[position];
        // The unit text is joined straight after the number with no separator.
        holder.amountView.setText(amount + PluginFacade.getText(context, R.string.netease_mpay__price_unit_dian));
        String price = OrderInit.formatPrice(amount);
        holder.priceView.setText(OrderInit.formatPrice(amount) + PluginFacade.getText(context, R.string.netease_mpay__price_unit_yuan));
        // A new debounced listener is set on every bind and replaces the one left by the row's
        // previous position.
        holder.selectView.setOnClickListener(new DebouncedClickListener() {
                                                 @Override
                                                 protected void onDebouncedClick(View view) {
                                                     // A null listener makes the tap do nothing.
                                                     if (listener != null) {
                                                         listener.onAmountClick(price);
                                                     }
                                                 }
                                             }.build()
        );

        // The raw amount, not the price, is the key used to track clicks on this row.
        StatsTracker.getInstance().trackViewClicked(holder.selectView, String.valueOf(amount));
    }

    @NonNull
    @Override
    public AmountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AmountViewHolder(LayoutInflater.from(context).inflate(R.layout.netease_mpay__deposit_amount_item, parent, false));
    }

    /**
     * Looks up its three views once, and they are reused across binds.
     */
    public static class AmountViewHolder extends RecyclerView.ViewHolder {

        TextView amountView;
        TextView priceView;
        View selectView;

        AmountViewHolder(View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.netease_mpay__amount);
            priceView = itemView.findViewById(R.id.netease_mpay__amount_price);
            selectView = itemView.findViewById(R.id.netease_mpay__select);
        }
    }

    public interface OnAmountClickListener {
        void onAmountClick(String price);
    }
}
