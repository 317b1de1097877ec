package com.netease.mpay.server.response;

import com.netease.mpay.storage.module.AccountStore;
import com.netease.mpay.storage.module.SettingStore;

/**
 * Holds an account store and a setting store, each created along with the response so that neither
 * field starts null.
 */
public class StorageResp extends BaseResponse {
    public AccountStore accountStore = new AccountStore();
    public SettingStore settingStore = new SettingStore();
}
