/*
 * A page that checks write access to one media uri, asks for it when needed, and reports the
 * outcome to the callback carried in the PermissionIntent. onCreate locks portrait. It finishes
 * silently when there is no callback, reports false when there is no uri, and otherwise tries to
 * open the uri for writing. A RecoverableSecurityException on that first try launches the system
 * consent request with request code 1. onActivityResult then rechecks access without asking again,
 * records a click stat and reports the result.
 */
package com.netease.mpay;

import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.PermissionIntent;
import com.netease.mpay.widget.StatsTracker;

public class GuestRecoverActivity extends BasePage {

    /**
     * Page and action labels sent to StatsTracker.
     */
    private final String mRecoverTag = "guest_recover";
    private final String mAgreeAction = "agree";
    private final String mRefuseAction = "refuse";

    public GuestRecoverActivity(FragmentActivity activity) {
        super(activity);
        ChannelSupport.applyLoginTheme(activity);
    }

    private void finishWithResult(boolean hasPermission) {
        // The page finishes before the callback runs, so the callback (GuestLoginFlow starts login
        // from it) runs while this page is closing.
        activity.finish();
        if (intentData != null) {
            PermissionIntent permissionIntent = (PermissionIntent) intentData;
            if (permissionIntent.permissionCallback != null) {
                permissionIntent.permissionCallback.onResult(hasPermission);
            }
        }
    }

    @Override
    protected PermissionIntent parseIntentData(Intent intent) {
        return new PermissionIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChannelSupport.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PermissionIntent permissionIntent = (PermissionIntent) intentData;

        if (permissionIntent.permissionCallback == null) {
            activity.finish();
        } else if (permissionIntent.uri == null) {
            finishWithResult(false);
        } else {
            // A false result here leaves the page open to wait for the consent result, unless the
            // launch failed and the page has already finished with false.
            if (checkWritePermission(permissionIntent.uri, true)) {
                finishWithResult(true);
            }
        }
    }

    private boolean checkWritePermission(Uri uri, boolean isInitial) {
        try {
            // Opening the uri in mode "w" is the probe: success means write access is held, and
            // the descriptor is closed at once.
            ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(uri, "w", null);
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (RecoverableSecurityException e) {
            Logger2.logException(e);
            // Only the first check may prompt; the recheck after the prompt returns false instead,
            // so the user is asked at most once.
            if (isInitial) {
                // ask the user to grant write access; the answer arrives in onActivityResult
                try {
                    RecoverableSecurityException securityException = e;
                    android.app.PendingIntent intent = securityException.getUserAction().getActionIntent();
                    activity.startIntentSenderForResult(intent.getIntentSender(), 1, null, 0, 0, 0);
                    StatsTracker.getInstance().trackPageSwitch(activity, mRecoverTag);
                    return false;
                } catch (IntentSender.SendIntentException e1) {
                    Logger2.logException(e1);
                    finishWithResult(false);
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ignore) {

        }
        // Exceptions other than RecoverableSecurityException fall through to true.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode, resultCode, data, result);

        // Request code 1 matches the consent launch; other codes are left to the base class.
        if (1 == requestCode) {
            boolean hasPermission = checkWritePermission(((PermissionIntent) intentData).uri, false);
            String action = hasPermission ? mAgreeAction : mRefuseAction;
            StatsTracker.getInstance().trackClick(activity, mRecoverTag, action);
            finishWithResult(hasPermission);
        }
    }

    /**
     * GuestLoginFlow implements this to continue login; it receives whether write access was
     * confirmed.
     */
    public interface OnResultCallback {

        void onResult(boolean permissionGranted);
    }
}
