/*
 * Sets up the Douyin login panel: a tip with the app's display name, a rounded game icon, a login
 * button that calls onLogin, and a secondary link shown only when LoginConfig.hasAccount is true.
 * LoginConfig.isMobileLogin chooses both the link's label and its callback. With it set, the link
 * reads as confirming mobile login and calls onMobileLogin; without it, the link offers other
 * accounts and calls onOtherLogin.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.BitmapUtils;
import com.netease.mpay.widget.DebouncedClickListener;

public class DouyinLoginView extends SubView {
    public static class LoginConfig {
        /**
         * When false, the tip gets extra top margin and the secondary link is hidden.
         */
        boolean hasAccount;
        /**
         * Only matters when hasAccount is true, since that is the only case in which the link is
         * shown.
         */
        boolean isMobileLogin;

        public LoginConfig(boolean hasAccount, boolean isMobileLogin) {
            this.hasAccount = hasAccount;
            this.isMobileLogin = isMobileLogin;
        }
    }

    public interface LoginListener extends MessageListener {
        void onOtherLogin();
        void onMobileLogin();
        void onLogin();
    }

    public DouyinLoginView(Activity activity, LoginConfig config, LoginListener listener) {
        // The root is looked up in the activity's current layout by the netease_mpay__login_douyin
        // id; the config becomes SubView's data.
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin), config, listener);
    }

    @Override
    void initView() {
        TextView loginTipText = (TextView) rootView.findViewById(R.id.netease_mpay__login_tip);

        String appName = Base64Util.getDisplayName(activity);
        String formatText = PluginFacade.getFormattedText(activity, R.string.netease_mpay__douyin_login_tip, appName);
        loginTipText.setText(formatText);

        if (!((LoginConfig) this.data).hasAccount) {
            // Adds space_10 to the margin already present; the cast requires the tip to sit in a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginTipText.getLayoutParams();
            layoutParams.topMargin += activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_10);
            loginTipText.setLayoutParams(layoutParams);
        }

        ImageView gameIcon = (ImageView) rootView.findViewById(R.id.netease_mpay__game_icon);
        BitmapUtils.setRoundedAvatar(activity, gameIcon, 0.2F);
        Button loginButton = (Button) rootView.findViewById(R.id.netease_mpay__login);
        loginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((LoginListener) listener).onLogin();
            }
        }.build());

        TextView mobileLoginText = (TextView) rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The link is shown only for an account holder and is otherwise GONE, taking no space.
        if (((LoginConfig) this.data).hasAccount) {
            mobileLoginText.setVisibility(View.VISIBLE);
            mobileLoginText.setText(PluginFacade.getText(activity, ((LoginConfig) this.data).isMobileLogin ?
                    R.string.netease_mpay__confirm_login_mobile : R.string.netease_mpay__login_with_other_accounts));
            mobileLoginText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // The same flag that picked the label is read again from data at click time,
                    // so the text and the callback stay matched.
                    if (((LoginConfig) data).isMobileLogin) {
                        ((LoginListener) listener).onMobileLogin();
                    } else {
                        ((LoginListener) listener).onOtherLogin();
                    }
                }
            });
        } else {
            mobileLoginText.setVisibility(View.GONE);
        }
    }
}
