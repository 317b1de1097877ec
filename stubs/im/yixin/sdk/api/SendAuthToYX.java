// Stand-in for the Yixin open SDK (not served): see YXAPIFactory.
package im.yixin.sdk.api;

public final class SendAuthToYX {
    private SendAuthToYX() {
    }

    public static class Req extends BaseReq {
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 2;
        }
    }
}
