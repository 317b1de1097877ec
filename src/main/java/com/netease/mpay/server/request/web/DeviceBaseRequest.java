/*
 * Shared base for device-oriented API requests. Subclasses pass a path and reuse three layered
 * helpers to build form pairs, each helper building on the previous one. Encrypted params
 * therefore hold device_id, then opt_fields, then a params pair when data is given.
 */
package com.netease.mpay.server.request.web;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public abstract class DeviceBaseRequest extends ApiRequest {
    DeviceBaseRequest(String path) {
        super(0, path);
    }

    /**
     * Returns a fresh mutable list so callers can keep appending to it.
     */
    ArrayList<NameValuePair> buildDeviceIdParams(String deviceId) {
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("device_id", deviceId));
        return nvps;
    }

    ArrayList<NameValuePair> buildBaseParams(String deviceId) {
        ArrayList<NameValuePair> nvps = buildDeviceIdParams(deviceId);
        nvps.add(new NameValuePair("opt_fields", LoginRequest.getOptFields()));
        return nvps;
    }

    ArrayList<NameValuePair> buildEncryptedParams(String deviceId, byte[] salt, byte[] data) {
        ArrayList<NameValuePair> nvps = buildBaseParams(deviceId);
        // With null data no params pair is added. Otherwise the data is AES-encrypted with the
        // salt via AesUtil, and the result is Base64-encoded.
        if (data != null) {
            try {
                String encrypted_data = Base64Util.encode(AesUtil.encrypt(data, salt));
                nvps.add(new NameValuePair("params", encrypted_data));
            } catch (NullPointerException e) {
                Logger2.logException(e);
            }
        }
        return nvps;
    }
}
