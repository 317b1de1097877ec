/*
 * Handles a debounced tap on the popup's add-user views by closing the popup through its owner,
 * then asking the owner's callback for another login.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.widget.DebouncedClickListener;

class AddUserClickListener extends DebouncedClickListener {
    final UserPopupAdapter adapter;

    AddUserClickListener(UserPopupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onDebouncedClick(View v) {
        adapter.owner.togglePopup(false);
        ((UserLoginSubview.UserLoginCallback) adapter.owner.listener).onOtherLogin();
    }
}
