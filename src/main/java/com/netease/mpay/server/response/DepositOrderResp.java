/*
 * Carries a deposit order between Android components as a Parcelable: writeToParcel writes the
 * seven fields in one fixed order, and the Parcel constructor reads them back in that same order.
 * The channel list goes through PayChannel's CREATOR.
 */
package com.netease.mpay.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A deposit order: its id and the channels it can be paid with, the default one first shown. */
public class DepositOrderResp extends BaseResponse implements Parcelable {
    public String orderId;
    public String defaultPayMethod;
    public ArrayList<OrderInit.PayChannel> payChannels = new ArrayList<OrderInit.PayChannel>();
    public int ecardBalance;
    public int defaultShowSize;
    public String alipayAppId;
    public String channelConfig;

    public DepositOrderResp() {
    }

    /**
     * Reads must match writeToParcel field for field; adding or reordering a field on one side
     * only shifts every later value.
     */
    protected DepositOrderResp(Parcel in) {
        orderId = in.readString();
        defaultPayMethod = in.readString();
        // A list written as null comes back null here rather than empty, which replaces the
        // field's initial empty list.
        payChannels = in.createTypedArrayList(OrderInit.PayChannel.CREATOR);
        ecardBalance = in.readInt();
        defaultShowSize = in.readInt();
        alipayAppId = in.readString();
        channelConfig = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(defaultPayMethod);
        dest.writeTypedList(payChannels);
        dest.writeInt(ecardBalance);
        dest.writeInt(defaultShowSize);
        dest.writeString(alipayAppId);
        dest.writeString(channelConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DepositOrderResp> CREATOR = new Creator<DepositOrderResp>() {
        @Override
        public DepositOrderResp createFromParcel(Parcel in) {
            return new DepositOrderResp(in);
        }

        @Override
        public DepositOrderResp[] newArray(int size) {
            // Returns an array of nulls of the given size, as Parcelable.Creator requires.
            return new DepositOrderResp[size];
        }
    };
}
