package com.netease.mpay.intent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The one-pass prefetch result a login page starts with: the operator, the masked number it offers, and
 * whether one-pass is available (the page takes it as the privacy agreement).
 */
public class ExtraOnePass implements Parcelable {
    public String operatorId;

    public String token;

    public boolean agreed;

    public ExtraOnePass(String operatorId, String token, boolean agreed) {
        this.operatorId = operatorId;
        this.token = token;
        this.agreed = agreed;
    }

    public static final Creator<ExtraOnePass> CREATOR = new Creator<ExtraOnePass>() {
        @Override
        public ExtraOnePass createFromParcel(Parcel in) {
            return new ExtraOnePass(in);
        }

        @Override
        public ExtraOnePass[] newArray(int size) {
            return new ExtraOnePass[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operatorId);
        dest.writeString(token);
        dest.writeByte((byte) (agreed ? 1 : 0));
    }

    public ExtraOnePass(Parcel in) {
        this.operatorId = in.readString();
        this.token = in.readString();
        // Any non-zero byte reads as true.
        this.agreed = in.readByte() != 0;
    }
}
