/*
 * Runs a permission request through a headless fragment added to the caller's activity. The
 * fragment asks on create, removes itself when the answer comes, and posts the answer through
 * SdkMgr. The refusal setting lives in a static field that each requestPermission call overwrites,
 * so the answer reads the value of the latest request. checkRequestCode, getOriJsonInput and
 * handleRequestResult read that answer back.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the user for a permission on behalf of a channel. The answer comes back to the channel as
 * an extendFunc call with methodId "requestPermission" that carries the request code, the grant
 * results and the request that asked (oriJsonInput). On a refusal the user is offered the app's
 * settings, unless the request set disableUnisdkPermissionRefuseTips to 1.
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    /**
     * Both the request and the answer carry this code, so checkRequestCode can tell this class's
     * answers from others.
     */
    private static final int REQUEST_CODE = 10701;

    public interface RequestPermissionResult {
        void onPermissionResult(JSONObject jsonObject, boolean permissionGranted, boolean micAudioIsNecessary);
    }

    /**
     * null when the latest request had no such key; a value that is not a number reads as 0. Any
     * value other than 1 leaves the refusal tips on.
     */
    public static Integer disableUnisdkPermissionRefuseTips;

    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String channel, Activity activity, JSONObject oriJsonInput,
                                         boolean micAudioIsNecessary, String... permissions) {
        if (oriJsonInput.has("disableUnisdkPermissionRefuseTips")) {
            disableUnisdkPermissionRefuseTips = oriJsonInput.optInt("disableUnisdkPermissionRefuseTips");
        } else {
            disableUnisdkPermissionRefuseTips = null;
        }
        // micAudioIsNecessary is only logged here; the fragment does not get it.
        CmLog.d(TAG, "requestPermission", channel, " micAudioIsNecessary: ", micAudioIsNecessary);
        RequestFragment fragment = new RequestFragment();
        fragment.channel = channel;
        fragment.oriJsonInput = oriJsonInput;
        fragment.permissions = permissions;
        // The fragment has no view and is found by TAG. Committing with state loss allowed lets a
        // request made after the activity saved its state still go through.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static boolean checkRequestCode(JSONObject jsonObject) {
        // The default of -1 makes an answer without a requestCode never match.
        return jsonObject.optInt("requestCode", -1) == REQUEST_CODE;
    }

    public static JSONObject getOriJsonInput(JSONObject jsonObject) {
        return jsonObject.optJSONObject("oriJsonInput");
    }

    /**
     * True when every permission asked was granted.
     */
    public static boolean handleRequestResult(JSONObject jsonObject) {
        JSONArray results = jsonObject.optJSONArray("grantResults");
        // Android gives empty results when the request is interrupted, so that counts as not
        // granted.
        if (results == null || results.length() == 0) {
            return false;
        }
        for (int i = 0; i < results.length(); i++) {
            // A missing or non-number entry counts as denied. With PERMISSION_GRANTED 0 and
            // PERMISSION_DENIED -1, results [0, -1] fail at index 1.
            if (results.optInt(i, PackageManager.PERMISSION_DENIED) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions in its activity and hands the answer to the channel.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Plain fields, not kept in the fragment's arguments, so a fragment the system re-creates
         * has none of them.
         */
        String channel;
        JSONObject oriJsonInput;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // re-created by the system without its request
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            // Read while the fragment is still attached, because the refusal dialog needs it after
            // the removal below.
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            try {
                JSONObject result = new JSONObject();
                result.put("channel", channel);
                result.put("methodId", "requestPermission");
                result.put("requestCode", requestCode);
                result.put("permissions", new JSONArray(names));
                JSONArray grants = new JSONArray();
                for (int grant : grantResults) {
                    grants.put(grant);
                }
                result.put("grantResults", grants);
                result.put("oriJsonInput", oriJsonInput);
                // The tips show before the answer is posted; a JSON error skips both the dialog
                // and the post.
                if (!handleRequestResult(result) && !Integer.valueOf(1).equals(disableUnisdkPermissionRefuseTips)) {
                    showRefuseTips(activity);
                }
                SdkMgr.getInst().ntExtendFunc(result.toString());
            } catch (JSONException e) {
                CmLog.logException(TAG, "onRequestPermissionsResult", e);
            }
        }

        /**
         * The positive button opens the app's system settings page through a "package:" uri.
         * Cancel only closes the dialog.
         */
        private static void showRefuseTips(final Activity activity) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.unisdk_ccmt_permission_tips)
                    .setMessage(R.string.unisdk_ccmt_permission_refuse_tip)
                    .setPositiveButton(R.string.unisdk_ccmt_permission_to_setting_ression, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
