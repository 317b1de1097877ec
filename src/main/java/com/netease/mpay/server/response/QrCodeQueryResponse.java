package com.netease.mpay.server.response;

/** The state of a login QR code (0 waiting, 1 scanned, 2 confirmed) and the login it gave. */
public class QrCodeQueryResponse extends BaseResponse {
    public int status;
    public LoginInfo loginInfo;

    public static class LoginInfo {
        public final String code;
        public final int clientType;
        public final String loginChannel;

        public LoginInfo(String code, int clientType, String loginChannel) {
            this.code = code;
            this.clientType = clientType;
            this.loginChannel = loginChannel;
        }
    }
}
