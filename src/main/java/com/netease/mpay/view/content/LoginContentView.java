/*
 * Builds the account-binding page on a BaseContent with the bind-login layout. bindViews wires the
 * back, mobile, password, register and switch-account buttons to the listener and fills the
 * channel list. bindChannels, which refresh also runs, clears the list and adds one row per
 * visible entrance of every page. The listener fills each row's icon and title, and a click on a
 * row passes the entrance type to onOptionClick.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.view.subview.UrsLoginSubView;

import java.util.ArrayList;

/**
 * The page a guest binds an account on: the login channels it may bind with, a mobile number, or
 * a mail account with its password.
 */
public class LoginContentView extends BaseContent {

    /**
     * Shadows the package's ContentListener by extending it, so the back, cancel, close and toast
     * defaults still apply; inside this file the name means this nested type.
     */
    public interface ContentListener extends com.netease.mpay.view.content.ContentListener {
        /** Binds one channel's row: its icon view and its label. */
        void onThirdPartyLogin(View rootView, TextView statusText, LoginEntrance entrance);

        void onOptionClick(int id);

        void onMobileSubmit(String mobile);

        void onRegister();

        void onPause();

        String getServerText(int entryId);

        void refreshView();

        void onPasswordLogin(String account, String password, UrsLoginSubView.LoginFailureCallback failureCallback);

        boolean needsVerify();

        void showError(String message);

        void onSwitchAccount();
    }

    /** The channels to show, and the saved accounts' rules. */
    public static class ContentData {
        public final LoginEntrance.PresentPages pages;
        public final ArrayList rules;

        public ContentData(LoginEntrance.PresentPages pages, ArrayList rules) {
            this.pages = pages;
            this.rules = rules;
        }
    }

    public LoginContentView(Activity activity, ContentData data, ContentListener listener) {
        super(activity, data, listener, R.layout.netease_mpay__bind_login);
    }

    /**
     * The cast holds because the constructor accepts only this nested listener type and hands it
     * to the base class.
     */
    private ContentListener contentListener() {
        return (ContentListener) listener;
    }

    @Override
    protected void bindViews() {
        // A layout without a back button leaves it null, so the button is bound only when it is
        // present.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentListener().onBack();
                }
            });
        }
        bindChannels();
        final EditText mobile = activity.findViewById(R.id.netease_mpay__editor_mobile);
        activity.findViewById(R.id.netease_mpay__login_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is only trimmed here; checking it is left to the listener.
                contentListener().onMobileSubmit(mobile.getText().toString().trim());
            }
        });
        final EditText account = activity.findViewById(R.id.netease_mpay__urs_email);
        final EditText password = activity.findViewById(R.id.netease_mpay__urs_password_box);
        activity.findViewById(R.id.netease_mpay__login_urs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is passed as typed, so spaces in it are
                // kept; a failure clears the password field.
                contentListener().onPasswordLogin(account.getText().toString().trim(), password.getText().toString(),
                        new UrsLoginSubView.LoginFailureCallback() {
                            @Override
                            public void onFailure() {
                                password.setText("");
                            }
                        });
            }
        });
        activity.findViewById(R.id.netease_mpay__register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentListener().onRegister();
            }
        });
        activity.findViewById(R.id.netease_mpay__switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentListener().onSwitchAccount();
            }
        });
    }

    private void bindChannels() {
        ViewGroup list = activity.findViewById(R.id.netease_mpay__login_entrance_list);
        // Clearing first keeps a refresh from adding the rows a second time.
        list.removeAllViews();
        ContentData content = (ContentData) data;
        // Without data or pages the list stays empty.
        if (content == null || content.pages == null) {
            return;
        }
        for (LoginEntrance.EntrancePage page : content.pages.pages) {
            for (final LoginEntrance entrance : page.getVisibleEntrances()) {
                View item = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_item, list, false);
                // The listener gets each row's icon view and title to fill before the row is
                // added.
                contentListener().onThirdPartyLogin(item.findViewById(R.id.netease_mpay__login_channel_icon),
                        (TextView) item.findViewById(R.id.netease_mpay__login_channel_title), entrance);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row's click listener captures its own entrance, so the type it
                        // reports is that row's.
                        contentListener().onOptionClick(entrance.type);
                    }
                });
                list.addView(item);
            }
        }
    }

    /** Shows the channels again, as they are now. */
    public void refresh() {
        bindChannels();
    }
}
