/*
 * Decides whether an "openAlbum" extend-func request is served by PhotoPickerActivity. It returns
 * true and starts the picker when the JSON sets usePhotoPicker, or when the app's manifest lacks
 * the media read permission for the requested type. Otherwise, and on any exception, it returns
 * false. The manifest permissions are read once and cached in static fields shared by all calls.
 */
package com.netease.ntunisdk.piclib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.piclib.utils.PermissionManager;

import org.json.JSONObject;

public class PhotoPickerChecker {

    private static final String TAG = "PhotoPickerChecker";
    /**
     * The three cached flags are boxed, so null means the manifest has not yet been read
     * successfully.
     */
    private static Boolean hasReadMediaImages;
    private static Boolean hasReadMediaVideo;
    private static Boolean hasReadExternalStorage;

    public static boolean checkExtendFuncJson(Context ctx, JSONObject object, int reqCode, Object... args) {
        try {
            String methodId = object.optString("methodId");
            if (!"openAlbum".equals(methodId)) {
                return false;
            }
            if (object.optBoolean("usePhotoPicker", false)) {
                toPhotoPicker(ctx, reqCode, object, args);
                return true;
            }
            // The type is "image", "video" or anything else (both), matching the mapping in
            // PhotoPickerActivity.
            boolean hasPermissionInManifest = checkPermissionInManifest(ctx, object.optString("type"));
            UniSdkUtils.d(TAG, "checkExtendFuncJson -> hasPermissionInManifest: " + hasPermissionInManifest);
            if (!hasPermissionInManifest) {
                toPhotoPicker(ctx, reqCode, object, args);
                return true;
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "checkExtendFuncJson -> e: " + e);
        }
        return false;
    }

    private static void toPhotoPicker(Context ctx, int reqCode, JSONObject object, Object... args) {
        // When an Activity is passed as the first extra argument, the picker is hosted through
        // NoMyCtxFragmentManager with that activity and reqCode. Otherwise ctx is cast to
        // Activity, and a non-Activity ctx throws into checkExtendFuncJson's catch, which returns
        // false.
        if (args != null && args.length > 0 && args[0] instanceof Activity) {
            NoMyCtxFragmentManager.add((Activity) args[0], reqCode, PhotoPickerActivity.class.getName(), object);
            return;
        }
        Intent intent = new Intent(ctx, PhotoPickerActivity.class);
        // PhotoPickerActivity reads its options from this "json" string extra.
        intent.putExtra("json", object.toString());
        HookManager.startActivityForResult((Activity) ctx, intent, reqCode);
    }

    public static boolean checkPermissionInManifest(Context ctx, String type) {
        // The read runs only while any flag is null. A failed read leaves them null, so the next
        // call tries again.
        if (hasReadMediaImages == null || hasReadMediaVideo == null || hasReadExternalStorage == null) {
            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                // These locals shadow the static fields. They are copied out together below, so
                // the three fields become non-null at the same time.
                boolean hasReadMediaImages = false;
                boolean hasReadMediaVideo = false;
                boolean hasReadExternalStorage = false;
                if (requestedPermissions != null) {
                    for (String permission : requestedPermissions) {
                        if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
                            hasReadMediaImages = true;
                        } else if (Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
                            hasReadMediaVideo = true;
                        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                            hasReadExternalStorage = true;
                        }
                    }
                }
                PhotoPickerChecker.hasReadMediaImages = hasReadMediaImages;
                PhotoPickerChecker.hasReadMediaVideo = hasReadMediaVideo;
                PhotoPickerChecker.hasReadExternalStorage = hasReadExternalStorage;
                UniSdkUtils.d(TAG, "checkPermissionInManifest -> hasReadMediaImages: " + hasReadMediaImages);
                UniSdkUtils.d(TAG, "checkPermissionInManifest -> hasReadMediaVideo: " + hasReadMediaVideo);
                UniSdkUtils.d(TAG, "checkPermissionInManifest -> hasReadExternalStorage: " + hasReadExternalStorage);
            } catch (Exception e) {
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG, "checkPermissionInManifest -> e: " + e);
            }
        }
        // Example: a manifest listing only READ_MEDIA_IMAGES gives true for "image" but false for
        // "video", so a video request goes to the picker. The cached fields are unboxed here; if
        // the manifest read failed they are still null and this throws, which checkExtendFuncJson
        // turns into false.
        if (PermissionManager.useTiramisuPermissions(ctx)) {
            if ("image".equals(type)) {
                return hasReadMediaImages;
            } else if ("video".equals(type)) {
                return hasReadMediaVideo;
            } else {
                return hasReadMediaImages && hasReadMediaVideo;
            }
        } else {
            // Otherwise only READ_EXTERNAL_STORAGE counts, whatever the type.
            return hasReadExternalStorage;
        }
    }
}
