/*
 * Shows the saved-account login panel, with the chosen account displayed as one row. When there
 * are several accounts and the state does not flag multiple users, tapping that row opens a
 * drop-down of all accounts. The login button reports whichever account the row holds at click
 * time. initView builds the row holder, the popup entries and the popup; clicking a popup item
 * rebinds the shared row holder. hide() dismisses the popup before hiding the panel. Avatar
 * loading and the other-login action are left to the listener.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.widget.DropListWindow;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class UserListLoginView extends SubView<UserListLoginView.LoginState, UserListLoginView.UserListListener> {

    public UserListLoginView(Activity activity, LoginState data, UserListListener listener) {
        // Inflates nothing itself; it uses the same root layout id as the out-auth login panel.
        super(activity, activity.findViewById(R.id.netease_mpay__out_auth_login), data, listener);
    }

    /**
     * Created in initView only when at least one account is valid, and left null otherwise;
     * setUserListVisible and hide both check for null.
     */
    private DropListWindow userListPopup;

    /**
     * Holds the visible account row. Popup item clicks rebind it, and the login button reads its
     * user.
     */
    private UserItemHolder currentUserItem;

    /**
     * Field initializers run after the super constructor returns, so rootView is already assigned
     * when these lookups execute.
     */
    private final TextView scanCodeTitle = rootView.findViewById(R.id.netease_mpay__login_scancode_title);

    private final View otherLoginView = rootView.findViewById(R.id.netease_mpay__login_with_other);

    private final View qrCodeCheckboxContent = rootView.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);

    @Override
    void initView() {

        assert data != null;
        scanCodeTitle.setText(data.hint);

        listener.onOtherClick(rootView);
        // The other-login entry is shown and wired only when the state does not flag multiple
        // users.
        if(data != null && !data.hasMultipleUsers){
            otherLoginView.setVisibility(View.VISIBLE);
            otherLoginView.setOnClickListener(new DebouncedClickListener(){

                @Override
                protected void onDebouncedClick(View v) {
                    listener.onLoginClick();
                }
            }.build());
        }else{
            otherLoginView.setVisibility(View.GONE);
        }

        // When the QR checkbox area is visible, the title takes the 15 and 6 spacing dimensions as
        // its top and bottom margins. The cast requires the title's parent to be a LinearLayout.
        if(qrCodeCheckboxContent.getVisibility()== View.VISIBLE){
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) scanCodeTitle.getLayoutParams();
            layoutParams.topMargin=activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__spacing_15);
            layoutParams.bottomMargin=activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__spacing_6);
            scanCodeTitle.setLayoutParams(layoutParams);
        }

        // Accounts are copied only when BaseLoginActivity accepts the list. Otherwise records
        // stays empty, and no row, login handler or popup is set up.
        List<AccountRecord> records = new ArrayList<AccountRecord>();
        if(data!=null&&BaseLoginActivity.isAccountListValid(data.account)) {
            records.addAll(data.account.accounts);
        }
        if(!records.isEmpty()){
            AccountRecord user= data.user;
            // Without a preselected user, the first account in the list is shown.
            if(user==null){
                user=records.get(0);
            }
            // currentAccountId names the account that gets the regular-user tag, and stays empty
            // when there is no account list.
            String currentAccountId = "";
            if(data.account != null) {
                currentAccountId = data.account.getRegularUserId();
            }
            View userItemView = rootView.findViewById(R.id.netease_mpay__login_user_item);
            // The row is built with isSelected true, so it always uses the tagged username view.
            currentUserItem = new UserItemHolder(userItemView,user, TextUtils.equals(user.userId,currentAccountId),true);
            // With three accounts and hasMultipleUsers false, the row shows the list icon and
            // toggles the popup; with a single account, the row gets no click handler.
            if(!data.hasMultipleUsers && records.size()>1) {
                currentUserItem.showIconList();
                userItemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        if(userListPopup != null) {
                            setUserListVisible(!userListPopup.isShowing());
                        }
                    }
                }.build());
            }

            rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // The user is read when the click happens, so the login button reports
                    // whatever account the popup last put in the row.
                    listener.onUserSelected(currentUserItem.getUser());
                }
            }.build());

            ArrayList<UserEntry> entries = new ArrayList<UserEntry>();
            for(AccountRecord record : records){
                entries.add(new UserEntry(record, TextUtils.equals(currentAccountId, record.userId)));
            }

            // The popup lists every account with its regular-user flag and is anchored to the row
            // view; the layout, id and dimension resources are handed to DropListWindow unchanged.
            userListPopup = new DropListWindow<UserEntry>(entries,
                    R.layout.netease_mpay__popup_user_list,
                    R.id.netease_mpay__user_list,
                    R.layout.netease_mpay__login_user_list_item,
                    R.dimen.netease_mpay__list_item_01_tall_height,
                    R.dimen.netease_mpay__line_05_height,
                    3,
                    -1,
                    userItemView,
                    R.dimen.netease_mpay__space_1,
                    R.dimen.netease_mpay__space_0,
                    R.id.netease_mpay__user_list_shadow){

                @Override
                public void bindItem(View view, UserEntry o, int position) {
                    if(o == null) {
                        return;
                    }
                    View itemExistingUser = view.findViewById(R.id.netease_mpay__login_user_item);
                    View itemDelete = view.findViewById(R.id.netease_mpay__login_user_item_add);

                    // An item is drawn as selected when its userId matches the row holder's
                    // account at bind time.
                    new UserItemHolder(itemExistingUser, o.user,o.selected,currentUserItem.getUser()!=null&&TextUtils.equals(currentUserItem.getUser().userId,o.user.userId));
                    // The add/delete item is hidden, so each popup row shows only the existing
                    // account.
                    itemDelete.setVisibility(View.GONE);

                    itemExistingUser.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                    view.setClickable(true);
                    view.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        protected void onDebouncedClick(View v) {
                            // Picking an item rebinds the shared row to that account with its own
                            // regular-user flag, then closes the popup.
                            currentUserItem.bindUser(o.user,o.selected);
                            setUserListVisible(false);
                        }
                    }.build());
                }

                @Override
                public void onDismissed() {
                    // After any dismissal, this keeps the visible state in step and then redraws
                    // the row from its current account.
                    setUserListVisible(false);

                    if( currentUserItem != null) {
                        currentUserItem.refresh();
                    }
                }
            };
        }
    }

    /**
     * Shows or hides the popup only when its state differs, so repeated calls are harmless; a null
     * popup, which means there were no accounts, is ignored.
     */
    private void setUserListVisible(boolean visible){
        if(userListPopup == null) {
            return;
        }
        if(visible){
            if (!userListPopup.isShowing()) {
                userListPopup.show(activity, new DropListWindow.ShownCallback() {
                    @Override
                    public void onShown() {
                    }
                });
            }
        }else{
            if (userListPopup.isShowing()) {
                userListPopup.dismiss();
            }
        }
    }

    /**
     * Binds one account row: it picks which username view to use, then fills the tag, name, last
     * login time, avatar and deletion icon from the bound account. The same holder type serves
     * both the main row and each popup item.
     */
    private class UserItemHolder {
        ImageView avatarView;
        TextView usernameView;
        View timeLayout;
        ImageView timeLogoView;
        TextView timeTextView;
        View iconListView;
        View iconDeleteView;
        ImageView deleteAccountView;
        View regularTag;
        AccountRecord user;
        boolean isCurrent;
        boolean isSelected;

        UserItemHolder(View rootView, AccountRecord user, boolean isCurrent, boolean isSelected) {
            this.isCurrent = isCurrent;
            this.isSelected = isSelected;
            regularTag = rootView.findViewById(R.id.netease_mpay__tag_regular_user);
            View contentView = rootView.findViewById(R.id.netease_mpay__login_user_item_content);
            avatarView = (ImageView) contentView.findViewById(R.id.netease_mpay__login_user_avatar);
            // Rows that are neither current nor selected use the plain username view and hide the
            // tagged one; all other rows do the reverse.
            if (!isCurrent && !isSelected) {
                usernameView = (TextView) contentView.findViewById(R.id.netease_mpay__login_username);
                contentView.findViewById(R.id.netease_mpay__login_username_with_tag).setVisibility(View.GONE);
            } else {
                usernameView = (TextView) contentView.findViewById(R.id.netease_mpay__login_username_with_tag);
                contentView.findViewById(R.id.netease_mpay__login_username).setVisibility(View.GONE);
            }
            usernameView.setVisibility(View.VISIBLE);
            timeLayout = contentView.findViewById(R.id.netease_mpay__login_time);
            timeLogoView = (ImageView) timeLayout.findViewById(R.id.netease_mpay__login_time_logo);
            timeTextView = (TextView) timeLayout.findViewById(R.id.netease_mpay__login_time_text);
            iconListView = contentView.findViewById(R.id.netease_mpay__icon_list_user);
            iconDeleteView = contentView.findViewById(R.id.netease_mpay__icon_delete_user);
            deleteAccountView = (ImageView) contentView.findViewById(R.id.netease_mpay__login_account_deletion);
            // bindUser stores the account, sets isCurrent again and performs the first refresh.
            bindUser(user, isCurrent);
        }

        void bindUser(AccountRecord user, boolean isCurrent) {
            this.user = user;
            this.isCurrent = isCurrent;
            refresh();
        }

        /**
         * Redraws the row from user and isCurrent; user must be non-null, since its fields are
         * read directly.
         */
        void refresh() {
            regularTag.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            usernameView.setText(user.userName);
            timeLogoView.setImageDrawable(PluginFacade.getDrawable(R.drawable.netease_mpay__img_icon_logintime));
            String dateString = user.getLastLoginTime(activity);
            // An empty last-login string hides the whole time layout instead of showing a blank
            // label.
            if (TextUtils.isEmpty(dateString)) {
                timeLayout.setVisibility(View.GONE);
            } else {
                timeTextView.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__last_login_time, dateString));
                timeLayout.setVisibility(View.VISIBLE);
            }

            // Avatar loading is left to the listener, given the target view and the record's
            // login type (whose options hold the avatar).
            listener.onAvatarLoaded(avatarView, user.loginType);
            deleteAccountView.setVisibility(user.deletable ? View.VISIBLE : View.GONE);
        }

        /**
         * Shows the drop-down icon in place of the delete icon.
         */
        void showIconList() {
            iconListView.setVisibility(View.VISIBLE);
            iconDeleteView.setVisibility(View.GONE);
        }

        AccountRecord getUser() {
            return user;
        }
    }

    /**
     * Pairs an account with whether it is the regular user, for binding popup items.
     */
    private static class UserEntry{
        AccountRecord user;
        boolean selected;
        UserEntry(AccountRecord user, boolean selected){
            this.user=user;
            this.selected=selected;
        }
    }

    /**
     * Holds the panel's inputs. user may be null, in which case initView shows the first account.
     */
    public static abstract class LoginState{
        AccountRecord user;
        public AccountList account;
        String hint;
        boolean hasMultipleUsers;
        public LoginState(AccountRecord user, AccountList account, String hint,boolean hasMultipleUsers){
            this.user=user;
            this.account=account;
            this.hint=hint;
            this.hasMultipleUsers=hasMultipleUsers;
        }
    }

    /**
     * The popup is dismissed first, so it does not stay on screen over the hidden panel.
     */
    @Override
    public void hide() {
        if (userListPopup != null) {
            userListPopup.dismiss();
        }
        super.hide();
    }

    public interface UserListListener extends MessageListener {
       void onOtherClick(View v);
       void onLoginClick();
       void onUserSelected(AccountRecord user);
       /**
        * The second argument receives the record's loginType, not an avatar id.
        */
       void onAvatarLoaded(ImageView imageView, int avatar);
    }
}
