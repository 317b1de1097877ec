/*
 * Hosts the URS login form with SMS support. onCreate shows a UrsSmsLoginContent wired to a
 * UrsLoginViewListener. submitUrsLogin runs the password login task, and both the listener and the
 * captcha dialog callback call it. A completed login finishes the AuthIntent with a LoginResult2,
 * and errors go through handleTaskError.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.PasswordLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.UrsSmsLoginContent;
import com.netease.mpay.view.subview.SmsLoginSubView;

public class UrsInputLoginActivity extends BaseLoginActivity2 {

	/**
	 * The listener is created with this activity during construction, before onCreate shows the
	 * view that uses it.
	 */
	private UrsSmsLoginContent.UrsSmsLoginHostListener viewListener = new UrsLoginViewListener(this);

	public UrsInputLoginActivity(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected AuthIntent parseIntentData(Intent intent) {
		return new AuthIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stored preferred account, if any, is passed only to createBanner for the form.
		AccountInfo preferAccount = new StorageManager2(activity, ((AuthIntent) intentData).getGameId()).getPrefStore().getAccountInfo();
		UrsSmsLoginContent content = new UrsSmsLoginContent(activity, AccountUtils.getGameString(activity, ((AuthIntent) intentData).getGameId(), R.string.netease_mpay__login_input_urs_template, 1), viewListener, createBanner(preferAccount));
		content.show();
	}

	/**
	 * There are two kinds of call. Form login from UrsLoginViewListener passes a password and no
	 * session token. Login after a captcha, from VerifyDialogCallback, passes a session token and
	 * no password. failureCallback and emptyLoginDialog may each be null and are checked before
	 * use.
	 */
	final void submitUrsLogin(String userName, String mobile, String pwd, String sessionToken, SmsLoginSubView.SmsFailureCallback failureCallback, final Dialog emptyLoginDialog) {
		new PasswordLoginTask2(activity,
				((AuthIntent) intentData).getGameId(),
				((AuthIntent) intentData).getUserType(),
				((AuthIntent) intentData).createRequest(),
				mobile,
				pwd,
				sessionToken,
				userName,
				true,
				new BaseLoginTask.LoginResultCallback() {

					@Override
					public void onComplete(LoginResp loginData) {
						if (emptyLoginDialog != null) {
							emptyLoginDialog.dismiss();
						}

						AuthIntent authIntent = (AuthIntent) intentData;
						authIntent.finishAuth(activity, new LoginResult2(loginData));
					}

					// When error.isDismissible() is true, the captcha dialog stays open and
					// failureCallback is not called. handleTaskError runs for every error either
					// way.
					@Override
					public void onError(TaskCallback.TaskError error, String msg) {
						if (emptyLoginDialog != null) {
							if (!error.isDismissible()) {
								emptyLoginDialog.dismiss();
							}
						}

						handleTaskError(error, msg, null);
						if (failureCallback != null) {
							if (!error.isDismissible()) {
								failureCallback.onFailure();
							}
						}
					}
				}).execute();
	}

}
