/*
 * Shows every stored account as a row in a list, each row either logging in with that account on
 * tap or, in edit mode, offering a delete that runs through a confirmation dialog. initView copies
 * the accounts into a private list, wires the other-login, manage and finish buttons, then builds
 * the list adapter and its shadow. The editing flag is shared state: setEditMode flips it,
 * remeasures the shadow and asks the adapter to rebind, and each row binding reads it to choose
 * its look and click behaviour.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class UserListLoginSubview extends SubView {

    /**
     * Read by every row binding and by updateShadow; only setEditMode changes it.
     */
    private boolean editing = false;
    private android.view.View otherButton;
    private android.view.View manageButton;
    private android.view.View finishButton;
    private android.widget.ListView listView;
    private com.netease.mpay.widget.shadow.ShadowLayout shadowLayout;
    /**
     * Separate list of the stored accounts built in initView; its size feeds the shadow
     * measurement and it is handed to the adapter.
     */
    private List users;
    private com.netease.mpay.widget.ListAdapter adapter;

    public UserListLoginSubview(Activity activity,
                                UserLoginSubview.UserLoginData userLoginData, UserLoginSubview.UserLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_user2), userLoginData, callback);
    }

    /**
     * True only when data, its account list and that list's accounts are all present and the
     * accounts are non-empty; the checks keep collectUsers from touching a missing list.
     */
    private boolean hasUsers() {
        return data != null && ((UserLoginSubview.UserLoginData) data).userList != null && !((UserLoginSubview.UserLoginData) data).userList.accounts.isEmpty();
    }

    /**
     * Needs users already built, since updateShadow reads users.size(); the anonymous binder skips
     * null items and builds a fresh UserRowHolder per bind using the editing flag at that moment.
     */
    private void setupList() {
        listView = (android.widget.ListView) rootView.findViewById(R.id.netease_mpay__user_list2);
        shadowLayout = (com.netease.mpay.widget.shadow.ShadowLayout) rootView.findViewById(R.id.netease_mpay__user_list_shadow);
        shadowLayout.setShadowRadius(activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_user_landscape_radius));
        updateShadow();
        adapter = new com.netease.mpay.widget.ListAdapter(activity, listView, users, R.layout.netease_mpay__login_user_item_content2,
                new com.netease.mpay.widget.ListAdapter.ItemBinder() {
                    @Override
                    public void bind(android.view.View view, Object item, int index) {
                        bindUser(view, (com.netease.mpay.storage.module.AccountRecord) item, index);
                    }

                    public void bindUser(android.view.View view, AccountRecord item, int index) {
                        if (item == null) {
                            return;
                        }
                        UserListLoginSubview.UserRowHolder rowHolder = new UserListLoginSubview.UserRowHolder(view, item);
                        rowHolder.bindState(index, editing);
                    }
                }
        );
    }

    /**
     * Measures from the row count, the row height and spacing dimensions, and a fractional factor
     * of 3.5 while editing or 2.5 otherwise, so the measurement is redone with a different factor
     * whenever edit mode toggles.
     */
    private void updateShadow() {
        com.netease.mpay.view.widget.DropListWindow.measureHeightFractional(activity, shadowLayout, listView, users.size(), R.dimen.netease_mpay__login_user_item_content_height,
                R.dimen.netease_mpay__space_5, editing ? 3.5 : 2.5);
    }

    @Override
    void initView() {
        // Without data nothing is found or wired, and users, adapter and the buttons stay null.
        if (data == null) {
            return;
        }
        otherButton = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The other-login button is shown and wired only when showOther is set; otherwise it is
        // hidden and setEditMode leaves it hidden.
        if (((UserLoginSubview.UserLoginData) data).showOther) {
            otherButton.setVisibility(android.view.View.VISIBLE);
            otherButton.setOnTouchListener(new com.netease.mpay.widget.AntiSkidTouchListener());
            otherButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(android.view.View v) {
                    ((UserLoginSubview.UserLoginCallback) listener).onOtherLogin();
                }
            }.build());
        } else {
            otherButton.setVisibility(android.view.View.GONE);
        }

        // Manage and finish both go through setEditMode, which ignores a request for the mode
        // already active, so repeated taps do nothing extra.
        manageButton = rootView.findViewById(R.id.netease_mpay__user_list_manage);
        com.netease.mpay.widget.ViewUtils.expandTouchAreaDefault(manageButton).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(android.view.View v) {
                setEditMode(true);
            }
        }.build());
        finishButton = rootView.findViewById(R.id.netease_mpay__user_list_finish);
        com.netease.mpay.widget.ViewUtils.expandTouchAreaDefault(finishButton).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(android.view.View v) {
                setEditMode(false);
            }
        }.build());

        // users must exist before setupList, which hands it to the adapter and measures the shadow
        // from its size.
        users = new ArrayList();
        collectUsers(users);

        setupList();
    }

    /**
     * Binds one list row: a new holder is made each time the adapter binds a row, finding the
     * row's child views and filling them from one account, after which bindState applies the edit
     * or normal look.
     */
    private class UserRowHolder {
        android.view.View rowView;
        AccountRecord user;


        ImageView avatar;
        TextView nameText;
        android.view.View mobileInfoView;
        TextView mobileInfoText;
        android.view.View actionView;
        android.view.View loginTimeView;
        TextView loginTimeText;
        android.view.View deleteIcon;
        ImageView deletionView;

        UserRowHolder(android.view.View rowView, AccountRecord user) {
            bindViews(rowView);
            bindUser(user);
        }

        private void bindViews(android.view.View rowView) {
            this.rowView = rowView;

            avatar = (ImageView) rowView.findViewById(R.id.netease_mpay__login_user_avatar);
            nameText = (TextView) rowView.findViewById(R.id.netease_mpay__login_username);
            mobileInfoView = rowView.findViewById(R.id.netease_mpay__login_mobile_info);
            mobileInfoText = (TextView) mobileInfoView.findViewById(R.id.netease_mpay__login_mobile_info_text);
            actionView = rowView.findViewById(R.id.netease_mpay__user_action);
            loginTimeView = rowView.findViewById(R.id.netease_mpay__view_user_login);
            loginTimeText = (TextView) loginTimeView.findViewById(R.id.netease_mpay__login_time);
            deleteIcon = rowView.findViewById(R.id.netease_mpay__icon_delete_user);
            deletionView = (ImageView) rowView.findViewById(R.id.netease_mpay__login_account_deletion);
        }

        /**
         * Fills the avatar through the callback, the nickname, the phone line (hidden when the
         * phone is empty, with a bracketed linked-login label appended for linked accounts) and a
         * badge shown only for accounts pending deletion.
         */
        private void bindUser(AccountRecord user) {
            this.user = user;
            ((UserLoginSubview.UserLoginCallback) listener).loadAvatar(avatar, user.avatarType);
            nameText.setText(user.nickname);
            if (TextUtils.isEmpty(user.phone)) {
                mobileInfoView.setVisibility(android.view.View.GONE);
            } else {
                mobileInfoView.setVisibility(android.view.View.VISIBLE);
                String mobileFeedback = user.phone;
                if (AccountUtils.isLinkedLogin(user)) {
                    mobileFeedback += "（关联登录）";
                }
                mobileInfoText.setText(mobileFeedback);
            }
            deletionView.setVisibility(user.pendingDeletion ? android.view.View.VISIBLE : android.view.View.GONE);
        }

        /**
         * In edit mode the row itself stops being clickable and the action view opens the delete
         * confirmation; in normal mode the action view stops being clickable and a tap on the row
         * logs in with this account.
         */
        void bindState(int position, boolean editing) {
            if (editing) {
                loginTimeView.setVisibility(android.view.View.GONE);
                deleteIcon.setVisibility(android.view.View.VISIBLE);
                com.netease.mpay.widget.ViewUtils.setBackgroundCompat(rowView, R.drawable.netease_mpay__img_userlist_cell);
                rowView.setClickable(false);
                actionView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(android.view.View v) {
                        confirmDelete();
                    }
                }.build());
            } else {
                loginTimeView.setVisibility(android.view.View.VISIBLE);
                deleteIcon.setVisibility(android.view.View.GONE);
                String timeText = user.getLastLoginTimeCompact(activity);
                // An empty compact time hides only the text, leaving loginTimeView itself visible.
                if (TextUtils.isEmpty(timeText)) {
                    loginTimeText.setVisibility(android.view.View.GONE);
                } else {
                    loginTimeText.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__last_login_time2, timeText));
                    loginTimeText.setVisibility(android.view.View.VISIBLE);
                }
                com.netease.mpay.widget.ViewUtils.setBackgroundCompat(rowView, R.drawable.netease_mpay__userlist_cell);
                actionView.setClickable(false);
                rowView.setOnTouchListener(new com.netease.mpay.widget.AntiSkidTouchListener());
                rowView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(android.view.View v) {
                        ((UserLoginSubview.UserLoginCallback) listener).onUserLogin(user);
                    }
                }.build());
            }
        }

        /**
         * Confirming removes the account from the adapter first and then reports it through
         * onUserDelete; cancelling does nothing, and the dialog is requested as cancelable.
         */
        private void confirmDelete() {
            ((UserLoginSubview.UserLoginCallback) listener).showConfirm(PluginFacade.getText(activity, R.string.netease_mpay__warnning_delete_user), PluginFacade.getText(activity, R.string.netease_mpay__confirm_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    adapter.remove(user);
                    ((UserLoginSubview.UserLoginCallback) listener).onUserDelete(user);
                }
            }, PluginFacade.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            }, true);
        }
    }

    /**
     * Returns early when the mode is unchanged. Otherwise it swaps manage and finish, hides the
     * other-login button while editing if showOther is set, then remeasures the shadow and calls
     * notifyDataSetChanged so rows are rebound with the new flag; both steps are skipped when no
     * adapter exists.
     */
    private void setEditMode(boolean editing) {
        if (editing == this.editing) {
            return;
        }
        this.editing = editing;
        manageButton.setVisibility(editing ? android.view.View.GONE : android.view.View.VISIBLE);
        finishButton.setVisibility(editing ? android.view.View.VISIBLE : android.view.View.GONE);
        if (((UserLoginSubview.UserLoginData) data).showOther) {
            otherButton.setVisibility(editing ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        if (adapter != null) {
            updateShadow();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the stored accounts to out when there are any and leaves it empty otherwise; out is
     * a separate list from userList.accounts.
     */
    private void collectUsers(List out) {
        if (hasUsers()) {
            out.addAll(((UserLoginSubview.UserLoginData) data).userList.accounts);
        }
    }
}
