/*
 * Uploads a device's login data for later recovery. The ExLoginData is serialized to JSON,
 * AES-encrypted with the account's secretKey, Base64-encoded and sent as data beside the device id
 * and the two codes. RestoreDataRequest undoes these steps in reverse order.
 */
package com.netease.mpay.server.request.restore;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.widget.Base64Util;

import java.util.ArrayList;

import com.netease.mpay.login.restore.ExLoginData;
import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.net.NameValuePair;

public class UploadDataRequest extends ApiRequest {

    private final AccountInfo2 account;
    private final ExLoginData data;

    public UploadDataRequest(AccountInfo2 account, ExLoginData data) {
        super(1, "/api/devices/data/upload");
        this.account = account;
        this.data = data;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new NameValuePair("device_id", account.deviceId));
        nvps.add(new NameValuePair("ext_ci", account.extCi));
        nvps.add(new NameValuePair("ci_code", account.ciCode));

        // Encryption happens inside buildParams, so each call re-serializes the current contents
        // of data. getBytes uses the platform default charset, matching the new String(...) decode
        // in RestoreDataRequest.
        String rawData = data.toJson().toString();
        byte[] ciphers = AesUtil.encrypt(rawData.getBytes(), account.secretKey);
        String validContent = Base64Util.encode(ciphers);
        nvps.add(new NameValuePair("data", validContent));

        return nvps;
    }
}
