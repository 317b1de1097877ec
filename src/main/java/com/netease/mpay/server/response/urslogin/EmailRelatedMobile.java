/*
 * Pairs an email with a mobile number and makes the pair Parcelable, so Android can move it
 * between components. writeToParcel writes both strings, and CREATOR rebuilds the object through
 * the Parcel constructor.
 */
package com.netease.mpay.server.response.urslogin;

import android.os.Parcel;
import android.os.Parcelable;

public class EmailRelatedMobile implements Parcelable {

    public String email;
    public String mobile;

    public EmailRelatedMobile(String email, String mobile) {
        this.email = email;
        this.mobile = mobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(mobile);
    }

    /**
     * Reads in the same order that writeToParcel writes, email and then mobile; changing one order
     * without the other would swap the two fields.
     */
    protected EmailRelatedMobile(Parcel in) {
        this.email = in.readString();
        this.mobile = in.readString();
    }

    public static final Creator<EmailRelatedMobile> CREATOR = new Creator<EmailRelatedMobile>() {

        @Override
        public EmailRelatedMobile createFromParcel(Parcel source) {
            return new EmailRelatedMobile(source);
        }

        @Override
        public EmailRelatedMobile[] newArray(int size) {
            return new EmailRelatedMobile[size];
        }
    };
}
