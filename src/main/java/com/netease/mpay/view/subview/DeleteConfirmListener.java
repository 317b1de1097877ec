/*
 * Handles a confirmed popup row delete: it removes the entry at the stored position, moves the
 * header to the first remaining entry when the deleted row was tagged, closes and clears the popup
 * and header once no entries remain, and finally reports the removed account through onUserDelete.
 */
package com.netease.mpay.view.subview;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final UserDeleteClickListener parent;

    DeleteConfirmListener(UserDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (parent.holder.owner.popup == null) {
            return;
        }
        UserLoginSubview.UserEntry removedUser = (UserLoginSubview.UserEntry) parent.holder.owner.popup.removeItemAt(parent.holder.owner.activity, parent.position);
        // Nothing is reported when no entry came back or the removed entry was one with no
        // account.
        if (removedUser == null || removedUser.user == null) {
            return;
        }
        if (parent.holder.withTag) {
            UserLoginSubview.UserEntry firstUser = (UserLoginSubview.UserEntry) parent.holder.owner.popup.getItem(0);
            if (firstUser != null && firstUser.user != null) {
                parent.holder.owner.userItem.setUser(firstUser.user, firstUser.selected);
            }
        }
        if (parent.holder.owner.popup.getItemCount() <= 0) {
            parent.holder.owner.popup.dismiss();
            parent.holder.owner.popup = null;
            parent.holder.owner.userItem = null;
        }
        ((UserLoginSubview.UserLoginCallback) parent.holder.owner.listener).onUserDelete(removedUser.user);
    }
}
