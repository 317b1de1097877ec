/*
 * The constructor wraps the caller's own list object in an anonymous BaseAdapter and attaches it
 * to the ListView at once. From then on the rows read that same list. A change made to the list
 * directly shows only after notifyDataSetChanged, while remove changes the list and refreshes in
 * one call.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Shows a list of items in a ListView: each row is the item layout, filled by the binder. The adapter is set on the
 * ListView at construction.
 */
public class ListAdapter<T> {
    public interface ItemBinder<T> {
        void bind(View view, T item, int position);
    }

    private final List<T> items;
    private final BaseAdapter adapter;

    public ListAdapter(final Context context, ListView listView, final List<T> items, final int itemLayout,
                       final ItemBinder<T> binder) {
        this.items = items;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list shows as zero rows.
                return items == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is just the position, so ids move when an earlier item is removed.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row keeps whatever the binder set for an earlier item, so the binder
                // must set every field it shows.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(itemLayout, parent, false);
                binder.bind(view, items.get(position), position);
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void remove(T item) {
        // List.remove(Object) drops only the first equal item. An item that is not there changes
        // nothing, but the rows are still refreshed.
        items.remove(item);
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
