package com.netease.mpay.server.response;

import java.io.Serializable;

/** The payment a scanned index page starts for the user: its order and the page to pay it on. */
public class PayInitResponse extends BaseResponse implements Serializable {
    public String orderId;
    public String payUrl;
}
