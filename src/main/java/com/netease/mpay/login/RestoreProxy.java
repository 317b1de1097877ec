/*
 * Singleton that backs up the device's guest uuid and stored account list on the server and brings
 * them back. init binds storage and loads the last uploaded snapshot into restoreData.
 * uploadLoginData filters the current accounts and sends them with RestoreLoginTask only when they
 * differ from that snapshot; on success it updates both the in-memory snapshot and the saved
 * RestoreRecord. recoverLoginData fetches a RestoreResponse and writes its guest and accounts into
 * local storage, dropping entries whose entrance is disabled. guestRecovery asks for confirmation
 * before replacing an existing local guest, and updateLoginConfig turns off guest persistence when
 * guest recovery is on.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.login.restore.ExLoginCallback;
import com.netease.mpay.login.restore.ExLoginData;
import com.netease.mpay.login.restore.ExLoginInfo;
import com.netease.mpay.login.restore.ExLoginDataUtil;
import com.netease.mpay.login.restore.GuestRecoveryProcess;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.server.response.restore.RestoreResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.RestoreRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.restore.RestoreLoginTask;
import com.netease.mpay.task.restore.RestoreTask;
import com.netease.mpay.widget.Alerter2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RestoreProxy {
	private static volatile RestoreProxy instance;
	private Activity activity;
	private String appId;
	private String productId;
	private MpayConfig config;
	/**
	 * Snapshot of the last successful upload; hasChanged compares against it to skip unchanged
	 * uploads, and only the upload success callback refreshes it.
	 */
	private final ExLoginData restoreData = new ExLoginData();
	private StorageManager2 storage;

	private RestoreProxy() {
	}

	public static RestoreProxy getInstance() {
		if (instance == null) {
			synchronized (RestoreProxy.class) {
				if (instance == null) {
					instance = new RestoreProxy();
				}
			}
		}

		return instance;
	}

	public AccountInfo2 getLocalLoginModule() {
		return storage.getAccountInfoStore().getAccount();
	}

	public boolean isFirstOpen() {
		// A missing openRecord on the stored account info counts as the first open.
		boolean isFisrtOpen = getLocalLoginModule().openRecord == null;
		Logger2.d("RestoreProxy: isFirstOpen: " + isFisrtOpen);
		return isFisrtOpen;
	}

	public void uploadLoginData() {
		Logger2.d("RestoreProxy: Enter uploadLoginData");

		// Unlike the other methods that use storage, this one returns quietly if init has not run
		// yet.
		if (storage == null) {
			return;
		}

		AccountInfo loginConfig = storage.getPrefStore().getAccountInfo();
		if (!loginConfig.restoreEnabled) {
			Logger2.d("RestoreProxy: uploadLoginData, not enabled, ignore");
			return;
		}

		// Settings are rebuilt from the current config on every upload, so filterAccounts applies
		// the latest rules.
		restoreData.setSettings(new ExLoginData.ExLoginSettings(loginConfig));

		final String guestAccount = storage.getGuestStore().getUuid();
		final AccountList accountList = storage.getAccountStore().getAccountList();

		final List<ExLoginInfo> accounts = restoreData.filterAccounts(accountList.accounts);
		if (!restoreData.hasChanged(guestAccount, accounts)) {
			Logger2.d("RestoreProxy: uploadLoginData, not changed, ignore");
			return;
		}

		RestoreLoginTask task = new RestoreLoginTask(activity, appId, productId,
				ExLoginData.create(guestAccount, accounts), new TaskCallback<Void>() {
					@Override
					public void onSuccess(Void result) {
						Logger2.d("RestoreProxy: Upload onSuccess");
						// The snapshot takes the exact values that were sent, and only here; a
						// failed upload keeps the old snapshot both in memory and in the saved
						// record.
						restoreData.update(guestAccount, accounts);

						RestoreRecord restore = storage.getPrefStore().getRestoreRecord();
						restore.guestAccount = restoreData.guestAccount;
						restore.accountList = restoreData.accountList;

						storage.getPrefStore().saveRestoreRecord(restore);
					}

					@Override
					public void onError(TaskError error, String description) {
						Logger2.d("RestoreProxy: Upload onFailure: " + error + " " + description);
					}
				});
		task.execute();
	}

	public void init(Activity activity,
					 String appId,
					 String productId,
					 MpayConfig config) {
		this.activity = activity;
		this.appId = appId;
		this.productId = productId;
		this.config = config;
		this.storage = new StorageManager2(activity, appId);

		// Loads the saved snapshot, so after a restart hasChanged still compares against the last
		// successful upload.
		RestoreRecord cachedLocalModule = storage.getPrefStore().getRestoreRecord();
		restoreData.loadFrom(cachedLocalModule, new ExLoginData.ExLoginSettings(getLoginConfig()));
	}

	public AccountInfo getLoginConfig() {
		return storage.getPrefStore().getAccountInfo();
	}

	public void recoverLoginData(final LoginConfigResponse loginConfig, final Runnable callback) {
		Logger2.d("RestoreProxy: Enter recoverLoginData");

		// callback runs on every path, whether disabled, successful or failed, so the caller
		// always continues.
		if (!storage.getPrefStore().getAccountInfo().restoreEnabled) {
			Logger2.d("RestoreProxy: recoverLoginData, not enabled, ignore");
			callback.run();
			return;
		}

		RestoreTask task = new RestoreTask(activity, appId, productId, new TaskCallback<RestoreResponse>() {
			@Override
			public void onSuccess(RestoreResponse result) {
				Logger2.d("RestoreProxy: Recovery onSuccess: " + result.account);
				// The restored ExLoginData is written into local storage; the restoreData snapshot
				// field is not touched.
				recoverLoginDataImpl(loginConfig, result.account);
				callback.run();
			}

			@Override
			public void onError(TaskError error, String description) {
				Logger2.d("RestoreProxy: Recovery onFailure: " + error + " " + description);
				callback.run();
			}
		});
		task.execute();
	}

	private void recoverLoginDataImpl(LoginConfigResponse loginConfig, ExLoginData restoreData) {
		Logger2.d("RestoreProxy: recoverLoginDataImpl");

		if (!TextUtils.isEmpty(restoreData.guestAccount)) {
			// Only a non-empty restored guest overwrites the local uuid.
			storage.getGuestStore().saveUuid(restoreData.guestAccount, null, false);
		}

		// An empty restored list leaves the stored accounts untouched.
		if (!restoreData.accountList.isEmpty()) {
			ArrayList<AccountRecord> allRecords = ExLoginDataUtil.toStorage(
					restoreData.accountList);

			AccountRecord record;
			// With a null login config, every converted record is kept.
			if (loginConfig != null) {
				Iterator<AccountRecord> it = allRecords.iterator();
				while (it.hasNext()) {
					record = it.next();

					// Entries are removed through the iterator so the list can be changed during
					// the loop; null records and login types whose entrance is disabled are
					// dropped.
					if (record == null || !loginConfig.isEntranceEnabled(activity, record.loginType)) {
						Logger2.d("RestoreProxy: recoverLoginDataImpl remove: " + record);

						it.remove();
					} else if (record.loginType == 2 && TextUtils.isEmpty(restoreData.guestAccount)) {
						// 登录类型2为游客，没有游客账号时移除
						Logger2.d("RestoreProxy: recoverLoginDataImpl remove empty guest: " + record);

						it.remove();
					}
				}
			}

			// The filtered list is saved even if filtering removed every record.
			storage.getAccountStore().saveAccounts(allRecords);
		}
	}

	public void guestRecovery(final Activity activity, final ExLoginCallback callback) {
		Logger2.d("RestoreProxy: Enter guestRecovery");

		String localGuest = storage.getGuestStore().getUuid();
		// An existing local guest would be replaced, so the user confirms first: OK starts the
		// recovery process, and cancel reports -4 to the callback.
		if (!TextUtils.isEmpty(localGuest)) {
			new Alerter2(activity).createDialog(PluginFacade.getText(activity, R.string.netease_mpay__guest_recovery_local_guest_exist_warning),
					PluginFacade.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new GuestRecoveryProcess(activity, appId, productId, config, callback).start();
						}
					}, PluginFacade.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.onFailure(-4, "用户取消");
						}
					}, false);
		} else {
			new GuestRecoveryProcess(activity, appId, productId, config, callback).start();
		}
	}

	public void updateLoginConfig(LoginConfigResponse loginConfigData) {
		if (loginConfigData == null) {
			return;
		}
		
		AccountInfo loginConfig = storage.getPrefStore().getAccountInfo();
		// 登录类型2为游客
		LoginOptions guestOption = loginConfigData.getOptions(2);
		// Guest recovery and persistent guests are kept mutually exclusive by clearing
		// guestPersistent on the options object returned by getOptions(2); nothing is saved here.
		if (loginConfig.recoveryGuestEnabled && guestOption.guestPersistent) {
			Logger2.d("RestoreProxy: updateLoginConfig, recoveryGuest and guestPersistent all enabled, guestPersistent will be force disabled.");
			guestOption.guestPersistent = false;
		}
	}
}
