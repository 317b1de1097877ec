package com.netease.nepaggregate.sdk.open;

/**
 * Stand-in for the NetEase aggregate (UnionPay) pay SDK (billing, not rebuilt): a pay result code.
 */
public class NEPAggregatePayResult {
    public enum PayCode {
        SUCCESS("0000", "success"),
        FAIL("0001", "not paid");

        private final String payCode;
        private final String payDesc;

        PayCode(String payCode, String payDesc) {
            this.payCode = payCode;
            this.payDesc = payDesc;
        }

        public String getPayCode() {
            return payCode;
        }

        public String getPayDesc() {
            return payDesc;
        }
    }

    public final PayCode code;

    public NEPAggregatePayResult(PayCode code) {
        this.code = code;
    }
}
