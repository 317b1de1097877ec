/*
 * Sends a list of permission items, a warning flag and a scene string to the activity that asks
 * for the permissions, with results going back through a callback held in permissionCallbacks.
 * toBundle registers the callback and writes its id next to the list and flag; the Intent
 * constructor reads them and looks the callback up by that id.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PermissionPresenter;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

/**
 * Carries a permission request to another activity. The callback does not travel in the bundle;
 * only the long id returned by permissionCallbacks.put does.
 */
public class PermissionRequestData extends IntentData {
    public PermissionRequestData(CommonData commonData, ArrayList permissionList, boolean shouldPresentWarning, PermissionPresenter.PermissionCallback permissionCallback, String mcountScene) {
        super(commonData);
        this.permissionList = permissionList;
        this.shouldPresentWarning = shouldPresentWarning;
        this.permissionCallback = permissionCallback;
        this.mcountScene = mcountScene;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        putParcelableArrayList(bundle, IntentKey.PERMISSION_REQUEST, permissionList);
        putBoolean(bundle, IntentKey.SHOULD_PRESENT_WARNING, shouldPresentWarning);
        // Unlike the other callback carriers here, put is called even when permissionCallback is
        // null, and again on each toBundle call.
        putLong(bundle, IntentKey.PERMISSION_CALLBACK_ID, ServiceLocator.getInstance().permissionCallbacks.put(permissionCallback));
        putString(bundle, IntentKey.MCOUNT_SCENE, mcountScene);
    }

    public PermissionRequestData(Intent intent) {
        super(intent);
        // A missing list comes back null.
        this.permissionList = getParcelableArrayList(intent, IntentKey.PERMISSION_REQUEST);
        this.shouldPresentWarning = getBoolean(intent, IntentKey.SHOULD_PRESENT_WARNING);

        long permissionCallbackId = getLong(intent, IntentKey.PERMISSION_CALLBACK_ID);
        // A missing id reads as -1 and gives a null callback; any other id is looked up and cast.
        this.permissionCallback = permissionCallbackId != -1 ?
                (PermissionPresenter.PermissionCallback)ServiceLocator.getInstance().permissionCallbacks.get(permissionCallbackId) : null;
        this.mcountScene = getString(intent, IntentKey.MCOUNT_SCENE);
    }

    public ArrayList<PermissionUtils.PermissionItem> permissionList;
    public boolean shouldPresentWarning;
    public PermissionPresenter.PermissionCallback permissionCallback;
    public String mcountScene;
}
