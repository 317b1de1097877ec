/*
 * Restores a guest login through a chain of permission requests and reports the result to an
 * ExLoginCallback. start fails with -1 when entrance 2 is disabled in the stored login config, and
 * otherwise asks for storage permission. Once that is granted, the guest id from the guest store
 * drives the AccountLoginTask. If the id is empty, scoped non-legacy storage looks up the guest
 * media entry, requests content permission for its uri and reads the id again. Denied permissions
 * report -2, missing guest data -6 and a failed login -5, while a completed login passes its
 * LoginResp on.
 */
package com.netease.mpay.login.restore;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.GuestRecoverActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PermissionPresenter;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.store.GuestMediaStore;
import com.netease.mpay.storage.store.base.EncryptedStore;
import com.netease.mpay.storage.store.base.media.MediaQuery;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

public class GuestRecoveryProcess {

    private final Activity activity;
    private final String appId;
    private final String clientId;
    private final MpayConfig config;
    private final ExLoginCallback callback;
    private final StorageManager2 storage;
    private final boolean supported;

    private final AccountLoginTask loginTask;

    public GuestRecoveryProcess(Activity activity, String appId, String clientId, MpayConfig config, ExLoginCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.clientId = clientId;
        this.config = config;
        this.callback = callback;
        this.storage = new StorageManager2(activity, appId);

        // The config is read once here, so supported keeps this value for the life of the
        // instance.
        LoginConfigResponse loginConfig = LoginConfigResponse.load(activity, appId);
        supported = loginConfig.getEntrance(2).enabled;

        // One login task, built up front, serves both permission paths; each path sets the user
        // name on it and then executes it.
        this.loginTask = new AccountLoginTask(activity, appId, clientId, new BaseLoginTask.LoginResultCallback() {
            @Override
            public void onComplete(LoginResp loginResp) {
                Logger2.d("GuestRecoveryProcess: onSuccess: " + loginResp);
                callback.onSuccess(loginResp);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                Logger2.d("GuestRecoveryProcess: onFailure: " + error + " " + message);
                // Every task error is reported as -5 with the task's message; the TaskError itself
                // is only logged.
                callback.onFailure(-5, message);
            }
        });
    }

    private void recoverWithMediaPermission() {
        // The media lookup runs only on scoped storage that is not legacy; in any other mode it
        // reports -6 at once.
        if (EncryptedStore.isLegacyStorage() || !EncryptedStore.isScopedStorage()) {
            callback.onFailure(-6, "未找到游客数据");
            return;
        }

        GuestMediaStore mediaStore = new GuestMediaStore(activity, appId, 0L);
        MediaQuery.Result queryResult = mediaStore.queryMedia((String) null);
        // With no result or no uri there is nothing to request permission for, so -6 is reported.
        if (queryResult == null || queryResult.uri == null) {
            callback.onFailure(-6, "未找到游客数据");
            return;
        }
        PermissionUtils.requestContentPermission(this.activity, this.appId, this.clientId, this.config, queryResult.uri, new GuestRecoverActivity.OnResultCallback() {

            @Override
            public void onResult(boolean permissionGranted) {
                if (permissionGranted) {
                    Logger2.d("GuestRecoveryProcess: guestRecovery: get guest permission2");
                    // After content permission the guest id is read again from the guest store,
                    // and an empty id still gives -6.
                    String guestSession = storage.getGuestStore().getUuid();
                    if (!TextUtils.isEmpty(guestSession)) {
                        loginTask.setUserName(guestSession).execute();
                    } else {
                        callback.onFailure(-6, "未找到游客数据");
                    }
                } else {
                    Logger2.d("GuestRecoveryProcess: guestRecovery: no guest permission2");
                    // A denial at this step reports -2, with a message that differs from the first
                    // step's.
                    callback.onFailure(-2, "权限拒绝2");
                }
            }
        });
    }

    private void requestPermission() {
        PermissionUtils.requestPermissions(this.activity, this.appId, this.clientId, this.config, new ArrayList<PermissionUtils.PermissionItem>() {
            {
                // The list is an anonymous ArrayList subclass filled in its instance initializer.
                // It holds a single storage-permission item with its tip and rejection-warning
                // texts.
                add(new PermissionUtils.PermissionItem(PermissionUtils.StoragePermission.getStoragePermission(activity), R.string.netease_mpay__guest_recovery_permission_tips, R.string.netease_mpay__guest_recovery_permission_reject_warning, 4, true));
            }
        }, true, new PermissionPresenter.PermissionCallback() {


            @Override
            public void onDenied(String s) {
                Logger2.d("GuestRecoveryProcess: guestRecovery: no guest permission1");
                callback.onFailure(-2, "权限拒绝1");
            }

            @Override
            public void onSuccess() {
                Logger2.d("GuestRecoveryProcess: guestRecovery: get guest permission1");
                // An id already in the guest store logs in directly; otherwise recovery falls back
                // to the media path.
                String guestUid = storage.getGuestStore().getUuid();
                if (!TextUtils.isEmpty(guestUid)) {
                    loginTask.setUserName(guestUid).execute();
                } else {
                    recoverWithMediaPermission();
                }
            }
        });
    }

    public void start() {
        // Support is checked before any permission prompt appears.
        if (!supported) {
            callback.onFailure(-1, PluginFacade.getText(this.activity, R.string.netease_mpay__guest_recovery_not_support));
        } else {

            requestPermission();

        }
    }


}
