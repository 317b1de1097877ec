/*
 * Makes a popup row the header account: the tap copies the entry's account and selected flag into
 * the owner's header holder, then closes the popup.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.widget.DebouncedClickListener;

class UserItemClickListener extends DebouncedClickListener {
    final UserPopupAdapter adapter;
    final UserLoginSubview.UserEntry entry;

    UserItemClickListener(UserPopupAdapter adapter, UserLoginSubview.UserEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    protected void onDebouncedClick(View v) {
        adapter.owner.userItem.setUser(entry.user, entry.selected);
        adapter.owner.togglePopup(false);
    }
}
