/*
 * Base for the data one activity hands another through Intent extras, each instance holding a
 * CommonData with a game id, a user type and an MpayConfig. A sender builds an instance and calls
 * toBundle, which writes those three common extras and then runs the writeToBundle hook that
 * subclasses override. The receiver rebuilds the object with the Intent constructor, which reads
 * the same keys back. The static getters give -1 for a missing int or long and false for a missing
 * boolean, and subclasses read that -1 as "absent" for their ids and enum ordinals.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentData {
    private CommonData commonData;

    /**
     * Copies the three fields into a fresh CommonData, so later reassignments on the caller's
     * CommonData don't reach this one; the MpayConfig object itself is shared, and a null config
     * is replaced by a new MpayConfig. commonData must be non-null.
     */
    public IntentData(CommonData commonData) {
        this.commonData = new CommonData(commonData.gameId, commonData.userType, commonData.mpayConfig);
    }

    public static Serializable getSerializable(Intent intent, IntentKey key) {
        return intent.getSerializableExtra(key.keyString());
    }

    public static String getString(Intent intent, IntentKey key) {
        return intent.getStringExtra(key.keyString());
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public MpayConfig getMpayConfig() {
        return this.commonData.mpayConfig;
    }

    public String getGameId() {
        return this.commonData.gameId;
    }

    public String getUserType() {
        return this.commonData.userType;
    }

    public static void putActivityClass(Intent dst, ActivityLauncher.ActivityType activityClass) {
        if (null != dst) {
            // Stores the enum ordinal, so reordering ActivityType constants changes what intents
            // built earlier resolve to; a null type is stored as -1, which getActivityClass reads
            // as no class.
            dst.putExtra(IntentKey.ACTIVITY_CLASS.keyString(), null != activityClass ? activityClass.ordinal() : -1);
        }
    }

    public static int getInt(Intent intent, IntentKey key) {
        return intent.getIntExtra(key.keyString(), -1);
    }

    public static long getLong(Intent intent, IntentKey key) {
        return intent.getLongExtra(key.keyString(), -1);
    }

    public static Parcelable getParcelable(Intent intent, IntentKey key) {
        return intent.getParcelableExtra(key.keyString());
    }

    public static ArrayList getParcelableArrayList(Intent intent, IntentKey key) {
        return intent.getParcelableArrayListExtra(key.keyString());
    }

    public IntentData(Intent intent) {
        // A missing MPAY_CONFIG extra gives null here, which the CommonData constructor swaps for
        // a new MpayConfig.
        this.commonData = new CommonData(
                getString(intent, IntentKey.GAME_ID),
                getString(intent, IntentKey.USER_TYPE),
                (MpayConfig) getSerializable(intent, IntentKey.MPAY_CONFIG)
        );
    }

    public static ActivityLauncher.ActivityType getActivityClass(Intent src) {
        ActivityLauncher.ActivityType activityClass = null;
        // Any failure inside leaves the result null, including a null src or an index equal to or
        // past values().length, both of which throw and are caught.
        try {
            int activityClassIndex = getInt(src, IntentKey.ACTIVITY_CLASS);
            if (activityClassIndex >= 0) {
                activityClass = ActivityLauncher.ActivityType.values()[activityClassIndex];
            }
        } catch (Exception e) {
            // an out-of-range index yields no activity class
        }
        return activityClass;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        putString(bundle, IntentKey.GAME_ID, this.commonData.gameId);
        putString(bundle, IntentKey.USER_TYPE, this.commonData.userType);
        putSerializable(bundle, IntentKey.MPAY_CONFIG, this.commonData.mpayConfig);
        // Common keys are written first, so a subclass that writes one of the same keys in
        // writeToBundle overwrites it.
        writeToBundle(bundle);
        return bundle;
    }

    /**
     * Hook for subclass extras; the base writes nothing beyond the common keys.
     */
    protected void writeToBundle(Bundle bundle) {
    }

    public static void putString(Bundle bundle, IntentKey key, String v) {
        bundle.putString(key.keyString(), v);
    }

    public static void putBoolean(Bundle bundle, IntentKey key, boolean v) {
        bundle.putBoolean(key.keyString(), v);
    }

    public static void putInt(Bundle bundle, IntentKey key, int v) {
        bundle.putInt(key.keyString(), v);
    }

    public static void putLong(Bundle bundle, IntentKey key, long v) {
        bundle.putLong(key.keyString(), v);
    }

    public static void putSerializable(Bundle bundle, IntentKey key, Serializable v) {
        bundle.putSerializable(key.keyString(), v);
    }

    public static void putParcelable(Bundle bundle, IntentKey key, Parcelable v) {
        bundle.putParcelable(key.keyString(), v);
    }

    public static void putParcelableArrayList(Bundle bundle, IntentKey key, ArrayList v) {
        bundle.putParcelableArrayList(key.keyString(), v);
    }

    public static boolean getBoolean(Intent intent, IntentKey key) {
        return intent.getBooleanExtra(key.keyString(), false);
    }

    public static String getStringOrDefault(Intent intent, IntentKey key, String def) {
        String rst = intent.getStringExtra(key.keyString());
        return rst == null ? def : rst;
    }

    public static class CommonData {
        public String gameId;
        public String userType;
        public MpayConfig mpayConfig;

        public CommonData(String gameId, String userType, MpayConfig config) {
            this.gameId = gameId;
            this.userType = userType;
            this.mpayConfig = config != null ? config : new MpayConfig();
        }
    }
}
