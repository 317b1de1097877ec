/*
 * Fetches a device's saved login data from the recovery endpoint. The request identifies the
 * device by its id plus the extCi and ciCode values from AccountInfo2. The reply's data field is
 * Base64-decoded, AES-decrypted with the account's secretKey and parsed into ExLoginData,
 * reversing the steps UploadDataRequest applies, so both must use the same account key. When
 * NetworkUtils.debugEnabled is set, the server reply is ignored and a fixed embedded sample is
 * parsed instead.
 */
package com.netease.mpay.server.request.restore;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.login.restore.ExLoginData;
import com.netease.mpay.login.restore.ExLoginDataUtil;
import com.netease.mpay.server.response.restore.RestoreResponse;
import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.net.NameValuePair;

public class RestoreDataRequest extends ApiRequest {

    /**
     * Supplies both the request parameters and the decryption key, so it must be non-null before
     * buildParams or parseResponse runs.
     */
    private final AccountInfo2 account;

    public RestoreDataRequest(AccountInfo2 account) {
        super(1, "/api/devices/data/recovery");
        this.account = account;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new NameValuePair("device_id", account.deviceId));
        nvps.add(new NameValuePair("ext_ci", account.extCi));
        nvps.add(new NameValuePair("ci_code", account.ciCode));
        return nvps;
    }

    @Override
    protected RestoreResponse parseResponse(Context context, JSONObject json) throws JSONException {
        // The json argument is not read at all in this branch.
        if (NetworkUtils.debugEnabled) {
            String mockData = "{\"guest_account\":\"er47y1o0pqc7pra1m70k1tzzatuvb62f\",\"account_list\":[{\"uid\":\"aebf7ikkqvig5jwe\",\"type\":1,\"clientUsername\":\"sample.user@mail.example\",\"lastLoginTimestamp\":1713503860331,\"isInAccountDeletion\":false,\"maskRelatedMobile\":\"\",\"login_by_sms\":false}],\"version\":1}";
            JSONObject jo = new JSONObject(mockData);
            return new RestoreResponse(ExLoginDataUtil.fromJson(jo));
        }

        // A missing data field becomes the empty string passed as the default before decoding.
        String validData = getString(json, "data", "");
        byte[] data = AesUtil.decrypt(Base64Util.decode(validData), account.secretKey);
        // A null result from decrypt yields a response wrapping a fresh ExLoginData instead of an
        // exception.
        if (data == null) {
            return new RestoreResponse(new ExLoginData());
        }
        // The decrypted bytes become text with the platform default charset and must form a JSON
        // object, or the JSONObject constructor throws JSONException.
        JSONObject jo = new JSONObject(new String(data));
        return new RestoreResponse(ExLoginDataUtil.fromJson(jo));
    }
}
