/*
 * Builds the list adapter for the user centre's entries. create returns a BaseAdapter that reads
 * store.entries on every call, so its count and rows follow the list as it stands. Each row gets
 * the entry's title and its icon, loaded at the 40 dp size with a default image on error. A click
 * on a row passes the entry to the listener when one is set.
 */
package com.netease.mpay.usercenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.storage.module.AccountStore;
import com.netease.mpay.storage.module.SettingStore;
import com.netease.mpay.widget.media.ImageRequest;

/**
 * The user centre's grid of entries: each shows its icon and title, and a click hands the entry
 * to the listener.
 */
public class EntryAdapter {

    public interface EntryListener {
        void onEntryClick(AccountStore.Entry entry);
    }

    private final Activity activity;
    private final String gameId;
    private final AccountStore store;
    private final EntryListener listener;

    public EntryAdapter(Activity activity, String gameId, String userId, AccountStore store, SettingStore settings,
                        int columns, EntryListener listener) {
        this.activity = activity;
        this.gameId = gameId;
        this.store = store;
        this.listener = listener;
    }

    public BaseAdapter create() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return store.entries.size();
            }

            @Override
            public Object getItem(int position) {
                return store.entries.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions, so an id does not stay with its entry if the list changes.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is; the title, the icon and the click handler are
                // all set again below, so the row shows and reports only its current entry.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_item, parent, false);
                final AccountStore.Entry entry = store.entries.get(position);
                ((TextView) view.findViewById(R.id.netease_mpay__login_channel_title)).setText(entry.title);
                ImageView icon = (ImageView) view.findViewById(R.id.netease_mpay__login_channel_icon);
                // Width and height are the same dimension, so the icon is requested square.
                int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_40);
                new ImageRequest(entry.iconUrl, size, size).setErrorResId(R.drawable.netease_mpay__ic_usercenter_default)
                        .display(activity.getApplicationContext(), gameId, icon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener makes clicks do nothing.
                        if (listener != null) {
                            listener.onEntryClick(entry);
                        }
                    }
                });
                return view;
            }
        };
    }
}
