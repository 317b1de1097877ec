package com.netease.mpay.intent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding two strings and a flag.
 */
public class ExtraOnePass implements Parcelable {
    public String firstValue;

    public String secondValue;

    public boolean flag;

    public ExtraOnePass(String firstValue, String secondValue, boolean flag) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.flag = flag;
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
        dest.writeString(firstValue);
        dest.writeString(secondValue);
        dest.writeByte((byte) (flag ? 1 : 0));
    }

    public ExtraOnePass(Parcel in) {
        this.firstValue = in.readString();
        this.secondValue = in.readString();
        // Any non-zero byte reads as true.
        this.flag = in.readByte() != 0;
    }
}
