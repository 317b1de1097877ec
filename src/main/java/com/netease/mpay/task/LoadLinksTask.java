/*
 * Downloads the stored account's remote storage and syncs it into the local preference store.
 * executeTask sends a StorageRequest, saves the returned account entries, merges the remote
 * settings into the local settings, saves the outcome and returns the response. The task always
 * runs in the background, because setForeground is overridden to switch to background.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.StorageRequest;
import com.netease.mpay.server.response.StorageResp;
import com.netease.mpay.storage.module.SettingStore;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class LoadLinksTask extends StoredAccountTask {

    public LoadLinksTask(Activity context, String appId, String channel, TaskCallback callback) {
        super(context, appId, channel, callback);
        super.setBackground();
    }

    @Override
    protected StorageResp executeTask(TaskContext context) throws ServerException {

        StorageRequest request = new StorageRequest(super.gameId, context.getProfile().deviceId,
                storedAccount.userId, storedAccount.token);
        ServerClient serverClient = new ServerClient(activity, super.gameId, super.productId);
        StorageResp response = (StorageResp) serverClient.execute(request);

        // Account entries are saved as received, with no merge; only the settings are merged.
        context.execution.getPrefStore().saveEntries(storedAccount.userId, response.accountStore);

        SettingStore remoteStoreInfo = response.settingStore;
        SettingStore localStoreInfo = context.execution.getPrefStore().getSettings(storedAccount.userId);
        // Local settings serve as the merge base only when they exist and hold data. Otherwise the
        // remote settings replace them outright, so an empty local store takes whatever the server
        // sent.
        if (localStoreInfo != null && localStoreInfo.data != null) {
            localStoreInfo.merge(remoteStoreInfo);
        } else {
            localStoreInfo = remoteStoreInfo;
        }
        context.execution.getPrefStore().saveSettings(storedAccount.userId, localStoreInfo);
        // Callers receive the merged settings rather than the raw remote ones, matching what was
        // just saved.
        response.settingStore = localStoreInfo;

        return response;
    }

    @Override
    public BaseTask setForeground() {
        return super.setBackground();
    }
}
