/*
 * Base row holder for the payment channel list: it caches the icon, name, check box and main
 * container views that every channel row layout shares, and leaves binding an item to its
 * subclasses.
 */
package com.netease.mpay.pay.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.fragment3.PortCommonListFragment;

public abstract class ChannelViewHolder extends RecyclerView.ViewHolder {

    Context context;
    View mainItem;
    ImageView icon;
    TextView name;
    CheckBox selectedBox;

    /**
     * Looks up the shared views by id once per holder. The row layout passed in must contain all
     * four ids, or the matching field is null and later binds fail.
     */
    public ChannelViewHolder(View view) {
        super(view);
        context = view.getContext();
        mainItem = view.findViewById(R.id.netease_mpay__pay_v3_port_list_item_main);
        icon = view.findViewById(R.id.netease_mpay__channel_icon);
        name = view.findViewById(R.id.netease_mpay__channel_name);
        selectedBox = view.findViewById(R.id.netease_mpay__cb_is_selected);
    }

    /**
     * Called each time the adapter binds a row. The item carries the channel data, its selected
     * flag and the sub-method state; the listener handles taps on the whole row.
     */
    public abstract void bind(final PortCommonListAdapter.PortCommonItem item, FragmentManager fragmentManager, PortCommonListFragment.PortListConfig callbacks, View.OnClickListener onClickListener);
}
