/*
 * Shows a welcome-back toast after login through ToastManager, built from the account text, the
 * game title template, an optional extra message and an account icon. showWelcome decides whether
 * to show it at all, builds the text with buildAccountText, and drops the icon unless the stored
 * account is marked remembered. The toast content then inflates the layout, loads the icon and
 * places the view vertically by orientation. getWelcomeText builds the same account text for
 * callers that supply their own ending.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.DelegatingBitmapTransform;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.ntunisdk.aas.wigdet.toast.ToastContent;
import com.netease.ntunisdk.aas.wigdet.toast.ToastManager;

public class WelcomeWindow {
	
	private Context context;

	private String userName;

	private String message;

	private String defaultAccount;

	private int accountType;

	private String suffix;

	private String loginType;

	public WelcomeWindow(Context context, String userName, String message,
			String account, int accountType, String suffix, String loginType) {
		this.context = context;
		this.userName = userName;
		this.message = message;
		this.defaultAccount = account;
		this.accountType = accountType;
		this.suffix = suffix;
		this.loginType = loginType;
	}

	private void showWelcomeWindow(final String welcome, final String iconUri) {
		Logger2.d("WelcomeWindow show...");
		new ToastManager(context).enqueue(new ToastContent() {
			@Override
			public int getYOffset() {
				// Offset stays 0 without a context. In landscape it is the larger of the status
				// bar height (0 if unknown) and the landscape dimension, e.g. 60 px and 40 px give
				// 60; in portrait it is the portrait dimension.
				int offset = 0;
				Resources resources = null;
				if (null != context) {
					resources = context.getResources();
				}
				if (null != resources) {
					if (ViewUtils.isLandscape(context)) {
						int statusBarOffset = ViewUtils.getStatusBarHeightOr(context,0);
						offset = Math.max(statusBarOffset,
								resources.getDimensionPixelSize(R.dimen.netease_mpay__welcome_window_y_offset_landscape));
					} else
						offset = resources
								.getDimensionPixelSize(R.dimen.netease_mpay__welcome_window_y_offset_portrait);
				}
				return offset;
			}

			@Override
			public int getXOffset() {
				return 0;
			}

			@Override
			public View getView() {
				LayoutInflater inflater;
				// For an Activity context, the layout is inflated from PluginFacade's proxy
				// activity for it.
				if (context instanceof Activity) {
					inflater = LayoutInflater.from(PluginFacade
							.getProxyActivity(((Activity) context)));
				} else {
					inflater = LayoutInflater.from(context);
				}
				View showView = inflater.inflate(
						R.layout.netease_mpay__login_welcome_back, null, false);
				
				int iconSize = context.getResources().getDimensionPixelSize(
                        R.dimen.netease_mpay__icon_welcomeback_avatar);
				
				LoginOptions options = LoginConfigResponse.load(context, userName).getOptions(accountType);

				// A non-network or null icon URI, which is what showWelcome passes for an account
				// that is not remembered, falls back to options.storeKey.
				String uri = URLUtil.isNetworkUrl(iconUri) ? iconUri
						: options.storeKey;

				ImageRequest request = new ImageRequest(uri, iconSize,
						iconSize)
						.setErrorResId(options.getIconSize(context))
						.setTransform(new DelegatingBitmapTransform());
				
				request.display(context, userName,
                        showView.findViewById(R.id.netease_mpay__login_channel_logo));
				
				
				TextView msg = (TextView) showView
						.findViewById(R.id.netease_mpay__login_message);
				msg.setText(welcome);
				
				String extra = LoginContext.WelcomeExtraCache.consume(message);
				// The extra line is made visible only when the cached extra for this message is
				// non-empty.
				if (!TextUtils.isEmpty(extra)) {
					TextView extraView = (TextView) showView
							.findViewById(R.id.netease_mpay__extra_message);
					extraView.setVisibility(View.VISIBLE);
					extraView.setText(extra);
				}
				return showView;
			}
		});
	}

	public void showWelcome(String savedAccount, String iconUri) {
		// No toast is shown for webLogin or webPay login types, when ServerConfig.sLaunchCount
		// equals 2, or for a role-bind login.
		if (isWebLogin() || isWebPay()
				|| ServerConfig.sLaunchCount == 2||SdkContext.getInstance().isRoleBindLogin()) {
			return;
		}
		StorageManager2 storage = new StorageManager2(context, this.userName);

		boolean isRemember = storage.getPrefStore().getAccountInfo().remember;

		String welcomeText = buildAccountText(savedAccount,isRemember);
		// Nothing is shown when the account text comes out empty, which can happen only when
		// suffix is empty too.
		if(TextUtils.isEmpty(welcomeText)){
			return;
		}
		welcomeText += AccountUtils.getGameTitle(context, userName, R.string.netease_mpay__login_login_success_welcome_back_template);
		iconUri = pickIfRemembered(iconUri,isRemember);
		showWelcomeWindow(welcomeText,iconUri);
	}

    /**
     * Unlike showWelcome, applies no skip checks and always returns the account text with
     * enterGame appended.
     */
    public String getWelcomeText(String savedAccount, String enterGame) {
    	StorageManager2 storage = new StorageManager2(context, this.userName);
    	String welcomeText = buildAccountText(savedAccount,storage.getPrefStore().getAccountInfo().remember);
    	welcomeText += enterGame;
       return welcomeText;
    }

	private boolean isWebPay() {
		return "webPay".equals(this.loginType);
	}

	private boolean isWebLogin() {
		return ("webLogin").equals(this.loginType);
	}
	
	private String buildAccountText(String savedAccount, boolean isRemember){
		String welcomeText = savedAccount;
		
		// The saved account is used only when it is remembered and AccountUtils.isNotNullString
		// accepts it; otherwise the default account formatted for accountType is used.
		if (!isRemember || !AccountUtils.isNotNullString(welcomeText)) {
			welcomeText = AccountUtils.formatAccount(defaultAccount, accountType);
		}
		
		// A non-empty suffix is appended in parentheses, e.g. "abc" with suffix "x" becomes
		// "abc(x)".
		if (!TextUtils.isEmpty(suffix)) {
			welcomeText += String.format("(%s)", suffix);
		}
		return welcomeText;
	}
	
	private String pickIfRemembered(String s, boolean isRemember){
		return !isRemember ? null : s;
	}
}
