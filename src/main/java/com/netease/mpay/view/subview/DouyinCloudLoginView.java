/*
 * Fills in the Douyin cloud-login panel found under the activity's
 * netease_mpay__login_douyin_cloud view. The panel has a tip formatted with the app's display
 * name, a rounded game icon, a login button and a link to other login channels.
 * CloudLoginConfig.hasAccount decides two things: whether the tip gets extra top margin, and
 * whether the link is shown. A button click goes to CloudLoginListener.onLogin and a link click
 * goes to onOtherLogin.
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

public class DouyinCloudLoginView extends SubView {
    public static class CloudLoginConfig {
        /**
         * When false, the tip moves down by one space_10 dimension and the other-channel link is
         * set to GONE; when true, the link is shown and wired.
         */
        boolean hasAccount;

        public CloudLoginConfig(boolean hasAccount) {
            this.hasAccount = hasAccount;
        }
    }

    public interface CloudLoginListener extends MessageListener {
        void onOtherLogin();

        void onLogin();
    }

    public DouyinCloudLoginView(Activity activity, CloudLoginConfig config, CloudLoginListener listener) {
        // The root view is whatever the activity finds for this id in its current layout; the
        // config is handed to SubView as data and cast back in initView.
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud), config, listener);
    }

    @Override
    void initView() {

        TextView loginTipText = (TextView) rootView.findViewById(R.id.netease_mpay__login_tip);

        String appName = Base64Util.getDisplayName(activity);
        String formatText = PluginFacade.getFormattedText(activity, R.string.netease_mpay__douyin_cloud_login_tip, appName);
        loginTipText.setText(formatText);

        // The space_10 size is added to the margin the layout params already hold. The cast
        // requires the tip's parent to be a LinearLayout.
        if (!((CloudLoginConfig) this.data).hasAccount) {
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
                ((CloudLoginListener) listener).onLogin();
            }
        }.build());

        View otherChannelView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // Only an account holder gets a way to switch channels; otherwise the link takes no space
        // at all.
        if (((CloudLoginConfig) this.data).hasAccount) {
            otherChannelView.setVisibility(View.VISIBLE);
            otherChannelView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((CloudLoginListener) listener).onOtherLogin();
                }
            });
        } else {
            otherChannelView.setVisibility(View.GONE);
        }
    }
}
