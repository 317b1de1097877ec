package com.netease.mpay.server.response;

/** The state of an order (status 2 is paid) and the user's gender that the pay page shows. */
public class OrderStatusResp extends BaseResponse {
    public int status;
    public String reason;
    public Integer gender;

    public boolean isSuccess() {
        return 2 == status;
    }
}
