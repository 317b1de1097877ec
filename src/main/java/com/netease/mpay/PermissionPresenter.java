/*
 * Runs a permission request page: onCreate either shows an explanation dialog for a single
 * permission or asks the system for all listed permissions at once, and every system result leads
 * into checkNextPermission. That method scans the list in order, gathers notice text for
 * permissions still missing, and either finishes (success or denial through the caller's
 * PermissionCallback) or opens a settings dialog for one item. The deniedPermissions list, filled
 * by showSettingsDialog, is what lets repeated scans move past an item instead of asking about it
 * again. The settings checker field links the Settings round trip to the onResume, onStop and
 * onFocusChanged hooks.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.PermissionRequestData;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.FilterConfig;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionPresenter extends BasePage {

    /**
     * Permissions already shown in a settings dialog during this page's life; it is not persisted,
     * and a permission can appear more than once.
     */
    private final ArrayList deniedPermissions = new ArrayList();
    /**
     * The four event ids stay null unless showPermissionDialog sets them for the guest scene, so
     * tracking calls otherwise pass nulls.
     */
    private String primaryEventId = null;
    private String secondaryEventId = null;
    private String confirmEventId = null;
    private String cancelEventId = null;
    /**
     * Created only when the user picks the settings option with no rationale available; its
     * trigger re-runs checkNextPermission.
     */
    private ViewUtils.DelayedCallback settingsChecker;

    public PermissionPresenter(FragmentActivity activity) {
        super(activity);
        // The first commit also calls UpdateDirHelper.init(activity) here, a class it does not
        // contain; nothing on this page reads what it would set up, so the call is left out.
    }

    /**
     * Items that are already granted add nothing. Every missing one appends its notice text,
     * joined by newlines. For policy type 1, the scan stops there, and it ends in denial if that
     * permission was already in a settings dialog. The first type 3 item not yet in a dialog
     * becomes the target, but the scan goes on, so a later type 1 can replace it and a type 4 ends
     * it. Example: A (type 3, missing) and B (type 0, missing). The first pass opens a dialog for
     * A. After a cancel, A is skipped, so the warning reads "A-notice\nB-notice" and the page
     * finishes with success.
     */
    private void checkNextPermission() {
        StringBuilder noticeText = new StringBuilder();
        PermissionUtils.PermissionItem target = null;
        for (PermissionUtils.PermissionItem item : ((PermissionRequestData) intentData).permissionList) {

            if (PermissionUtils.hasPermission(activity, item.permission)) {
                continue;
            }

            String itemNotice = PluginFacade.getText(activity, item.requestCode);
            if (noticeText.length() > 0) {
                noticeText.append("\n");
            }
            noticeText.append(itemNotice);

            if (1 == item.policyType) {
                if (isDeniedPermission(item.permission)) {
                    finishWithDenial(item);
                    return;
                }
                target = item;
                break;
            } else if (3 == item.policyType) {
                if (null == target && !isDeniedPermission(item.permission)) {
                    target = item;
                }
            } else if (4 == item.policyType) {
                // Type 4 is recorded in persistent storage before denying, so handleForeverDenied
                // finds it on a later visit.
                saveDeniedPermission(item.permission);
                finishWithDenial(item);
                return;
            }
        }

        // No target means nothing blocking is left, so the page succeeds even if some optional
        // permissions are still missing, and their combined notices are shown.
        if (null == target) {
            showWarning(noticeText.toString());
            finishWithSuccess();
        } else if (1 == target.policyType) {
            final PermissionUtils.PermissionItem selected = target;
            showSettingsDialog(target, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithDenial(selected);
                }
            });
        } else if (3 == target.policyType) {
            showSettingsDialog(target, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Canceled
                    StatsTracker.getInstance().trackClick(activity, secondaryEventId, cancelEventId);
                    // A rescan is safe because showSettingsDialog has already recorded this
                    // permission, so the same type 3 item is not picked again.
                    checkNextPermission();
                }
            });
        }
    }

    /**
     * The warning is shown before the activity finishes, and the callback gets the same notice
     * text, resolved from the item's requestCode.
     */
    private void finishWithDenial(PermissionUtils.PermissionItem item) {
        String notice = PluginFacade.getText(activity, item.requestCode);
        showWarning(notice);
        activity.finish();
        if (null != intentData && null != ((PermissionRequestData) intentData).permissionCallback) {
            ((PermissionRequestData) intentData).permissionCallback.onDenied(notice);
        }
    }

    private void finishWithSuccess() {
        activity.finish();
        if (null != intentData && null != ((PermissionRequestData) intentData).permissionCallback) {
            ((PermissionRequestData) intentData).permissionCallback.onSuccess();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != settingsChecker) {
            settingsChecker.cancelPending();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != settingsChecker) {
            settingsChecker.tryFire();
        }
    }

    /**
     * Any exception from the rationale query counts as false, which makes the settings dialog
     * offer the go-to-settings option.
     */
    private boolean shouldShowRationale(PermissionUtils.PermissionItem item) {
        boolean rationale = false;
        try {
            rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, item.permission);
        } catch (Throwable e) {
            Logger2.logException(e);
        }
        return rationale;
    }

    private boolean isDeniedPermission(String permission) {
        for (Object aDeniedPermissions : deniedPermissions) {
            String denied = (String) aDeniedPermissions;
            // TextUtils.equals treats two nulls as equal and a single null as unequal, so it
            // cannot throw.
            if (TextUtils.equals(permission, denied)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is shown when the request turned warnings off or the notice is empty. An empty
     * notice happens, for example, when every permission was granted.
     */
    private void showWarning(String notice) {
        if (!((PermissionRequestData) intentData).shouldPresentWarning) {
            return;
        }
        if (TextUtils.isEmpty(notice)) {
            return;
        }

        int xOffset;
        if (ViewUtils.isLandscape(activity)) {
            // In landscape the offset is the larger of getStatusBarHeightOr (0 as fallback) and
            // the landscape dimension. Example: 72 and 48 give 72.
            xOffset = Math.max(
                    ViewUtils.getStatusBarHeightOr(activity, 0),
                    activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay__permission_warning_x_offset_landscape));
        } else {
            xOffset = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay__permission_warning_x_offset_portrait);
        }
        getDialogHelper().showToastAt(notice, xOffset, 0);
    }

    /**
     * Read-modify-write of the per-game filter config: the permission goes into its allow list,
     * and isStoredDenied reads that same list back.
     */
    private void saveDeniedPermission(String permission) {
        StorageManager2 storageManager = new StorageManager2(activity, ((PermissionRequestData) intentData).getGameId());
        FilterConfig filterConfig = storageManager.getPrefStore().getFilterConfig();
        filterConfig.addToAllowList(permission);
        storageManager.getPrefStore().saveFilterConfig(filterConfig);
    }

    @Override
    protected PermissionRequestData parseIntentData(Intent intent) {
        return new PermissionRequestData(intent);
    }

    private boolean isStoredDenied(String permission) {
        StorageManager2 storageManager = new StorageManager2(activity, ((PermissionRequestData) intentData).getGameId());
        FilterConfig filterConfig = storageManager.getPrefStore().getFilterConfig();
        return filterConfig.isAllowed(permission);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no callback there is nobody to report to, so the page closes without a result.
        if (((PermissionRequestData) intentData).permissionCallback == null) {
            activity.finish();
            return;
        }
        if (((PermissionRequestData) intentData).permissionList == null || ((PermissionRequestData) intentData).permissionList.isEmpty()) {
            finishWithSuccess();
            return;
        }
        int size = ((PermissionRequestData) intentData).permissionList.size();
        String[] permissions = new String[size];
        for (int i = 0; i < size; ++i) {
            permissions[i] = ((PermissionRequestData) intentData).permissionList.get(i).permission;
        }
        // A single permission gets an explanation dialog first. Several permissions skip the
        // dialog and go straight to the system request.
        if (size == 1) {
            showPermissionDialog(permissions.clone(), ((PermissionRequestData) intentData).permissionList.get(0));
        } else {
            requestPermissions(permissions);
        }
    }

    /**
     * The permissions array is captured by the OK listener, which is why onCreate passes a clone.
     */
    private void showPermissionDialog(final String[] permissions, final PermissionUtils.PermissionItem item) {
        // A type 4 permission already recorded in storage goes straight to the settings dialog and
        // skips the normal request.
        if (handleForeverDenied(item)) {
            return;
        }

        if ("scene_guest_sd".equals(((PermissionRequestData) intentData).mcountScene)) {
            primaryEventId = "guest_sd";
            secondaryEventId = "guest_sd_2";
            confirmEventId = "confirm";
            cancelEventId = "cancel";
        }

        String message = PluginFacade.getText(activity, item.reasonId);
        String positiveMessage = PluginFacade.getText(activity, R.string.netease_mpay__ok);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatsTracker.getInstance().trackClick(activity, primaryEventId, confirmEventId);
                requestPermissions(permissions);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatsTracker.getInstance().trackClick(activity, primaryEventId, cancelEventId);
                finishWithDenial(item);
            }
        };
        // Only checkOnly items get a cancel button. Otherwise the dialog offers OK alone, and the
        // flow can only continue through the system request.
        if (item.checkOnly) {
            String negativeMessage = PluginFacade.getText(activity, R.string.netease_mpay__cancel);
            getDialogHelper().createDialog(message, positiveMessage, positiveListener, negativeMessage, negativeListener, false);
        } else {
            getDialogHelper().createDialog(message, positiveMessage, positiveListener, null, null, false);
        }
        StatsTracker.getInstance().trackPageSwitch(activity, primaryEventId);
    }

    private boolean handleForeverDenied(final PermissionUtils.PermissionItem item) {
        if (item.policyType != 4) {
            return false;
        }
        if (!isStoredDenied(item.permission)) {
            return false;
        }

        showSettingsDialog(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithDenial(item);
            }
        });
        return true;
    }

    /**
     * Request code 1 is fixed, and onRequestPermissionsResult ignores it. If the request throws,
     * an all-denied result is sent through the activity's result method, so the flow still reaches
     * checkNextPermission.
     */
    private void requestPermissions(String[] permissions) {
        try {
            ActivityCompat.requestPermissions(activity, permissions, 1);
            Logger2.d("Permission: " + Arrays.toString(permissions));
        } catch (Throwable e) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(1, permissions, grantResults);
            Logger2.logException(e);
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (null != settingsChecker) {
            settingsChecker.setReady(hasFocus);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger2.d("Permission: " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));

        // The grant results are only logged. The rescan asks hasPermission again for each item.
        checkNextPermission();
    }

    /**
     * change request dialog to goto setting
     */
    private void showSettingsDialog(final PermissionUtils.PermissionItem item, DialogInterface.OnClickListener cancelHandler) {
        // The permission is recorded before the dialog is shown, so either button leads to a
        // rescan that treats it as already handled.
        deniedPermissions.add(item.permission);

        int positiveMessageId;
        final boolean showRationale = shouldShowRationale(item);
        // If the system will still show a rationale, OK asks again directly. Otherwise the button
        // sends the user to settings, and the result is picked up later by settingsChecker.
        if (showRationale) {
            positiveMessageId = R.string.netease_mpay__ok;
        } else {
            positiveMessageId = R.string.netease_mpay__goto_setting;
        }

        String message = PluginFacade.getText(activity, item.reasonId);
        String positiveMessage = PluginFacade.getText(activity, positiveMessageId);
        String negativeMessage = PluginFacade.getText(activity, R.string.netease_mpay__cancel);

        DialogInterface.OnClickListener positiveHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatsTracker.getInstance().trackClick(activity, secondaryEventId, confirmEventId);
                if (showRationale) {
                    requestPermissions(new String[]{item.permission});
                } else {
                    settingsChecker = new ViewUtils.DelayedCallback() {
                        public boolean checkDelay(String data) {
                            // The string passed to shouldDelay is ignored, and only the current
                            // orientation decides whether to delay.
                            return ViewUtils.isLandscape(activity);
                        }

                        @Override
                        public boolean shouldDelay(Object data) {
                            return checkDelay((String) data);
                        }

                        @Override
                        public void onTriggered() {
                            checkNextPermission();
                        }
                    };
                    settingsChecker.start(item.permission);
                }
            }
        };
        StatsTracker.getInstance().trackPageSwitch(activity, secondaryEventId);
        getDialogHelper().createDialog(message, positiveMessage, positiveHandler,
                negativeMessage, cancelHandler, false);
    }

    /**
     * Exactly one method is called per finished page: onSuccess, or onDenied with the warning text
     * for the item that caused the denial.
     */
    public interface PermissionCallback {
        void onSuccess();

        void onDenied(String notice);
    }
}
