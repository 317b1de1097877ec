/*
 * Drives the account popup for UserLoginSubview: it binds each entry either as a user row or as
 * the trailing add/delete row, and keeps an editing flag that changes what rows show and whether
 * taps select. Clicks go to small listener classes that call back into this adapter or its owner
 * subview; closing the popup resets editing, restores the content view and redraws the header.
 */
package com.netease.mpay.view.subview;

import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.widget.CollapsibleDropListWindow;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;

class UserPopupAdapter extends CollapsibleDropListWindow {
    boolean editing;
    final UserLoginSubview owner;

    UserPopupAdapter(UserLoginSubview owner, ArrayList items, int layoutResId, int listViewId, int itemLayoutResId, int itemHeightResId, int dividerHeightResId, int visibleItemCount, int widthResId, com.netease.mpay.view.widget.CollapsibleDropListWindow.RowSpec rowSpec, com.netease.mpay.view.widget.CollapsibleDropListWindow.ExpandSpec expandSpec, View anchorView, int marginResId, int verticalOffsetResId,
                        int shadowViewId) {
        super(items, layoutResId, listViewId, itemLayoutResId, itemHeightResId, dividerHeightResId, visibleItemCount, widthResId, rowSpec, expandSpec, anchorView, marginResId, verticalOffsetResId, shadowViewId);
        this.editing = false;
        this.owner = owner;
    }

    /**
     * Entering edit mode calls removeExtraItem and disables outside touches; leaving adds a new
     * add-user entry back and re-enables them. The popup calls go through owner.popup and are
     * skipped when it is null, but the flag is stored either way.
     */
    void setEditing(boolean editing) {
        if (owner.popup != null) {
            if (editing) {
                owner.popup.removeExtraItem(owner.activity, editing);
            } else {
                owner.popup.addExpandedItem(owner.activity, new UserLoginSubview.UserEntry(), editing);
            }
            owner.popup.setOutsideTouchable(!editing);
        }
        this.editing = editing;
    }

    /**
     * Resets editing so the next opening starts in normal mode, restores the content view, and
     * redraws the header, whose account may have changed through a pick or a delete.
     */
    @Override
    public void onDismissed() {
        setEditing(false);
        owner.togglePopup(false);
        if (owner.userItem != null) {
            owner.userItem.refreshUser();
        }
    }

    @Override
    public void bindItem(View view, Object item, int index) {
        bindUserItem(view, (UserLoginSubview.UserEntry) item, index);
    }

    public void bindUserItem(View rowView, UserLoginSubview.UserEntry entry, int position) {
        if (entry == null) {
            return;
        }
        View userView = rowView.findViewById(R.id.netease_mpay__login_user_item);
        View addUserView = rowView.findViewById(R.id.netease_mpay__login_user_item_add);
        // The add row is wired only outside edit mode: its three add views open another login and
        // its three delete views start edit mode, while the row itself takes no clicks.
        if (entry.isAddEntry() && !editing) {
            userView.setVisibility(View.GONE);
            addUserView.setVisibility(View.VISIBLE);

            DebouncedClickListener addListener = new AddUserClickListener(this).build();
            DebouncedClickListener deleteListener = new EditModeClickListener(this).build();

            addUserView.findViewById(R.id.netease_mpay__add_user).setOnClickListener(addListener);
            addUserView.findViewById(R.id.netease_mpay__add_user_icon).setOnClickListener(addListener);
            addUserView.findViewById(R.id.netease_mpay__add_user_text).setOnClickListener(addListener);

            addUserView.findViewById(R.id.netease_mpay__delete_user).setOnClickListener(deleteListener);
            addUserView.findViewById(R.id.netease_mpay__delete_user_icon).setOnClickListener(deleteListener);
            addUserView.findViewById(R.id.netease_mpay__delete_user_text).setOnClickListener(deleteListener);

            rowView.setClickable(false);
            rowView.setOnClickListener(null);

        } else {
            AccountRecord currentUser = owner.userItem.getUser();
            AccountRecord entryUser = entry.user;
            // A row whose account matches the header's account is built tagged, which lets
            // DeleteConfirmListener move the header to the first remaining account when that row
            // is deleted.
            boolean wasActive = currentUser != null && TextUtils.equals(currentUser.userId, entryUser.userId);
            owner.new UserItemHolder(userView, entryUser, entry.selected, wasActive).bindDeleteState(position, editing);
            addUserView.setVisibility(View.GONE);
            userView.setVisibility(View.VISIBLE);


            // In edit mode rows are disabled and only their delete icons respond; otherwise a tap
            // makes the entry the header account.
            if (editing) {
                rowView.setEnabled(false);
                rowView.setClickable(false);
                rowView.setOnClickListener(null);
            } else {
                rowView.setEnabled(true);
                rowView.setClickable(true);
                rowView.setOnClickListener(new UserItemClickListener(this, entry).build());
            }
        }
    }

    @Override
    public void bindExpandView(View expandView) {
        // A tap on the footer ends edit mode.
        expandView.setOnClickListener(new EditDoneClickListener(this).build());
    }
}
