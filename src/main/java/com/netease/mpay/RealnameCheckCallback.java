/*
 * Handles the account info fetched for a RealnameCheckRunnable. If the response sets
 * realNameRequired, it finishes the callback with 0 straight away. Otherwise, including when that
 * flag is null, it launches the native set-real-name activity with the runnable's force flag,
 * message, API data, callback and request code. A fetch error finishes with 1.
 */
package com.netease.mpay;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.SetRealnameData;
import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.task.AccountInfoTask;

class RealnameCheckCallback implements AccountInfoTask.Callback {
	final RealnameCheckRunnable runnable;

	RealnameCheckCallback(RealnameCheckRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onAccountInfo(AccountInfoResp response) {

		if (response.realNameRequired != null && response.realNameRequired) {
			runnable.callback.onFinish(0);

		} else {
			ActivityLauncher.launch(runnable.api.activity,
					ActivityLauncher.ActivityType.SetRealnameNativeActivity,
					new SetRealnameData(runnable.force, runnable.message,
							new IntentData.CommonData(runnable.api.gameId, runnable.api.userName, runnable.api.mpayConfig), runnable.callback),
					new ActivityLauncher.LaunchOptions(true), runnable.requestCode);
		}
	}

	@Override
	public void onError() {
		runnable.callback.onFinish(1);
	}
}
