/*
 * Keeps the guest uuid in up to three places: an internal GuestRecordStore that always exists, a
 * legacy external config file, and a media-store image. The last two are created only when
 * getOptions(2) has showName set or the caller is a guest, and the matching storage mode applies.
 * Reads prefer internal, then legacy, then media; writes push the uuid to each store that lacks it
 * or holds a different one. The internal store also holds the SessionState whose pictureGuideShown
 * flag feeds showSavePictureGuide.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.storage.module.AppConfig;
import com.netease.mpay.storage.module.GuestUuid;
import com.netease.mpay.storage.module.SessionState;
import com.netease.mpay.storage.store.base.BitmapEntry;
import com.netease.mpay.storage.store.base.ContextStore;
import com.netease.mpay.storage.store.base.EncryptedStore;

public class GuestStore extends ContextStore {

    private final GuestRecordStore guestRecordStore;

    private LegacyGuestStore legacyGuestStore;
    private GuestMediaStore mediaGuestStore;

    public GuestStore(Context context, String storeName, boolean isGuest) {
        super(context, storeName);
        guestRecordStore = new GuestRecordStore(context, storeName);

        // The two storage checks are independent, so either, both or neither external store may
        // exist; later methods test each for null before use.
        if (LoginConfigResponse.load(this.context, this.name).getOptions(2).showName || isGuest) {
            if (EncryptedStore.isLegacyStorage()) {
                legacyGuestStore = new LegacyGuestStore(context, storeName);
            }
            if (EncryptedStore.isScopedStorage()) {
                // The media store needs the network test limit from the global CommonConfig, read
                // once here at construction.
                long netTestLimitTime = new GlobalConfigStore(context).getCommonConfig().netTestLimitTime;
                mediaGuestStore = new GuestMediaStore(context, storeName, netTestLimitTime);
            }
        }
    }

    /**
     * Returns the first non-empty uuid found, or null when none of the three sources has one;
     * legacy and media are consulted only when the internal record is missing or empty.
     */
    public String getUuid() {
        String uuid = null;
        // check internal storage
        GuestUuid guestUuid = guestRecordStore.getRecord();
        if (guestUuid != null && !TextUtils.isEmpty(guestUuid.uuid)) {
            uuid = guestUuid.uuid;
            Logger2.d("Guest: getUUID in GuestInt : " + uuid);
            return uuid;
        }
        // check legacy storage
        uuid = getLegacyUuid();
        if (uuid != null) {
            return uuid;
        }
        // check media storage
        uuid = getMediaUuid();
        if (uuid != null) {
            return uuid;
        }
        return uuid;
    }

    public String getLegacyUuid() {
        String uuid = null;
        if (legacyGuestStore != null) {
            AppConfig appConfig = legacyGuestStore.getAppConfig();
            // An AppConfig with an empty uuid counts as no uuid, so getUuid moves on to media
            // storage.
            if (appConfig != null && !TextUtils.isEmpty(appConfig.uuid)) {
                uuid = appConfig.uuid;
                Logger2.d("Guest: getUUID in GuestExtLegacy : " + uuid);
                return uuid;
            }
        }
        return null;
    }

    public String getMediaUuid() {
        String uuid = null;
        if (mediaGuestStore != null) {
            AppConfig appConfig = mediaGuestStore.getAppConfig();
            if (appConfig != null && !TextUtils.isEmpty(appConfig.uuid)) {
                uuid = appConfig.uuid;
                Logger2.d("Guest: getUUID in GuestExtMedia : " + uuid);
                return uuid;
            }
        }
        return null;
    }

    /**
     * Internal data is cleared outright, the legacy file loses this store's entry, and the media
     * copy is deny-listed and offered to the user for deletion.
     */
    public void resetGuestRecord() {
        Logger2.d("Guest: reset the guest record");
        guestRecordStore.clearRecord();
        guestRecordStore.clearStore();
        if (legacyGuestStore != null) {
            Logger2.d("Guest: reset the guest record in ExtLegacy");
            legacyGuestStore.removeAppConfig();
        }
        if (mediaGuestStore != null) {
            Logger2.d("Guest: reset the guest record in ExtMedia");
            mediaGuestStore.removeAppConfig();
        }
    }

    public void saveUuid(String uuid, BitmapEntry img, boolean saveGuestPhoto) {
        GuestUuid record = guestRecordStore.getRecord();
        // The internal record is rewritten only when missing or holding a different uuid, so an
        // unchanged uuid causes no write.
        if (record == null || !TextUtils.equals(uuid, record.uuid)) {
            record = new GuestUuid();
            record.uuid = uuid;
            Logger2.d("Guest: saveUUID to GuestInt : " + uuid);
            guestRecordStore.saveRecord(record);
        }

        if (legacyGuestStore != null) {
            AppConfig appConfig = legacyGuestStore.getAppConfig();
            // The legacy entry is rewritten when absent, saved under another store name, or
            // holding another uuid; a matching entry is left alone.
            if (appConfig == null || !TextUtils.equals(appConfig.name, this.name) || !TextUtils.equals(appConfig.uuid, uuid)) {
                appConfig = new AppConfig();

                appConfig.name = this.name;
                appConfig.uuid = uuid;

                Logger2.d("Guest: saveUUID to GuestExtLegacy : " + uuid);
                legacyGuestStore.saveAppConfig(appConfig);
            }
        }

        // Media storage is written only when the caller asks for the guest photo, since the image
        // is saved along with the record.
        if (saveGuestPhoto) {
            if (mediaGuestStore != null) {
                AppConfig appConfig = mediaGuestStore.getAppConfig();
                if (appConfig == null || !TextUtils.equals(appConfig.name, this.name) || !TextUtils.equals(appConfig.uuid, uuid)) {
                    appConfig = new AppConfig();

                    appConfig.name = this.name;
                    appConfig.uuid = uuid;

                    Logger2.d("Guest: saveUUID to GuestExtMedia : " + uuid);
                    mediaGuestStore.saveAppConfig(appConfig, img);
                }
            }
        }
    }

    public static boolean showSavePictureGuide(GuestStore guestStore, LoginOptions loginOptions) {
        Logger2.d("Guest: Enter showSavePictureGuide");
        boolean showGuest = loginOptions.showName;
        String uuid = guestStore.getUuid();
        boolean uuidEmpty = TextUtils.isEmpty(uuid);
        Logger2.d("Guest: showSavePictureGuide uuid = " + uuid);
        boolean hasUUIDSaved2Media = false;
        if (!uuidEmpty) {
            hasUUIDSaved2Media = guestStore.isUuidSavedToMedia(uuid);
        }
        Logger2.d("Guest: showSavePictureGuide hasUUIDSaved2Media = " + hasUUIDSaved2Media);
        boolean guideShown = guestStore.getGuestRecord().pictureGuideShown;
        // True only when all five hold, for example showName true, uuid "u1" found, no matching
        // media record, scoped storage and the guide not yet shown; any one failing returns false.
        return showGuest && !uuidEmpty && !hasUUIDSaved2Media && EncryptedStore.isScopedStorage() && !guideShown;
    }

    public boolean isUuidSavedToMedia(String uuid) {
        if (mediaGuestStore == null) {
            return false;
        }
        AppConfig appConfig = mediaGuestStore.getAppConfig();
        // Both name and uuid must match, so a media record holding another uuid counts as not
        // saved.
        if (appConfig != null && TextUtils.equals(appConfig.name, this.name) && TextUtils.equals(appConfig.uuid, uuid)) {
            return true;
        }
        return false;
    }

    // 以内部存储中的uuid为准，同步到媒体存储
    public void syncUuidToMedia(BitmapEntry img) {
        if (mediaGuestStore != null) {
            GuestUuid record = guestRecordStore.getRecord();
            // Nothing is synced when there is no internal uuid, and a media record that already
            // matches is left as it is.
            if (record == null || TextUtils.isEmpty(record.uuid)) {
                return;
            }
            AppConfig appConfig = mediaGuestStore.getAppConfig();
            if (appConfig != null && TextUtils.equals(appConfig.name, this.name) && TextUtils.equals(appConfig.uuid, record.uuid)) {
                return;
            }

            appConfig = new AppConfig();
            appConfig.name = this.name;
            appConfig.uuid = record.uuid;
            Logger2.d("Guest: sync the uuid to GuestExtMedia : " + record.uuid);
            mediaGuestStore.saveAppConfig(appConfig, img);
        }
    }

    public SessionState getGuestRecord() {
        return guestRecordStore.getSessionState();
    }

    public void saveGuestRecord(SessionState record) {
        guestRecordStore.saveSessionState(record);
    }
}
