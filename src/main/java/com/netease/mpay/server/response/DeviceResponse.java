package com.netease.mpay.server.response;

/** The device of a URS transform: its id and the URS device id and key. */
public class DeviceResponse extends BaseResponse {
    public final String id;
    public final String ursDeviceId;
    public final byte[] ursDeviceKey;

    public DeviceResponse(String id, String ursDeviceId, byte[] ursDeviceKey) {
        this.id = id;
        this.ursDeviceId = ursDeviceId;
        this.ursDeviceKey = ursDeviceKey;
    }
}
