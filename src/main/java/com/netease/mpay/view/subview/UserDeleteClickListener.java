/*
 * Opens a delete confirmation for one popup row, built from localized strings and wired to
 * DeleteConfirmListener and DeleteCancelListener, both of which keep this listener to read back
 * its holder and position.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;

class UserDeleteClickListener extends DebouncedClickListener {
    final UserLoginSubview.UserItemHolder holder;
    /**
     * Row index captured at bind time; DeleteConfirmListener removes whatever entry sits at that
     * index when confirmed.
     */
    final int position;

    UserDeleteClickListener(UserLoginSubview.UserItemHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    protected void onDebouncedClick(View v) {
        ((UserLoginSubview.UserLoginCallback) holder.owner.listener).showConfirm(PluginFacade.getText(holder.owner.activity, R.string.netease_mpay__warnning_delete_user), PluginFacade.getText(holder.owner.activity, R.string.netease_mpay__confirm_delete), new DeleteConfirmListener(this), PluginFacade.getText(holder.owner.activity, R.string.netease_mpay__cancel), new DeleteCancelListener(this), true);
    }
}
