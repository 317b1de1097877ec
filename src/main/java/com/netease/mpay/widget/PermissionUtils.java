/*
 * Decides which runtime permissions a caller still needs and hands only those to a permission
 * screen. PermissionItem is the parcelable description of one request. requestPermissions filters
 * a list of items by policy type, checking grants through hasPermission, whose check depends on
 * getTargetSdkVersion. For one-time policies it also consults a stored record for the game. If
 * nothing remains, or the device is below API 23, the callback succeeds at once; otherwise the
 * filtered list is launched as a PermissionActivity. requestContentPermission does a similar
 * hand-off for a content Uri.
 */
package com.netease.mpay.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.GuestRecoverActivity;
import com.netease.mpay.intent.PermissionIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PermissionRequestData;
import com.netease.mpay.PermissionPresenter;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.PermissionRecord;
import com.netease.mpay.storage.store.base.ContentAccess;

import java.util.ArrayList;

public abstract class PermissionUtils {
    /**
     * One permission request: the permission string, its request code and the policy type that
     * requestPermissions filters on, plus reasonId and checkOnly, which are carried along with it.
     */
    public static class PermissionItem implements Parcelable {
        public String permission;
        public int requestCode;
        public int reasonId;
        public int policyType;
        public boolean checkOnly;

        public PermissionItem(String permission, int requestCode, int reasonId, int policyType) {
            this(permission, requestCode, reasonId, policyType, false);
        }

        public PermissionItem(String permission, int requestCode, int reasonId, int policyType,
                              boolean checkOnly) {
            this.permission = permission;
            this.requestCode = requestCode;
            this.reasonId = reasonId;
            this.policyType = policyType;
            this.checkOnly = checkOnly;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; changing one side
         * without the other shifts every later field. checkOnly travels as an int, where nonzero
         * means true.
         */
        protected PermissionItem(Parcel in) {
            permission = in.readString();
            requestCode = in.readInt();
            reasonId = in.readInt();
            policyType = in.readInt();
            checkOnly = in.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(permission);
            dest.writeInt(requestCode);
            dest.writeInt(reasonId);
            dest.writeInt(policyType);
            dest.writeInt(checkOnly ? 1 : 0);
        }

        /**
         * Required by Parcelable so Android can rebuild items, and arrays of them, from a Parcel.
         */
        public static final Creator<PermissionItem> CREATOR = new Creator<PermissionItem>() {
            @Override
            public PermissionItem createFromParcel(Parcel in) {
                return new PermissionItem(in);
            }

            @Override
            public PermissionItem[] newArray(int size) {
                return new PermissionItem[size];
            }
        };
    }

    public abstract static class StoragePermission {

        /**
         * READ_MEDIA_IMAGES is chosen only when both the device and the app's target are API 33 or
         * later. A device on 33 running an app that targets 32 still gets WRITE_EXTERNAL_STORAGE,
         * as does a target of 0 from a failed lookup.
         */
        public static String getStoragePermission(Context context) {
            final String permission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PermissionUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            return permission;
        }
    }


    /**
     * Reads the app's own targetSdkVersion from its package info; any failure is logged and yields
     * 0, which callers treat as an old target.
     */
    public static int getTargetSdkVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(e);
        } catch (Throwable e) {
            Logger2.logException(e);
        }

