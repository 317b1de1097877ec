/*
 * Lists the accounts tied to a phone under a hint line. The first row is built from the response's
 * main account, named by the phone and tagged by passFlag. After it come the optional extra
 * account and then every related account in response order. Each row's tap is routed by runtime
 * type to onPhoneSelected or onAccountSelected. The hint gains a clickable help icon only when the
 * response carries guide text.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountListResponse;
import com.netease.mpay.view.widget.DropListWindow;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ListAdapter;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.TextSpanUtils;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

/**
 * 关联的账号信息
 */
class RelatedAccountView extends SelectAccountView {

    /**
     * Row model for the main account. type is fixed at 7, which bindAccountItem formats as a phone
     * number, and only loginInfo is taken from the source account.
     */
    private static class AccountItem extends AccountListResponse.AccountBase {
        boolean newUser;
        AccountItem(AccountListResponse.AccountBase base, String username, boolean newUser) {
            this.type = 7;
            this.name = username;
            this.loginInfo = base.loginInfo;
            this.newUser = newUser;
        }
    }

    RelatedAccountView(Activity activity, AccountViewArgs data, AccountSelectCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile_single_related),
                data, callback);
        ViewUtils.setHorizontalMargin(activity, rootView,
                R.dimen.netease_mpay__space_25, R.dimen.netease_mpay__space_20);
    }

    /**
     * The instanceof results decide the new-user tag and the click route. They are final locals,
     * so the click handler uses the values from bind time.
     */
    private void bindAccountItem(View view, final AccountListResponse.AccountInfo account) {
        final boolean accountItem = account instanceof AccountItem;
        final boolean namedAccount = account instanceof AccountListResponse.NamedAccount;
        final boolean extraAccount = account instanceof AccountListResponse.ExtraAccount;
        ImageView userAvatar = (ImageView) view.findViewById(R.id.netease_mpay__login_user_avatar);
        ((AccountSelectCallback) listener).loadAvatar(userAvatar, account.type);

        //set username
        ((TextView) view.findViewById(R.id.netease_mpay__login_username)).setText(
                7 == account.type ? AccountUtils.formatPhoneDisplay(account.name) : account.name);

        //set infos
        TextView roleName = (TextView) view.findViewById(R.id.netease_mpay__login_role_name);
        // A null loginInfo counts as an empty value, and each empty value hides its line.
        String userRoleName = null == account.loginInfo ? "" : account.loginInfo.roleName;
        if (TextUtils.isEmpty(userRoleName)) {
            roleName.setVisibility(View.GONE);
        } else {
            roleName.setText(userRoleName);
            roleName.setVisibility(View.VISIBLE);
        }
        TextView loginTime = (TextView) view.findViewById(R.id.netease_mpay__login_time);
        String lastLoginTime = null == account.loginInfo ? "" : account.loginInfo.lastLoginTime;
        if (TextUtils.isEmpty(lastLoginTime)) {
            loginTime.setVisibility(View.GONE);
        } else {
            loginTime.setText(lastLoginTime);
            loginTime.setVisibility(View.VISIBLE);
        }
        // The new-user tag can appear only on the main-account row, and only when newUser is set.
        view.findViewById(R.id.netease_mpay__tag_new_user).setVisibility(accountItem && ((AccountItem)account).newUser ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // An ExtraAccount is passed by name as a phone. Any other account passes its type,
                // with a username only for a NamedAccount and null otherwise.
                if (extraAccount) {
                    ((AccountSelectCallback) listener).onPhoneSelected(account.name);
                } else {
                    String username = namedAccount ? ((AccountListResponse.NamedAccount)account).name : null;
                    ((AccountSelectCallback) listener).onAccountSelected(username, account.type);
                }
            }
        }.build());
        // Registers the row for click statistics under the code name of its account type.
        StatsTracker.getInstance().trackViewClicked(view, StatsTracker.getCodeName(account.type));
    }

    private void setupHint() {
        TextView hintTextView = (TextView) rootView.findViewById(R.id.netease_mpay__select_hint);
        // Highlight colour 0 is fully transparent, so tapping the help span leaves no highlight.
        hintTextView.setHighlightColor(0);
        ArrayList<TextSpanUtils.ImageSpanItem> spannableItems = new ArrayList<>();
        StringBuilder builder = new StringBuilder(PluginFacade.getStringById(R.string.netease_mpay__login_related_select_hint));
        //有帮助信息时才显示帮助图标
        boolean hasHelp = !TextUtils.isEmpty(((AccountViewArgs) data).response.guideText);
        // The icon sits on the appended space. For a 20-character hint, len is 20, the text
        // becomes 21 characters, and the image span covers index 20, square-sized from
        // netease_mpay__ic_15.
        if (hasHelp) {
            int len = builder.length();
            //先加个空格，帮助图标放在空格处
            builder.append(" ");
            Drawable help = PluginFacade.getDrawable(R.drawable.netease_mpay__img_icon_help);
            int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_15);
            spannableItems.add(new TextSpanUtils.ImageSpanItem(len, help, size, size, new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        ((AccountSelectCallback) listener).onHelpClicked();
                    }
                }));
        }
        TextSpanUtils.setSpannableText(hintTextView, builder.toString(), spannableItems);
    }

    private void setupAccountList() {
        ListView userList = (ListView) rootView.findViewById(R.id.netease_mpay__user_list2);
        ListAdapter.ItemBinder<AccountListResponse.AccountInfo> binder =
                new ListAdapter.ItemBinder<AccountListResponse.AccountInfo>() {
            @Override
            public void bind(View view, AccountListResponse.AccountInfo item, int position) {
                bindAccountItem(view, item);
            }
        };
        ArrayList<AccountListResponse.AccountInfo> users = new ArrayList<>();
        AccountViewArgs args = (AccountViewArgs) data;
        // Row order is fixed: main account, then the extra account when present, then all related
        // accounts. users.size() also feeds the height measurement.
        users.add(new AccountItem(args.response.account, args.phone, args.passFlag));
        AccountListResponse.ExtraAccount extraAccount = args.response.extraAccount;
        if (extraAccount != null) {
            users.add(extraAccount);
        }
        users.addAll(args.response.relatedAccounts);

        // The list height is computed from the row count, the row-height and spacing dimensions,
        // and the factor 2.5, before the adapter is attached.
        DropListWindow.measureHeightFractional(
                activity,
                null,
                userList,
                users.size(),
                R.dimen.netease_mpay__list_item_03_height,
                R.dimen.netease_mpay__space_5,
                2.5);
        new ListAdapter(activity, userList, users, R.layout.netease_mpay__login_related_item, binder);
    }

    @Override
    void initView() {
        setupHint();
        setupAccountList();
    }
}
