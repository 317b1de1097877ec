/*
 * Shows one account as a header with login and other-login actions, plus a drop-down popup listing
 * every stored account followed by an add-user entry. initView picks the header account, marks the
 * regular account by comparing user ids with userList.getRegularUserId(), wires the header tap to
 * togglePopup and the login button to onUserLogin with whatever account the header holds, then
 * builds the popup. The header holder, the popup and the callback are package-visible state that
 * the popup adapter and the listener classes read and change. togglePopup keeps the content view
 * hidden while the popup shows and visible after it closes.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserLoginSubview extends SubView {

    /**
     * Every click handled in this package reaches the host through these methods; showConfirm
     * receives the dialog texts and both button handlers.
     */
    public interface UserLoginCallback extends MessageListener {
        void onOtherLogin();

        void onUserLogin(AccountRecord user);

        void onUserDelete(AccountRecord user);

        void loadAvatar(ImageView imageView, int avatarUrlIndex);

        void showConfirm(String title, String message, DialogInterface.OnClickListener confirmListener, String cancelButton, DialogInterface.OnClickListener cancelListener, boolean cancelable);
    }

    public UserLoginSubview(Activity activity, UserLoginData data, UserLoginCallback listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_user), data, listener);
    }

    /**
     * user is the preferred header account (the first stored account is used when it is null),
     * userList supplies the rows and the regular user id, and showOther controls the other-login
     * button.
     */
    public static class UserLoginData {
        AccountRecord user;
        AccountList userList;
        boolean showOther;

        public UserLoginData(AccountRecord user, AccountList userList, boolean showOther) {
            this.user = user;
            this.userList = userList;
            this.showOther = showOther;
        }
    }

    /**
     * Binds one account layout, used both for the header and for each popup row; owner gives the
     * listener classes access to the subview.
     */
    class UserItemHolder {
        final UserLoginSubview owner = UserLoginSubview.this;
        View userIcon;
        View deleteIcon;
        ImageView deletionView;
        TextView usernameText;
        View regularTag;
        ImageView avatar;
        View loginTimeView;
        ImageView loginTimeLogo;
        TextView loginTimeText;
        AccountRecord user;
        /**
         * regularUser controls the regular tag and can change through setUser; withTag is fixed at
         * construction, true for the header and, for popup rows, true when the row holds the
         * header's account.
         */
        boolean regularUser;
        boolean withTag;

        UserItemHolder(View itemView, AccountRecord user, boolean regular, boolean tagged) {
            bindViews(itemView, regular, tagged);
            setUser(user, regular);
        }

        private void bindViews(View itemView, boolean regular, boolean tagged) {
            regularUser = regular;
            withTag = tagged;

            regularTag = itemView.findViewById(R.id.netease_mpay__tag_regular_user);

            View content = itemView.findViewById(R.id.netease_mpay__login_user_item_content);

            avatar = (ImageView) content.findViewById(R.id.netease_mpay__login_user_avatar);

            // The tagged name view is used when either flag is set and the plain one hidden, or
            // the reverse; the choice is made once, so a later setUser keeps it.
            if (regular || tagged) {
                usernameText = (TextView) content.findViewById(R.id.netease_mpay__login_username_with_tag);
                content.findViewById(R.id.netease_mpay__login_username).setVisibility(View.GONE);
            } else {
                usernameText = (TextView) content.findViewById(R.id.netease_mpay__login_username);
                content.findViewById(R.id.netease_mpay__login_username_with_tag).setVisibility(View.GONE);
            }
            usernameText.setVisibility(View.VISIBLE);

            loginTimeView = content.findViewById(R.id.netease_mpay__login_time);
            loginTimeLogo = (ImageView) loginTimeView.findViewById(R.id.netease_mpay__login_time_logo);
            loginTimeText = (TextView) loginTimeView.findViewById(R.id.netease_mpay__login_time_text);

            userIcon = content.findViewById(R.id.netease_mpay__icon_list_user);
            deleteIcon = content.findViewById(R.id.netease_mpay__icon_delete_user);
            deletionView = (ImageView) content.findViewById(R.id.netease_mpay__login_account_deletion);
        }

        /**
         * Redraws from the current user: regular tag, nickname, login-time logo and text (the
         * whole time row hides when the time text is empty), the avatar through the callback, and
         * the pending-deletion badge.
         */
        void refreshUser() {
            regularTag.setVisibility(regularUser ? View.VISIBLE : View.GONE);
            usernameText.setText(user.nickname);
            loginTimeLogo.setImageDrawable(PluginFacade.getDrawable(R.drawable.netease_mpay__img_icon_logintime));

            String timeText = user.getLastLoginTime(activity);
            if (TextUtils.isEmpty(timeText)) {
                loginTimeView.setVisibility(View.GONE);
            } else {
                loginTimeText.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__last_login_time, timeText));
                loginTimeView.setVisibility(View.VISIBLE);
            }

            ((UserLoginCallback) listener).loadAvatar(avatar, user.avatarType);
            deletionView.setVisibility(user.pendingDeletion ? View.VISIBLE : View.GONE);
        }

        void showSelected() {
            userIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }

        /**
         * Popup rows never show the user icon; in edit mode the delete icon appears with a
         * UserDeleteClickListener holding this holder and the row position.
         */
        void bindDeleteState(int position, boolean editing) {
            userIcon.setVisibility(View.GONE);
            if (editing) {
                DebouncedClickListener deleteListener = new UserDeleteClickListener(this, position).build();
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setOnClickListener(deleteListener);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
        }

        void setUser(AccountRecord user, boolean regular) {
            this.user = user;
            this.regularUser = regular;
            refreshUser();
        }

        AccountRecord getUser() {
            return user;
        }
    }

    /**
     * Header holder; null until initView finds accounts, and set back to null by
     * DeleteConfirmListener when the last popup row is deleted.
     */
    UserItemHolder userItem;
    /**
     * Shared with the adapter and listener classes; it stays null without accounts and is cleared
     * after the last delete, so callers here check it for null.
     */
    com.netease.mpay.view.widget.CollapsibleDropListWindow popup;

    /**
     * A popup row: a null user marks the trailing add-user entry, and selected is true when the
     * account's id equals the regular user id; it is later passed on as the regular flag.
     */
    static class UserEntry {
        AccountRecord user;
        boolean selected;

        UserEntry() {
            user = null;
            selected = false;
        }

        boolean isAddEntry() {
            return user == null;
        }

        UserEntry(AccountRecord user, boolean selected) {
            this.user = user;
            this.selected = selected;
        }
    }

    private boolean hasUsers() {
        return data != null && ((UserLoginData) data).userList != null && !((UserLoginData) data).userList.accounts.isEmpty();
    }

    /**
     * Set by hide and cleared by show; while set, setContentVisible does nothing, so popup
     * callbacks cannot change the content view of a hidden subview.
     */
    private boolean contentHidden = false;

    @Override
    void initView() {
        if (data == null) {
            return;
        }
        View otherView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        if (data != null && ((UserLoginData) data).showOther) {
            otherView.setVisibility(View.VISIBLE);
            otherView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((UserLoginCallback) listener).onOtherLogin();
                }
            }.build());
        } else {
            otherView.setVisibility(View.GONE);
        }

        List users = new ArrayList();
        collectUsers(users);
        if (!users.isEmpty()) {
            AccountRecord activeUser = ((UserLoginData) data).user;
            // Example: with no preferred user and accounts [A, B], the header shows A, marked
            // regular only if A's id equals the regular user id.
            AccountRecord selectedUser = activeUser != null ? activeUser : (AccountRecord) users.get(0);

            String activeUid = "";
            if (((UserLoginData) data).userList != null) {
                activeUid = ((UserLoginData) data).userList.getRegularUserId();
            }

            View userView = rootView.findViewById(R.id.netease_mpay__login_user_item);
            // The header is always built tagged, so it uses the tagged name view, and showSelected
            // shows the user icon instead of the delete icon.
            userItem = new UserItemHolder(userView, selectedUser, TextUtils.equals(selectedUser.userId, activeUid), true);
            userItem.showSelected();

            userView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (popup == null) {
                        return;
                    }
                    togglePopup(!popup.isShowing());
                }
            }.build());

            // Login reads the header at tap time, so an account picked in the popup is the one
            // used.
            rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((UserLoginCallback) listener).onUserLogin(userItem.getUser());
                }
            }.build());

            showUserPopup(users, activeUid, userView);
        }
    }

    @Override
    public void show() {
        contentHidden = false;
        super.show();
    }

    /**
     * Rebuilds by rerunning initView, which makes a new header holder and popup from the current
     * data.
     */
    public void refresh() {
        initView();
    }

    /**
     * Opening waits for the show callback before hiding the content, or hides it at once if the
     * popup is already showing; closing dismisses only when showing and then makes the content
     * visible again, subject to contentHidden.
     */
    void togglePopup(boolean show) {
        if (popup == null) {
            return;
        }
        if (show) {
            if (!popup.isShowing()) {
                popup.show(activity, new com.netease.mpay.view.widget.DropListWindow.ShownCallback() {
                    @Override
                    public void onShown() {
                        setContentVisible(false);
                    }
                });
            } else {
                setContentVisible(false);
            }
        } else {
            if (popup.isShowing()) {
                popup.dismiss();
            }
            setContentVisible(true);
        }
    }

    /**
     * Builds one entry per account with its regular flag, appends the add-user entry last, and
     * hands them all to a new UserPopupAdapter along with its layout, row, divider, footer, anchor
     * and shadow resources.
     */
    private void showUserPopup(List users, String activeUid, View anchorView) {
        ArrayList entries = new ArrayList();
        Iterator iterator = users.iterator();
        while (iterator.hasNext()) {
            AccountRecord currentUser = (AccountRecord) iterator.next();
            entries.add(new UserEntry(currentUser, TextUtils.equals(activeUid, currentUser.userId)));
        }
        entries.add(new UserEntry());

        popup = new UserPopupAdapter(this, entries, R.layout.netease_mpay__popup_user_list, R.id.netease_mpay__user_list, R.layout.netease_mpay__login_user_list_item, R.dimen.netease_mpay__list_item_01_tall_height, R.dimen.netease_mpay__line_05_height, 3, -1, new com.netease.mpay.view.widget.CollapsibleDropListWindow.RowSpec(R.dimen.netease_mpay__list_item_01_dwarf_height), new com.netease.mpay.view.widget.CollapsibleDropListWindow.ExpandSpec(R.id.netease_mpay__footer_view, R.dimen.netease_mpay__list_item_01_dwarf_height, R.id.netease_mpay__footer_view_divider, R.dimen.netease_mpay__line_05_height), anchorView, R.dimen.netease_mpay__space_1, R.dimen.netease_mpay__space_0, R.id.netease_mpay__user_list_shadow);
    }

    private void collectUsers(List out) {
        if (hasUsers()) {
            out.addAll(((UserLoginData) data).userList.accounts);
        }
    }

    private void setContentVisible(boolean visible) {
        if (!contentHidden) {
            rootView.findViewById(R.id.netease_mpay__login_with_user_content).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Dismisses any open popup before marking the content hidden and hiding the subview.
     */
    @Override
    public void hide() {
        if (popup != null) {
            popup.dismiss();
        }
        contentHidden = true;
        super.hide();
    }
}