        return 0;
    }

    /**
     * A target of 23 or above uses the plain self-permission check, and lower targets go through
     * PermissionChecker. Any exception counts as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            int permissionCheck;
            if (getTargetSdkVersion(context) >= 23) {
                permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            } else {
                permissionCheck = PermissionChecker.checkSelfPermission(context, permission);
            }
            return (PackageManager.PERMISSION_GRANTED == permissionCheck);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Convenience overload that passes a null countScene.
     */
    public static void requestPermissions(
            final Activity activity,
            String gameId,
            String thirdUid,
            MpayConfig config,
            ArrayList permissionItems,
            boolean onlyProtectionReminder,
            PermissionPresenter.PermissionCallback callback) {
        requestPermissions(activity, gameId, thirdUid, config, permissionItems, onlyProtectionReminder, callback, null);
    }

    /**
     * A null callback makes the whole call a no-op, with no check and no launch.
     */
    public static void requestPermissions(
            final Activity activity,
            String gameId,
            String thirdUid,
            MpayConfig config,
            ArrayList permissionItems,
            boolean onlyProtectionReminder,
            PermissionPresenter.PermissionCallback callback,
            String countScene) {
        if (callback == null) {
            return;
        }

        // Below API 23 the request counts as success without any check, and so does a null or
        // empty item list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permissionItems != null
                && !permissionItems.isEmpty()) {
            ArrayList mixedPermissionItems = new ArrayList();
            PermissionRecord gamePermissionStorageUnit = null;
            for (int i = 0; i < permissionItems.size(); ++i) {
                PermissionItem item = (PermissionItem) permissionItems.get(i);
                boolean needRequest = false;
                // Policies 1 and 4 ask whenever the permission is missing. A policy type outside 1
                // to 4 is never requested.
                if (item.policyType == 1 || item.policyType == 4) {
                    needRequest = !hasPermission(activity, item.permission);
                } else if (item.policyType == 2
                        || item.policyType == 3) {
                    // these policies ask for a permission only once per game
                    if (gamePermissionStorageUnit == null) {
                        // The stored record is loaded lazily, at most once per call, and only if
                        // some item uses policy 2 or 3.
                        gamePermissionStorageUnit =
                                new StorageManager2(activity, gameId).getPrefStore().getPermissionRecord();
                    }

                    // Example: an ungranted permission under policy 2 is added and marked on the
                    // first call. On a later call isRequested is true, so it is skipped even if it
                    // is still not granted. A granted permission is neither added nor marked.
                    if (!gamePermissionStorageUnit.isRequested(item.permission)) {
                        if (!hasPermission(activity, item.permission)) {
                            mixedPermissionItems.add(item);
                            gamePermissionStorageUnit.markRequested(item.permission);
                            // The record is saved right after each mark, before the screen is
                            // shown, so a denial still uses up the single request.
                            new StorageManager2(activity, gameId).getPrefStore()
                                    .savePermissionRecord(gamePermissionStorageUnit);
                        }
                    }
                }

                if (needRequest) {
                    mixedPermissionItems.add(item);
                }
            }

            // Example: items A (policy 1, granted) and B (policy 3, never asked, not granted)
            // leave only B, so the screen launches with B alone. If every item is filtered out,
            // the callback succeeds without any UI.
            if (mixedPermissionItems.isEmpty()) {
                callback.onSuccess();
            } else {
                // The callback goes into the launch data together with countScene instead of being
                // called here.
                ActivityLauncher.launch(
                        activity,
                        ActivityLauncher.ActivityType.PermissionActivity,
                        new PermissionRequestData(
                                new IntentData.CommonData(gameId, thirdUid, config),
                                mixedPermissionItems,
                                onlyProtectionReminder,
                                callback,
                                countScene),
                        null,
                        null);
            }
        } else {
            callback.onSuccess();
        }
    }

    /**
     * A null callback makes this a no-op.
     */
    public static void requestContentPermission(final Activity activity, String gameId, String thirdUid, MpayConfig config, Uri uri, GuestRecoverActivity.OnResultCallback callback) {
        if (callback == null) {
            return;
        }

        // With no Uri, or when ContentAccess reports itself unavailable, the callback gets false
        // at once. Otherwise ContentPermissionActivity is launched with the Uri and the callback.
        if (uri == null || ContentAccess.isUnavailable()) {
            callback.onResult(false);
        } else {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ContentPermissionActivity, new PermissionIntent(new IntentData.CommonData(gameId, thirdUid, config), uri, callback), null, null);
        }
    }
}
