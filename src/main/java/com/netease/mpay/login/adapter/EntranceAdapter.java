/*
 * Shows login entrances in a RecyclerView, inflating one item layout per entry. Subclasses decide
 * how an entry's icon and title look through bindItem, and what a tap does through onEntryClick,
 * which receives the entry's type. A null entry keeps its slot but is hidden.
 */
package com.netease.mpay.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.List;

public abstract class EntranceAdapter extends RecyclerView.Adapter<EntranceAdapter.EntranceViewHolder> {
    private Context context;
    private List<LoginEntrance> items;

    public EntranceAdapter(Context context, List<LoginEntrance> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows no items instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(EntranceViewHolder holder, int position) {

        LoginEntrance entrance = items.get(position);
        // A null entry is hidden with INVISIBLE, not GONE, so its slot still takes up space in the
        // layout.
        if (entrance != null) {
            // Visibility is set back to visible because a recycled holder may have been hidden
            // earlier for a null entry.
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);

            bindItem(holder.icon, holder.title, entrance);

            // Only the icon is clickable. The debounced listener calls onEntryClick with the type
            // of the entry captured at bind time.
            holder.icon.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    onEntryClick(entrance.type);
                }
            }.build());
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
            // Clearing the listener stops a recycled holder from firing the click of the entry it
            // showed before.
            holder.icon.setOnClickListener(null);
            holder.title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public EntranceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the item the parent's layout
        // params and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.netease_mpay__login_entrance_item, parent, false);
        return new EntranceViewHolder(view);
    }

    /**
     * The icon view arrives as itemView; subclasses fill both the icon and the title.
     */
    public abstract void bindItem(View itemView, TextView titleView, LoginEntrance entrance);

    public abstract void onEntryClick(int type);

    public static class EntranceViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;

        EntranceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.netease_mpay__login_channel_icon);
            title = itemView.findViewById(R.id.netease_mpay__login_channel_title);
        }
    }
}
