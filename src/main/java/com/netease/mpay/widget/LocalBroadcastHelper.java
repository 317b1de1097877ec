/*
 * Sends and receives in-process broadcasts through LocalBroadcastManager, keeping registered
 * receivers in a map keyed by a caller-chosen uuid. Registering under a uuid that is already
 * present first unregisters the old receiver, so each uuid holds at most one live registration.
 * The account-deletion notify and parse methods use the same extra keys, so an intent sent by one
 * can be read by the other.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LocalBroadcastHelper {

    private static final String ACTION_ACCOUNT_DELETE_STATUS_CHANGED = "ACTION_ACCOUNT_DELETE_STATUS_CHANGED";
    private static final String ACTION_OPEN_QRCODE_SCANNER = "ACTION_OPEN_QRCODE_SCANNER";

    /**
     * The map is concurrent, and register and unregister are also synchronized, so each call's
     * containsKey, remove and put steps run as one unit.
     */
    private static final Map<String, BroadcastReceiver> receivers = new ConcurrentHashMap<String, BroadcastReceiver>();


    public static void sendBroadcast(Context context, String action, Bundle data) {
        Logger2.d("RECEIVER_TAG " + String.format("Enter sendBroadcast %s", action));
        Intent intent = new Intent(action);
        if (null != data) {
            intent.putExtras(data);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null context or receiver is ignored. The filter matches only the single given action.
     */
    public static synchronized void registerReceiver(Context context, String uuid, String action, BroadcastReceiver receiver) {
        if (null == context || null == receiver) {
            Logger2.d("RECEIVER_TAG " + String.format("Enter registerReceiver %s ignore", uuid));
            return;
        }
        Logger2.d("RECEIVER_TAG " + "Enter registerReceiver " + uuid + " " + receiver.hashCode());
        if (receivers.containsKey(uuid)) {
            unregisterReceiver(context, uuid);
        }
        receivers.put(uuid, receiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static synchronized void unregisterReceiver(Context context, String uuid) {
        // Removing the entry first means a uuid with nothing registered yields a null receiver,
        // and the call is skipped. Errors from LocalBroadcastManager while unregistering are
        // logged rather than thrown.
        BroadcastReceiver receiver = receivers.remove(uuid);
        if (null == context || null == receiver) {
            Logger2.d("RECEIVER_TAG " + String.format("Enter unregisterReceiver %s ignore", uuid));
            return;
        }
        Logger2.d("RECEIVER_TAG " + "Enter unregisterReceiver " + uuid + " " + receiver.hashCode());

        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Broadcasts logout_uid, is_in_deletion and is_deleted; receivers registered for this action
     * can read them back with parseAccountDeleteStatus.
     */
    public static void notifyAccountDeleteStatusChanged(Activity activity, String logoutUid, boolean isInDeletion, boolean isDeleted) {
        Logger2.d("RECEIVER_TAG " + String.format("Enter notifyAccountDeleteStatusChanged %s, %b, %b", logoutUid, isInDeletion, isDeleted));
        Bundle data = new Bundle();
        data.putString("logout_uid", logoutUid);
        data.putBoolean("is_in_deletion", isInDeletion);
        data.putBoolean("is_deleted", isDeleted);
        sendBroadcast(activity, ACTION_ACCOUNT_DELETE_STATUS_CHANGED, data);
    }

    /**
     * A null intent or missing extras give the defaults: a null uid and both flags false.
     */
    public static AccountDeleteStatus parseAccountDeleteStatus(Intent intent) {
        AccountDeleteStatus status = new AccountDeleteStatus();
        if (null != intent) {
            status.logoutUid = intent.getStringExtra("logout_uid");
            status.isDeleted = intent.getBooleanExtra("is_deleted", false);
            status.isInDeletion = intent.getBooleanExtra("is_in_deletion", false);
        }
        return status;
    }

    /**
     * appType and gameId are only logged; the broadcast carries an empty bundle.
     */
    public static void notifyOpenQRCodeScanner(Activity activity, String appType, String gameId) {
        Logger2.d("RECEIVER_TAG " + String.format("Enter notifyOpenQRCodeScanner %s, %s", appType, gameId));
        Bundle data = new Bundle();
        sendBroadcast(activity, ACTION_OPEN_QRCODE_SCANNER, data);
    }

    public static class AccountDeleteStatus {
        public String logoutUid = null;
        public boolean isDeleted = false;
        public boolean isInDeletion = false;
    }

}
