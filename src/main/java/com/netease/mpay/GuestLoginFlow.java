/*
 * Runs guest login, with an optional storage-permission step before handing off to
 * AccountLoginTask. The constructor reads entrance 2 of the stored login config to decide whether
 * the channel is open, whether permission is needed and whether the prompt shows a checkbox. start
 * reports an error when the channel is closed. Otherwise it may ask for the storage permission
 * and, whatever the answer, continues in requestStoragePermission. On scoped storage that method
 * may first ask once for access to a saved guest media item. Every branch that goes on runs
 * mLoginFlow.execute, either directly or from a permission callback.
 */
package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.FilterConfig;
import com.netease.mpay.storage.store.GuestMediaStore;
import com.netease.mpay.storage.store.PrefStore;
import com.netease.mpay.storage.store.base.EncryptedStore;
import com.netease.mpay.storage.store.base.ExtMediaStore;
import com.netease.mpay.storage.store.base.media.MediaQuery;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

public class GuestLoginFlow {

    private final AccountLoginTask mLoginFlow;

    private final String mAppId;
    private final String mChannel;
    private final MpayConfig mConfig;
    private final Activity mActivity;
    private final boolean mChannelAvailable;
    /**
     * Not final, so skipPermission can clear it before start reads it.
     */
    private boolean mNeedsPermission;
    private final boolean mShowCheckbox;
    private final BaseLoginTask.LoginResultCallback mCallback;

    public GuestLoginFlow(Activity activity, String appId, String channel, MpayConfig config, BaseLoginTask.LoginResultCallback loginCallback) {
        mActivity = activity;
        mAppId = appId;
        mChannel = channel;
        mConfig = config;
        mCallback = loginCallback;
        LoginConfigResponse response = LoginConfigResponse.load(activity, appId);
        mChannelAvailable = response.getEntrance(2).enabled;
        LoginOptions options = response.getOptions(2);
        mNeedsPermission = options.showName;
        mShowCheckbox = options.showHint;
        mLoginFlow = new AccountLoginTask(activity, appId, channel, loginCallback);
    }

    private void requestStoragePermission() {
        // The media step applies only when permission is wanted and storage is scoped; every other
        // case logs in at once.
        if (mNeedsPermission && EncryptedStore.isScopedStorage()) {
            // The loading view is shown before any prompt that may run asynchronously.
            mLoginFlow.initLoadingView();
            PrefStore storage = new StorageManager2(mActivity, mAppId).getPrefStore();
            FilterConfig config = storage.getFilterConfig();
            // config.enabled records that the one-time media prompt already happened, so later
            // runs go straight to login.
            if (config.enabled) {
                mLoginFlow.execute();
            } else {
                // ask only once for access to the previously saved guest media
                config.enabled = true;
                ExtMediaStore mediaStore2 = new GuestMediaStore(mActivity, mAppId, 0L);
                MediaQuery.Result mediaInfo = mediaStore2.queryMedia((String) null);
                if (mediaInfo != null) {
                    config.message = mediaInfo.displayName;
                }
                // The flag is saved before the prompt is shown, so the prompt is not repeated even
                // if the user never answers it.
                storage.saveFilterConfig(config);
                // Login runs whether or not access was granted. A null uri is passed when no media
                // was found, which GuestRecoverActivity reports as false.
                PermissionUtils.requestContentPermission(mActivity, mAppId, mChannel, mConfig,
                        mediaInfo != null ? mediaInfo.uri : null,
                        new GuestRecoverActivity.OnResultCallback() {
                    @Override
                    public void onResult(boolean permissionGranted) {
                        mLoginFlow.execute();
                    }
                });
            }
        } else {
            mLoginFlow.execute();
        }
    }

    /**
     * Returns this for chaining; it must be called before start, because start reads the flag.
     */
    public GuestLoginFlow skipPermission() {
        this.mNeedsPermission = false;
        return this;
    }

    public void start() {
        if (!mChannelAvailable) {
            if (mCallback != null) {
                mCallback.onError(TaskCallback.TaskError.ERR_DEFAULT, PluginFacade.getText(mActivity,
                        R.string.netease_mpay__login_err_login_channel_not_available));
            }
        } else if (mNeedsPermission) {
            // An anonymous ArrayList holding one item, whose last argument is 3 when the checkbox
            // should show and 2 otherwise.
            PermissionUtils.requestPermissions(mActivity, mAppId, mChannel, mConfig, new ArrayList() {
                {
                    add(new PermissionUtils.PermissionItem(PermissionUtils.StoragePermission.getStoragePermission(mActivity),
                            R.string.netease_mpay__login_guest_login_confirm,
                            R.string.netease_mpay__permission_reject_warning_write_sdcard,
                            mShowCheckbox ? 3 : 2));
                }
            }, true, new PermissionPresenter.PermissionCallback() {
                // Denial and success both continue, so guest login never depends on the permission
                // being granted.
                @Override
                public void onDenied(String s) {
                    requestStoragePermission();
                }

                @Override
                public void onSuccess() {
                    requestStoragePermission();
                }
            }, "scene_guest_sd");
        } else {
            requestStoragePermission();
        }
    }
}
