// Stand-in for the MoWang open SDK (not served): the MoWang app is never installed here, so sign-in is cancelled.
package com.mostone.open.sdk.model;

public final class BeanMAuth {
    private BeanMAuth() {
    }

    public static class Req {
    }

    public static class Resp {
        /** 0 signed in, -2 cancelled, else failed. */
        public int resCode;
        public String authCode;

        public Resp(int resCode, String authCode) {
            this.resCode = resCode;
            this.authCode = authCode;
        }
    }
}
