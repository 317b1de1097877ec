/*
 * Holds SDK init settings, with protocol details read from a compact JSON object by
 * ProtocolInfo.parse.
 */
package com.netease.mpay.server.response;

import org.json.JSONObject;

public class SdkInitResp extends BaseResponse {
    public String appId;
    public int loginType;
    /** the login QR code's id, and the game icon shown in it */
    public String code;
    public String iconUrl;
    public boolean hideIcon;

    /**
     * Final and created with the response, so it is never null even if parse is never called.
     */
    public final ProtocolInfo protocol = new ProtocolInfo();

    public static class ProtocolInfo {
        public boolean deviceSupport;
        public String productCode;
        public String itemId;

        public void parse(JSONObject raw) {
            // A null object leaves the current values untouched; missing keys give "" or false.
            if (raw == null) {
                return;
            }

            this.productCode = raw.optString("p");
            this.itemId = raw.optString("i");
            this.deviceSupport = raw.optBoolean("ds");
        }
    }
}
