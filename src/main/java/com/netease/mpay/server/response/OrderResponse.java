package com.netease.mpay.server.response;

import com.netease.mpay.pay.PayStatusUtils;

/**
 * An order's pay status as the server reports it: 0 and 3 paid, 1 failed, 4 waiting for a signed
 * contract; any other status is still being paid.
 */
public class OrderResponse extends BaseResponse {
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_NEED_SIGN = 4;

    public int status = -1;
    public String reason;
    public String payAmount;
    public boolean needRepay;
    /** Balance after a deposit, when the server gives it. */
    public Integer balance;
    /** The user's gender, which the pay page shows once the account is queried. */
    public Integer gender;

    public boolean isSuccess() {
        return PayStatusUtils.isSuccessCode(status);
    }

    public boolean isFailed() {
        return status == STATUS_FAILED;
    }

    public boolean needsSign() {
        return status == STATUS_NEED_SIGN;
    }
}
