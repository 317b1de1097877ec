/*
 * Logs in with an access token plus a description of the device. The constructor stores the token,
 * the package name and device facts such as name, system version, resolution, model and unique id,
 * and addSubclassParams sends them as form pairs after device_id.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class UrsTokenLoginRequest extends BindableLoginRequest {

    String ursUid;
    String deviceId;
    String accessToken;

    /**
     * These device-description values are all supplied by the caller; none is computed here.
     */
    String packageName;
    String deviceName;
    String systemVersion;
    String resolution;

    String deviceModel;
    String uniqueId;

    public UrsTokenLoginRequest(String ursUid,
                                String deviceId,
                                String accessToken,
                                String packageName,
                                String deviceName,
                                String systemVersion,
                                String resolution,
                                String deviceModel,
                                String uniqueId
    ) {
        super(1, "/api/users/login/urs_token_login");

        this.ursUid = ursUid;
        this.deviceId = deviceId;
        this.accessToken = accessToken;
        this.packageName = packageName;

        this.deviceName = deviceName;
        this.systemVersion = systemVersion;
        this.resolution = resolution;
        this.deviceModel = deviceModel;
        this.uniqueId = uniqueId;
    }

    /**
     * Every pair is added unconditionally, so null values reach the list unchanged, and the order
     * written here is the order of the pairs in the list.
     */
    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", this.deviceId));
        params.add(new NameValuePair("access_token", this.accessToken));
        params.add(new NameValuePair("package_name", this.packageName));

        params.add(new NameValuePair("device_name", this.deviceName));
        params.add(new NameValuePair("system_version", this.systemVersion));
        params.add(new NameValuePair("resolution", this.resolution));
        params.add(new NameValuePair("device_model", this.deviceModel));
        params.add(new NameValuePair("unique_id", this.uniqueId));
    }

}
