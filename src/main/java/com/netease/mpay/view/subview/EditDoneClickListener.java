/*
 * Leaves popup edit mode on a debounced tap; setEditing(false) adds an add-user entry back and
 * re-enables outside touches.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.widget.DebouncedClickListener;

class EditDoneClickListener extends DebouncedClickListener {
    final UserPopupAdapter adapter;

    EditDoneClickListener(UserPopupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onDebouncedClick(View v) {
        adapter.setEditing(false);
    }
}
