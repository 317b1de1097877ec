/*
 * Passes a QR pay action between activities: either an OrderPayAction wrapping a QrPayResponse or
 * an OrderIndexPayAction holding a user uid and a PayInitResponse. writeToBundle records which
 * kind by its QrPayActionType ordinal and writes that kind's fields. The Intent constructor reads
 * the ordinal back, picks the kind with fromOrdinal and rebuilds it from the same keys.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.PayInitResponse;
import com.netease.mpay.server.response.QrPayResponse;

public class QrPayData extends IntentData {
    public QrPayAction payAction;

    public QrPayData(CommonData commonData, QrPayAction payAction) {
        super(commonData);
        this.payAction = payAction;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // With no action nothing is written, so the reader gets -1, fromOrdinal logs the
        // out-of-bounds exception and payAction is null.
        if (null == payAction) {
            return;
        }
        if (payAction instanceof OrderPayAction) {
            putInt(bundle, IntentKey.QR_CODE_PAY_ACTION, QrPayActionType.ORDER_PAY.ordinal());
            ((OrderPayAction) payAction).response.writeToBundle(bundle);
        } else if (payAction instanceof OrderIndexPayAction) {
            putInt(bundle, IntentKey.QR_CODE_PAY_ACTION, QrPayActionType.ORDER_INDEX_PAY.ordinal());
            putString(bundle, IntentKey.QR_CODE_USER_UID, ((OrderIndexPayAction) payAction).userUid);
            putSerializable(bundle, IntentKey.QR_CODE_INIT_PAY, ((OrderIndexPayAction) payAction).initPayResponse);
        }
    }

    public QrPayData(Intent intent) {
        super(intent);
        QrPayActionType type = QrPayActionType.fromOrdinal(getInt(intent, IntentKey.QR_CODE_PAY_ACTION));
        if (null == type) {
            payAction = null;
            return;
        }
        switch (type) {
            case ORDER_PAY: {
                payAction = new OrderPayAction(QrPayResponse.fromIntent(intent));
                break;
            }
            case ORDER_INDEX_PAY: {
                payAction = new OrderIndexPayAction(getString(intent, IntentKey.QR_CODE_USER_UID),
                        (PayInitResponse) getSerializable(intent, IntentKey.QR_CODE_INIT_PAY));
                break;
            }
            default: {
                payAction = null;
                break;
            }
        }
    }

    public abstract static class QrPayAction {
        /**
         * Validity depends on the concrete kind: an order pay needs a response with payInfo, an
         * index pay needs a non-empty uid, and any other subclass is never valid.
         */
        public boolean isValid() {
            if (this instanceof OrderPayAction) {
                return null != ((OrderPayAction) this).response && null != ((OrderPayAction) this).response.payInfo;
            } else if (this instanceof OrderIndexPayAction) {
                return !TextUtils.isEmpty(((OrderIndexPayAction) this).userUid);
            }
            return false;
        }

        public abstract String getPayId();
    }

    public static class OrderPayAction extends QrPayAction {
        public OrderPayAction(QrPayResponse response) {
            this.response = response;
        }

        public QrPayResponse response;

        @Override
        public String getPayId() {
            // Null when the response or its payInfo is missing.
            return null != response && null != response.payInfo ? response.payInfo.payId : null;
        }
    }

    public static class OrderIndexPayAction extends QrPayAction {
        public OrderIndexPayAction(String useruid, PayInitResponse payInit) {
            this.userUid = useruid;
            this.initPayResponse = payInit;
        }

        public String userUid;
        public PayInitResponse initPayResponse;

        @Override
        public String getPayId() {
            // For an index pay the uid itself serves as the pay id.
            return userUid;
        }
    }

    /**
     * Ordinals are what the bundle stores, so the order of these constants must stay fixed for
     * sender and receiver to agree.
     */
    public enum QrPayActionType {
        ORDER_PAY,
        ORDER_INDEX_PAY;

        static QrPayActionType fromOrdinal(int ordinal) {
            try {
                // Catches only ArrayIndexOutOfBoundsException: -1, or any value of 2 and up, is
                // logged and returns null.
                return values()[ordinal];
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger2.logException(e);
                return null;
            }
        }
    }
}
