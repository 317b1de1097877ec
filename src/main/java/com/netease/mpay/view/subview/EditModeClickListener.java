/*
 * Enters popup edit mode on a debounced tap; setEditing(true) calls removeExtraItem and turns off
 * outside touches.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.widget.DebouncedClickListener;

class EditModeClickListener extends DebouncedClickListener {
    final UserPopupAdapter adapter;

    EditModeClickListener(UserPopupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onDebouncedClick(View v) {
        adapter.setEditing(true);
    }
}
